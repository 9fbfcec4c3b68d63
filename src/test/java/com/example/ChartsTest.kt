/*
 * Opens the charts screen with two expenses this month, 30 in Market and 10 in Kafe, and walks
 * through its views. The list gives each share (30 of 40 is 75%, 10 is 25%), and the ring and time
 * views show the 40 total. Income, or a day without rows, shows the empty-period message.
 */
package com.example

import org.junit.Test

class ChartsTest : AppTestBase() {
    @Test
    fun categoriesByPeriodInEveryViewAndEmptyPeriods() {
        store(
            tx("m", "expense", 30.0, monthDay(0, 1)),
            tx("k", "expense", 10.0, monthDay(0, 1), category = "☕ Kafe")
        )
        launch()
        click("Grafikler")
        waitText("🛒 Market")
        waitText("30,00 €")
        click("Liste")
        waitText("75%")
        waitText("25%")
        waitText("10,00 €")
        click("Halka")
        waitText("☕ Kafe")
        waitText("40,00 €")
        click("Zaman")
        waitText(monthDay(0, 1))
        waitText("40,00 €")
        click("Gelir")
        waitText("Bu dönem için veri yok")
        click("Gider")
        waitGone("Bu dönem için veri yok")
        // The day view is checked only when today is not the 1st; both rows are dated the 1st, so
        // on that day it would have data.
        if (monthDay(0, 1) != monthDay(0, java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH))) {
            click("Gün")
            waitText("Bu dönem için veri yok")
        }
    }
}
