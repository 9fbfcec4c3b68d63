/*
 * Checks the calendar screen. Day cells show ▼ on days with expenses and ▲ on days with income,
 * tapping a day lists its entries, the arrows page between months, and tapping a listed entry
 * opens the edit form. The income stored last month as monthly marks the 10th of this month
 * through its generated copy.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Test

class CalendarTest : AppTestBase() {
    /**
     * Finds a day cell whose merged text holds both the day number and the mark, for example "3"
     * with "▼".
     */
    private fun day(day: String, mark: String) = compose.onNode(hasText(day) and hasText(mark))

    @Test
    fun monthGridMarksDaysListsEntriesAndOpensOne() {
        store(
            tx("doc", "expense", 40.0, monthDay(0, 3), note = "Arzt"),
            tx("pay", "income", 500.0, monthDay(-1, 10), note = "Lohn", recurrence = "monthly")
        )
        launch()
        click("Takvim")
        // Waits for both marks before tapping, because the grid fills in only after the rows load.
        waitFor { listOf(hasText("3") and hasText("▼"), hasText("10") and hasText("▲")).all { compose.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() } }
        day("3", "▼").performSemanticsAction(SemanticsActions.OnClick)
        waitText("Arzt")
        day("10", "▲").performSemanticsAction(SemanticsActions.OnClick)
        waitText("Lohn (Tekrarlayan)")
        // The title is this month's Turkish month name and year, formatted from the parsed first
        // day.
        val title = SimpleDateFormat("MMMM yyyy", Locale("tr")).format(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(monthDay(0, 1))!!)
        click("▶")
        waitGone(title)
        click("◀")
        waitText(title)
        day("3", "▼").performSemanticsAction(SemanticsActions.OnClick)
        click("Arzt")
        waitText("İşlemi Düzenle")
        // The edit form shows the raw Double, not the money format.
        waitText("40.0")
    }
}
