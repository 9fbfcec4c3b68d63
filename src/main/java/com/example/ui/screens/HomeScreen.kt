/*
 * Shows the active account's home page. It holds a header with menu, hidden-entries and lock
 * buttons, an optional welcome card, and a summary card for the chosen period. Below them comes
 * one card per month, each followed by that month's entries. The monthly breakdowns come from the
 * view model, cached on the transactions and settings. periodTransactions cuts them to the span
 * from periodStart to today, and the summary sums that slice. Hidden entries are unlocked through
 * a PIN dialog whose input and error live in local state.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.db.TransactionEntity
import com.example.data.repository.MonthlyBreakdown
import com.example.ui.KassenbuchViewModel
import com.example.ui.components.AppInfoDialog
import com.example.ui.theme.ExpenseRed
import com.example.ui.theme.IncomeGreen
import com.example.util.I18n
import com.example.util.formatMoney
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** First day ("yyyy-MM-dd") of the day, week (from Monday), month or year that holds today. */
internal fun periodStart(period: String): String {
    // Starts from the current moment; "day" and any unknown key change nothing, so the result is
    // today itself.
    val cal = Calendar.getInstance()
    // For "week", Monday is made the first day before moving to Monday, so a Sunday maps back six
    // days to the Monday before it, not forward.
    when (period) {
        "week" -> { cal.firstDayOfWeek = Calendar.MONDAY; cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) }
        "month" -> cal.set(Calendar.DAY_OF_MONTH, 1)
        "year" -> cal.set(Calendar.DAY_OF_YEAR, 1)
    }
    // Only the date is formatted, so the time of day left in cal has no effect.
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
}

/**
 * Same format as periodStart, so both compare as strings against transaction dates.
 */
internal fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

/** The breakdowns' entries (recurring copies included) from the period's start up to today. */
internal fun periodTransactions(breakdowns: List<MonthlyBreakdown>, period: String): List<TransactionEntity> {
    val start = periodStart(period)
    val todayStr = today()
    // The range test compares strings, which matches date order for zero-padded "yyyy-MM-dd"
    // values. Entries dated after today, such as those in projected months, are left out. Example:
    // for "month" an entry on the 2nd of this month passes, one from last month does not.
    return breakdowns.flatMap { it.transactions }.filter { it.date in start..todayStr }
}

/** Income green, anything else expense red, as the repository counts them. */
internal fun typeColor(type: String): Color = if (type == "income") IncomeGreen else ExpenseRed

@Composable
fun HomeScreen(
    viewModel: KassenbuchViewModel,
    onTransactionClick: (TransactionEntity) -> Unit,
    onMenuClick: () -> Unit
) {
    // Each collected flow recomposes the whole screen; selectedPeriod is the home screen's own
    // period, apart from the charts'.
    val settings by viewModel.settings.collectAsState()
    val accounts by viewModel.accounts.collectAsState()
    val allTransactions by viewModel.allTransactions.collectAsState()
    val selectedPeriod by viewModel.selectedPeriod.collectAsState()
    val lang = settings.language

    // Dialog flags and PIN text stay local, so they reset when the screen leaves composition.
    var showGuide by remember { mutableStateOf(false) }
    var showHiddenDialog by remember { mutableStateOf(false) }
    var hiddenPinInput by remember { mutableStateOf("") }
    var hiddenError by remember { mutableStateOf("") }

    // Recomputed whenever the transactions or the settings (account, hidden unlock) change.
    val breakdowns = remember(allTransactions, settings) { viewModel.getMonthlyBreakdowns(allTransactions) }
    val periodTxs = periodTransactions(breakdowns, selectedPeriod)
    // Everything not marked income counts as expense, the split typeColor uses. Example: entries
    // of 500 income and 200 plus 120 expense give income 500 and expense 320.
    val income = periodTxs.filter { it.type == "income" }.sumOf { it.amount }
    val expense = periodTxs.filter { it.type != "income" }.sumOf { it.amount }
    // The current month always comes first; its closing balance includes the carry-over.
    val balance = if (selectedPeriod == "month" && settings.enableDevredenBakiye) breakdowns.first().netBalance else income - expense
    val currency = settings.defaultCurrency

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onMenuClick) { Text("☰", fontSize = 22.sp) }
            // Shows blank when no account matches activeAccountId.
            Text(
                text = accounts.find { it.id == settings.activeAccountId }?.name ?: "",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // One button both ways. When unlocked it locks again at once without a PIN. When
            // locked it clears the old input and error before opening the PIN dialog.
            TextButton(onClick = {
                if (settings.isHiddenUnlocked) {
                    viewModel.toggleHiddenUnlocked(false)
                } else {
                    hiddenPinInput = ""
                    hiddenError = ""
                    showHiddenDialog = true
                }
            }) { Text(if (settings.isHiddenUnlocked) "👁️" else "🙈", fontSize = 20.sp) }
            // The lock button appears only while PIN protection is on.
            if (settings.isPinEnabled) {
                TextButton(onClick = { viewModel.lockApp() }) { Text("🔒", fontSize = 20.sp) }
            }
        }

        // Shown until settings report welcomeCardDismissed; the close button asks the view model
        // to dismiss it, and the guide button opens AppInfoDialog through showGuide.
        if (!settings.welcomeCardDismissed) {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(I18n.getString("welcomeGreeting", lang), modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        TextButton(onClick = { viewModel.dismissWelcomeCard() }) { Text("✕") }
                    }
                    Text(I18n.getString("welcomeSub", lang), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = { showGuide = true }, shape = RoundedCornerShape(12.dp)) {
                        Text("📖 " + I18n.getString("usageGuide", lang))
                    }
                }
            }
        }

        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A chip calls setPeriod; the new selectedPeriod recomputes periodTxs, income,
                    // expense and balance on the next composition.
                    listOf("day", "week", "month", "year").forEach { p ->
                        FilterChip(
                            selected = selectedPeriod == p,
                            onClick = { viewModel.setPeriod(p) },
                            label = { Text(I18n.getString(p, lang), fontSize = 12.sp) }
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                AmountRow(I18n.getString("income", lang), formatMoney(income, currency), IncomeGreen)
                AmountRow(I18n.getString("expense", lang), formatMoney(expense, currency), ExpenseRed)
                AmountRow(I18n.getString("balance", lang), formatMoney(balance, currency), MaterialTheme.colorScheme.primary)
            }
        }

        // Every breakdown gets a summary card followed directly by its entries, so the page lists
        // all months, projected ones included, not only the chosen period.
        breakdowns.forEach { month ->
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(
                        text = month.monthYearTitle + if (month.isFutureMonth) " 🔮 " + I18n.getString("projection", lang) else "",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The carry-over line and the net figure follow the same setting as the
                    // summary balance.
                    if (settings.enableDevredenBakiye) {
                        AmountRow(I18n.getString("carryOver", lang), formatMoney(month.startingCarryOver, currency), MaterialTheme.colorScheme.onSurface)
                    }
                    AmountRow(I18n.getString("income", lang), formatMoney(month.monthlyIncome, currency), IncomeGreen)
                    AmountRow(I18n.getString("expense", lang), formatMoney(month.monthlyExpense, currency), ExpenseRed)
                    // With carry-over on, net is the breakdown's closing balance; otherwise only
                    // that month's income minus expense.
                    val net = if (settings.enableDevredenBakiye) month.netBalance else month.monthlyIncome - month.monthlyExpense
                    AmountRow(I18n.getString("net", lang), formatMoney(net, currency), MaterialTheme.colorScheme.primary)
                }
            }
            // Each row passes its own entity to onTransactionClick and leaves navigation to the
            // caller.
            month.transactions.forEach { tx ->
                TransactionRow(tx, onClick = { onTransactionClick(tx) })
            }
        }
    }

    if (showGuide) {
        AppInfoDialog(lang = lang, onDismiss = { showGuide = false })
    }

    if (showHiddenDialog) {
        // Without a stored hidden PIN the dialog creates one; otherwise it checks the input.
        val settingUp = settings.hiddenPin.isEmpty()
        AlertDialog(
            onDismissRequest = { showHiddenDialog = false },
            title = { Text(I18n.getString(if (settingUp) "hiddenSetTitle" else "hiddenEnterTitle", lang)) },
            text = {
                Column {
                    OutlinedTextField(
                        value = hiddenPinInput,
                        onValueChange = { hiddenPinInput = it },
                        label = { Text("PIN") },
                        singleLine = true
                    )
                    if (hiddenError.isNotEmpty()) {
                        Text(hiddenError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (settingUp) {
                        // A new PIN must be exactly four digits: "1234" is saved, while "123" or
                        // "12a4" shows the pinFourDigits error and keeps the dialog open.
                        if (hiddenPinInput.length == 4 && hiddenPinInput.all { it.isDigit() }) {
                            viewModel.setupHiddenPin(hiddenPinInput)
                            showHiddenDialog = false
                        } else {
                            hiddenError = I18n.getString("pinFourDigits", lang)
                        }
                    } else if (viewModel.verifyHiddenPin(hiddenPinInput)) {
                        // The dialog closes only after verifyHiddenPin accepts; a wrong PIN keeps
                        // the input and shows wrongPin.
                        showHiddenDialog = false
                    } else {
                        hiddenError = I18n.getString("wrongPin", lang)
                    }
                }) { Text(I18n.getString("confirm", lang)) }
            },
            dismissButton = {
                TextButton(onClick = { showHiddenDialog = false }) { Text(I18n.getString("close", lang)) }
            }
        )
    }
}

/**
 * A label taking the spare width and a bold value on the right; the caller passes an already
 * formatted amount and its colour.
 */
@Composable
internal fun AmountRow(label: String, amount: String, color: Color) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), fontSize = 13.sp)
        Text(amount, color = color, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** One transaction: category, note and date on the left, the amount in its type's colour. */
@Composable
internal fun TransactionRow(tx: TransactionEntity, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the tap target.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // Hidden entries get a lock mark after the category; the note line appears only when
            // the note is not empty.
            Text(tx.category + if (tx.isHidden) " 🔒" else "", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            if (tx.note.isNotEmpty()) Text(tx.note, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), fontSize = 12.sp)
            Text(tx.date, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), fontSize = 11.sp)
        }
        // Formatted in the entry's own currency rather than the default, and coloured by
        // typeColor.
        Text(formatMoney(tx.amount, tx.currency), color = typeColor(tx.type), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
