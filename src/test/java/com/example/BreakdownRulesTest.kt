/*
 * Checks the monthly grouping the repository builds from raw rows. Most tests call
 * processMonthlyBreakdowns directly for account privat, and one goes through the view model of a
 * launched activity. Months come newest first, each starting from the balance carried over from
 * earlier months. Recurring rows are expanded into dated copies reaching a year ahead.
 */
package com.example

import com.example.data.repository.KassenbuchRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BreakdownRulesTest : AppTestBase() {
    /**
     * A new repository over the shared DAO on each access.
     */
    private val repo get() = KassenbuchRepository(dao)

    @Test
    fun carryOverRunsAcrossMonthsAndFutureMonthsAddNothing() {
        val months = repo.processMonthlyBreakdowns(listOf(
            tx("a", "income", 100.0, monthDay(-3, 5)),
            tx("b", "expense", 30.0, monthDay(-1, 5)),
            tx("c", "income", 999.0, monthDay(2, 5)),
            tx("d", "income", 5.0, monthDay(-1, 5), account = "depo")
        ), "privat", "", false)
        // Only months with rows for privat appear, newest first: two months ahead, last month,
        // then three months ago.
        assertEquals(listOf(monthDay(2, 1), monthDay(-1, 1), monthDay(-3, 1)).map { it.take(7) }, months.map { it.monthKey })
        // Three months ago starts at 0 and nets 100; last month starts at 100 and nets 100 - 30 =
        // 70; the future month starts at 70. The depo row's 5 counts nowhere.
        assertEquals(listOf(70.0, 100.0, 0.0), months.map { it.startingCarryOver })
        assertEquals(listOf(70.0, 70.0, 100.0), months.map { it.netBalance })
        // The 999 income in the future month adds nothing, so its net stays at 70.
        assertEquals(0.0, months[0].monthlyIncome, 0.0)
        assertEquals(listOf(true, false, false), months.map { it.isFutureMonth })
    }

    @Test
    fun recurringCopiesReachAYearAheadAndAStoredCopyCountsOnce() {
        // A stored row whose id is the recurring id plus _recur_ plus the date stands for that
        // month's copy.
        val stored = tx("r_recur_" + monthDay(0, 1), "expense", 10.0, monthDay(0, 1))
        val months = repo.processMonthlyBreakdowns(listOf(tx("r", "expense", 10.0, monthDay(-1, 1), recurrence = "monthly"), stored), "privat", "", false)
        assertEquals(monthDay(12, 1).take(7), months.first().monthKey)
        val current = months.first { it.monthKey == monthDay(0, 1).take(7) }
        // The stored copy takes the place of the generated one, so the month holds one row and 10
        // of expense, not 20.
        assertEquals(listOf(stored), current.transactions)
        assertEquals(10.0, current.monthlyExpense, 0.0)
        // A weekly entry from 30 months back still yields copies in the current month.
        val weekly = repo.processMonthlyBreakdowns(listOf(tx("w", "expense", 1.0, monthDay(-30, 1), recurrence = "weekly")), "privat", "", false)
        assertTrue(weekly.first { it.monthKey == monthDay(0, 1).take(7) }.transactions.isNotEmpty())
    }

    @Test
    fun hiddenEntriesAndTheirCopiesAreDroppedUnlessShown() {
        val hidden = listOf(tx("h", "expense", 10.0, monthDay(-1, 1), recurrence = "weekly", hidden = true))
        // A hidden row and all its copies vanish when the last argument is false.
        assertTrue(repo.processMonthlyBreakdowns(hidden, "privat", "", false).isEmpty())
        // With it true, weekly copies run from last month to twelve months ahead, which is more
        // than 12 months.
        assertTrue(repo.processMonthlyBreakdowns(hidden, "privat", "", true).size > 12)
    }

    @Test
    fun currentMonthComesFirstEvenWhenEmpty() {
        launch()
        val months = vm.getMonthlyBreakdowns(listOf(tx("old", "income", 1.0, monthDay(-2, 1))))
        // The current month is added although it has no rows, ahead of the month two back.
        assertEquals(listOf(monthDay(0, 1).take(7), monthDay(-2, 1).take(7)), months.map { it.monthKey })
        assertTrue(months.first().transactions.isEmpty())
        // The empty month carries the earlier 1.0 as both its start and its net.
        assertEquals(listOf(1.0, 1.0), listOf(months.first().startingCarryOver, months.first().netBalance))
    }
}
