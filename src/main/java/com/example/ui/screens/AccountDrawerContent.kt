/*
 * Drawer listing every account with its balance and a tick on the active one, plus a settings
 * entry. Balances are worked out again on each composition from the full transaction list passed
 * in. Taps only report the chosen account id or the settings click to the caller, which owns that
 * state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.db.AccountEntity
import com.example.data.db.TransactionEntity
import com.example.util.I18n
import com.example.util.formatMoney

@Composable
fun AccountDrawerContent(
    accounts: List<AccountEntity>,
    activeAccountId: String,
    allTransactions: List<TransactionEntity>,
    lang: String,
    onAccountSelected: (String) -> Unit,
    onSettingsClick: () -> Unit
) {
    ModalDrawerSheet {
        Text(
            text = "💰 " + I18n.getString("accounts", lang),
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        // For an account with an income of 100 and an expense of 30 the balance is 70; any type
        // other than income is subtracted, not only expense.
        accounts.forEach { account ->
            // Stored entries only: income minus everything else.
            val balance = allTransactions.filter { it.accountId == account.id }
                .sumOf { if (it.type == "income") it.amount else -it.amount }
            NavigationDrawerItem(
                label = {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        // weight(1f) lets the name take the free width, so the balance stays at
                        // the right edge.
                        Text(account.name + if (account.id == activeAccountId) " ✓" else "", modifier = Modifier.weight(1f))
                        Text(formatMoney(balance), fontSize = 12.sp)
                    }
                },
                selected = account.id == activeAccountId,
                onClick = { onAccountSelected(account.id) },
                modifier = Modifier.padding(horizontal = 12.dp)
            )
        }
        // The divider and the settings item follow the account loop, so they sit below the list
        // however many accounts there are.
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        NavigationDrawerItem(
            label = { Text("⚙️ " + I18n.getString("settings", lang)) },
            selected = false,
            onClick = onSettingsClick,
            modifier = Modifier.padding(horizontal = 12.dp)
        )
    }
}
