/*
 * Checks Home: month totals with carry-over and recurring copies, the year view and the carry-over
 * toggle, hidden rows behind a separate PIN, the welcome card, the account drawer and the lock
 * button. Rows and settings are written before launch, so the first screen already reflects them.
 */
package com.example

import androidx.compose.ui.test.onAllNodesWithText
import com.example.data.preferences.AppPreferences
import com.example.data.preferences.AppSettingsData
import com.example.util.formatMoney
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTestBase() {
    @Test
    fun monthTotalsWithCarryOverRecurringCopyAndYear() {
        store(
            tx("in", "income", 1000.0, monthDay(0, 1)),
            tx("ex", "expense", 50.0, monthDay(0, 1)),
            tx("rent", "expense", 100.0, monthDay(-2, 1), note = "Miete", recurrence = "monthly")
        )
        launch()
        // Carry-over -200 from the two earlier rents, then 1000 - 50 - 100 this month.
        waitText("650,00 €")
        waitText("-200,00 €")
        waitText("Miete (Tekrarlayan)")
        click("Yıl")
        // Rents this year are the ones from January on among the three months up to now: in
        // January only one counts, so the total is 50 + 100 = 150.
        val rentsThisYear = minOf(3, Calendar.getInstance().get(Calendar.MONTH) + 1)
        // formatMoney builds the expected text in the same format the screen uses.
        waitText(formatMoney(50.0 + 100.0 * rentsThisYear))
        click("Ay")
        // Turning the carry-over off leaves 1000 - 50 - 100 = 850, and the -200 line disappears.
        vm.toggleDevredenBakiye()
        waitText("850,00 €")
        waitGone("-200,00 €")
    }

    @Test
    fun hiddenEntriesNeedTheHiddenPin() {
        store(tx("v", "expense", 5.0, monthDay(0, 1), note = "Sichtbar"), tx("h", "expense", 70.0, monthDay(0, 1), note = "Geheim", hidden = true))
        launch()
        waitText("Sichtbar")
        assertTrue(compose.onAllNodesWithText("Geheim").fetchSemanticsNodes().isEmpty())
        click("🙈")
        // Too short: the PIN must have four digits.
        type("12")
        click("Onayla")
        waitText("PIN 4 rakamdan oluşmalı")
        // The first valid PIN is accepted and becomes the hidden-rows PIN; later entries are
        // checked against it.
        type("4321")
        click("Onayla")
        waitText("Geheim")
        click("👁️")
        waitGone("Geheim")
        click("🙈")
        // A different PIN is rejected, and the stored one still works.
        type("1111")
        click("Onayla")
        waitText("Yanlış PIN!")
        type("4321")
        click("Onayla")
        waitText("Geheim")
    }

    @Test
    fun welcomeCardOpensGuideAndStaysDismissed() {
        launch()
        click("📖 Kullanım kılavuzu")
        waitText("KASSENBUCH-26")
        click("✕ Kapat")
        waitGone("KASSENBUCH-26")
        // This dismisses the welcome card, which must stay gone after the activity is rebuilt.
        click("✕")
        waitGone("Hoş geldiniz! 👋")
        recreate()
        waitText("Ana Sayfa")
        assertTrue(compose.onAllNodesWithText("Hoş geldiniz! 👋").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun drawerSwitchesAccountAndOpensSettings() {
        // The geschaeft account is the one shown as 💼 BUSINESS.
        store(tx("b", "income", 300.0, monthDay(0, 1), account = "geschaeft"))
        launch()
        click("☰")
        // All seven default accounts are listed, and the active one carries ✓.
        listOf("🏠 PRIVAT ✓", "💼 BUSINESS", "🏡 EV 1", "📄 SÖZLEŞMELERİM", "🏖️ YAZLIK", "📦 DEPO", "🏢 BÜRO").forEach { waitText(it) }
        click("💼 BUSINESS")
        waitText("💼 BUSINESS ✓")
        assertEquals("geschaeft", vm.settings.value.activeAccountId)
        waitText("300,00 €")
        click("☰")
        click("⚙️ Ayarlar")
        // Opening settings removes Home's ☰ button.
        waitGone("☰")
    }

    @Test
    fun lockButtonShowsPinScreen() {
        // With the PIN lock on before launch, the app opens on the PIN pad rather than Home, so
        // launch does not wait for Home.
        AppPreferences(context).saveSettings(AppSettingsData(isPinEnabled = true, pin = "1234", secQ = "q", secA = "a"))
        launch(waitHome = false)
        keys("1", "2", "3", "4")
        waitText("Ana Sayfa")
        click("🔒")
        waitText("PIN Girin")
    }
}
