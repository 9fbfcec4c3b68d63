/*
 * Month calendar of transactions, with a list of the entries for the chosen day. The shown month
 * is an offset from the current one, moved by the arrow buttons, and its entries come from
 * getMonthlyBreakdowns. Each day cell marks whether it has income, other entries or both. Tapping
 * a cell sets the selected date, whose entries are listed below the grid.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.db.TransactionEntity
import com.example.ui.KassenbuchViewModel
import com.example.ui.theme.ExpenseRed
import com.example.ui.theme.IncomeGreen
import com.example.util.I18n
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun CalendarScreen(
    viewModel: KassenbuchViewModel,
    onTransactionClick: (TransactionEntity) -> Unit
) {
    val settings by viewModel.settings.collectAsState()
    val allTransactions by viewModel.allTransactions.collectAsState()
    val lang = settings.language
    // Locale built from the language setting, used for month and weekday names.
    val locale = Locale(lang)

    // 0 is the current month and negative values are earlier months; the value goes back to 0 when
    // the screen leaves composition.
    var monthOffset by remember { mutableStateOf(0) }
    val todayStr = today()
    // Starts on today; the selected day can lie in a month no longer shown, because the list below
    // reads all breakdowns.
    var selectedDate by remember { mutableStateOf(todayStr) }

    // Set to the 1st before adding months, so the month arithmetic never clamps a late day and
    // DAY_OF_WEEK below is that of the 1st.
    val monthCal = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MONTH, monthOffset)
    }
    // Must match the breakdowns' monthKey and the prefix of stored dates, or no entries appear in
    // the grid.
    val monthKey = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(monthCal.time)
    // The month's entries, recurring copies included, hidden ones only while unlocked
    val breakdowns = remember(allTransactions, settings) { viewModel.getMonthlyBreakdowns(allTransactions) }
    // A month with no breakdown gives an empty list and unmarked cells.
    val monthTxs = breakdowns.find { it.monthKey == monthKey }?.transactions ?: emptyList()

    // Monday first: blank cells before the 1st, then one cell per day
    val blanks = (monthCal.get(Calendar.DAY_OF_WEEK) + 5) % 7
    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (x + 5) % 7 gives Monday 0 and Sunday 6;
    // blank cells are the strings blank0, blank1 and so on, and day cells are Ints.
    val cells: List<Any?> = List(blanks) { "blank$it" } + (1..monthCal.getActualMaximum(Calendar.DAY_OF_MONTH)).toList()
    // shortWeekdays holds Sunday at index 1 through Saturday at 7, so indexes 2 to 7 and then 1
    // put Monday first, matching the blanks.
    val weekdays = DateFormatSymbols(locale).shortWeekdays.let { w -> (2..7).map { w[it] } + w[1] }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { monthOffset-- }) { Text("◀", fontSize = 18.sp) }
            Text(
                text = SimpleDateFormat("MMMM yyyy", locale).format(monthCal.time),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            TextButton(onClick = { monthOffset++ }) { Text("▶", fontSize = 18.sp) }
        }
        Row {
            weekdays.forEach { Text(it, modifier = Modifier.weight(1f), textAlign = TextAlign.Center, fontSize = 11.sp) }
        }
        // The height is fixed from the row count because the grid sits inside a scrolling column:
        // a month starting on Sunday with 31 days has 37 cells, (37 + 6) / 7 = 6 rows, 312 dp.
        LazyVerticalGrid(
            columns = GridCells.Fixed(7),
            modifier = Modifier.fillMaxWidth().height((52 * ((cells.size + 6) / 7)).dp),
            userScrollEnabled = false
        ) {
            // Keys come from toString and are unique, since blanks carry their own names and days
            // are plain numbers.
            items(
                cells,
                key = { it.toString() },
                span = { GridItemSpan(1) }
            ) { cell ->
                val day = cell as? Int
                if (day != null) {
                    // Day 5 becomes 05, the same zero-padded form as stored dates.
                    val date = "$monthKey-" + day.toString().padStart(2, '0')
                    val dayTxs = monthTxs.filter { it.date == date }
                    Column(
                        modifier = Modifier
                            .padding(2.dp)
                            .height(48.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (date == selectedDate) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f) else MaterialTheme.colorScheme.surface)
                            .border(1.dp, if (date == todayStr) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(8.dp))
                            .clickable { selectedDate = date },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(day.toString(), fontSize = 13.sp)
                        Row {
                            // Income shows an up mark and any other type a down mark; a day with
                            // both shows both.
                            if (dayTxs.any { it.type == "income" }) Text("▲", color = IncomeGreen, fontSize = 9.sp)
                            if (dayTxs.any { it.type != "income" }) Text("▼", color = ExpenseRed, fontSize = 9.sp)
                        }
                    }
                }
            }
        }

        Text(selectedDate, color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Searches every breakdown, not only the shown month, so the selected day's entries are
        // listed wherever it lies.
        val dayTxs = breakdowns.flatMap { it.transactions }.filter { it.date == selectedDate }
        if (dayTxs.isEmpty()) {
            Text(I18n.getString("noTransactions", lang), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 13.sp)
        }
        dayTxs.forEach { tx -> TransactionRow(tx, onClick = { onTransactionClick(tx) }) }
    }
}
