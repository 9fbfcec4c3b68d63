/*
 * Draws the active account's income or expense totals for the chosen period as bars, a donut, a
 * date timeline or a plain list. The view model's monthly breakdowns go through periodTransactions
 * and are cut to one type. They are then summed per category into byCategory, largest first. Every
 * view but the timeline reads that list, and the timeline regroups the same filtered entries by
 * date. The period lives in the view model, apart from the home screen's, while the type and the
 * view are local states. Colours come from chartColors by index, so a category's bar, slice and
 * legend colour match.
 */
package com.example.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.KassenbuchViewModel
import com.example.ui.theme.BlueAccent
import com.example.ui.theme.ExpenseRed
import com.example.ui.theme.GoldAccent
import com.example.ui.theme.IncomeGreen
import com.example.ui.theme.MelonAccent
import com.example.util.I18n
import com.example.util.formatMoney
import kotlin.math.roundToInt

/** One colour per category slice, repeated when there are more categories. */
private val chartColors = listOf(
    GoldAccent, BlueAccent, ExpenseRed, IncomeGreen,
    MelonAccent, Color(0xFFA855F7), Color(0xFF14B8A6), Color(0xFFEAB308)
)

@Composable
fun ChartsScreen(
    viewModel: KassenbuchViewModel
) {
    // Every emission recomposes the screen and reruns the filtering and grouping below; only the
    // breakdowns are cached.
    val settings by viewModel.settings.collectAsState()
    val allTransactions by viewModel.allTransactions.collectAsState()
    // The charts' own period, set through setCpPeriod, so changing it leaves the home screen's
    // selectedPeriod alone.
    val selectedCpPeriod by viewModel.selectedCpPeriod.collectAsState()
    val lang = settings.language
    val currency = settings.defaultCurrency

    // Plain remembered state: the type and the view go back to expense and bars whenever the
    // screen leaves composition.
    var chartType by remember { mutableStateOf("expense") }
    var viewType by remember { mutableStateOf(ChartViewType.BAR) }

    // The active account's entries of the period up to today, recurring copies included
    val breakdowns = remember(allTransactions, settings) { viewModel.getMonthlyBreakdowns(allTransactions) }
    // Any type other than income counts as expense, the same split typeColor and the home screen
    // use; with chartType "income" only income entries remain.
    val periodTxs = periodTransactions(breakdowns, selectedCpPeriod).filter { (it.type == "income") == (chartType == "income") }
    // Sorting by descending sum puts the largest category first, which the bar view uses as its
    // full-length reference. Example: food 120 and 80 and rent 500 give rent 500, then food 200.
    val byCategory = periodTxs.groupBy { it.category }.mapValues { e -> e.value.sumOf { it.amount } }
        .toList().sortedByDescending { it.second }
    // Sum over all categories: the donut's centre figure and the base of every percentage.
    val total = byCategory.sumOf { it.second }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("📊 " + I18n.getString("charts", lang), color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Period keys double as I18n keys for the chip labels; setCpPeriod changes
            // selectedCpPeriod, which recomposes the chart.
            listOf("day", "week", "month", "year").forEach { p ->
                FilterChip(selected = selectedCpPeriod == p, onClick = { viewModel.setCpPeriod(p) }, label = { Text(I18n.getString(p, lang), fontSize = 12.sp) })
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("expense", "income").forEach { t ->
                FilterChip(selected = chartType == t, onClick = { chartType = t }, label = { Text(I18n.getString(t, lang)) })
            }
        }
        // The tab index is the enum ordinal, so tabs follow ChartViewType's declaration order, and
        // their labels use keys built like "chartBAR".
        TabRow(selectedTabIndex = viewType.ordinal) {
            ChartViewType.values().forEach { v ->
                Tab(selected = viewType == v, onClick = { viewType = v }, text = { Text(I18n.getString("chart" + v.name, lang), fontSize = 11.sp) })
            }
        }

        // With no category there is nothing to draw. This branch also ensures that first() in the
        // bar view and max() in the timeline always find a value.
        if (byCategory.isEmpty()) {
            Text(I18n.getString("noData", lang), modifier = Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        } else when (viewType) {
            // Bars are scaled against the largest category, which fills 65% of the row and leaves
            // room for the amount text. Example: largest 200 and this one 50 give 0.25 × 0.65 =
            // 0.1625 of the width.
            ChartViewType.BAR -> byCategory.forEachIndexed { i, (category, amount) ->
                Text(category, fontSize = 13.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth((amount / byCategory.first().second).toFloat() * 0.65f)
                            .height(16.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(chartColors[i % chartColors.size])
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(formatMoney(amount, currency), fontSize = 12.sp)
                }
            }
            ChartViewType.DONUT -> {
                Box(modifier = Modifier.fillMaxWidth().height(220.dp), contentAlignment = Alignment.Center) {
                    Canvas(modifier = Modifier.size(200.dp)) {
                        // Drawing starts at the top: drawArc puts 0° at three o'clock, so -90°
                        // turns it back a quarter. Each slice then begins where the previous one
                        // ended.
                        var startAngle = -90f
                        byCategory.forEachIndexed { i, (_, amount) ->
                            val sweep = (amount / total * 360).toFloat()
                            drawArc(chartColors[i % chartColors.size], startAngle, sweep, useCenter = false, style = Stroke(width = 36f))
                            startAngle += sweep
                        }
                    }
                    // Placed in the same centred Box as the canvas, so the total sits inside the
                    // ring.
                    Text(formatMoney(total, currency), fontWeight = FontWeight.Bold)
                }
                byCategory.forEachIndexed { i, (category, amount) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(12.dp).background(chartColors[i % chartColors.size]))
                        Spacer(Modifier.width(8.dp))
                        Text(category, modifier = Modifier.weight(1f), fontSize = 13.sp)
                        // Each share is rounded on its own, so the shown percentages need not add
                        // up to 100: three equal categories show 33% each.
                        Text("${(amount / total * 100).roundToInt()}%", fontSize = 13.sp)
                    }
                }
            }
            ChartViewType.TIMELINE -> {
                // Days within a day, week or month; months within a year
                val keyLength = if (selectedCpPeriod == "year") 7 else 10
                // toSortedMap orders the keys as strings, which for this zero-padded format is
                // chronological; only dates that have entries get a row.
                val timeline = periodTxs.groupBy { it.date.take(keyLength) }.mapValues { e -> e.value.sumOf { it.amount } }.toSortedMap()
                // Never empty here, because byCategory came from the same periodTxs and was
                // checked above.
                val max = timeline.values.max()
                timeline.forEach { (key, amount) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(key, modifier = Modifier.width(90.dp), fontSize = 12.sp)
                        // The largest date total fills half the row, and every bar uses the chart
                        // type's colour rather than a category colour.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth((amount / max).toFloat() * 0.5f)
                                .height(14.dp)
                                .background(typeColor(chartType))
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(formatMoney(amount, currency), fontSize = 12.sp)
                    }
                }
            }
            // Same order and percentages as the donut legend, with the amount added.
            ChartViewType.LIST -> byCategory.forEach { (category, amount) ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(category, modifier = Modifier.weight(1f), fontSize = 13.sp)
                    Text(formatMoney(amount, currency), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.width(12.dp))
                    Text("${(amount / total * 100).roundToInt()}%", fontSize = 13.sp)
                }
            }
        }
    }
}
