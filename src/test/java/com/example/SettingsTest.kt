/*
 * Exercises the settings screen through the UI: PIN setup and removal, account and category
 * editing, and display preferences that must apply without a restart. edit opens a listed item's
 * dialog, and textColor reads the colour a text was drawn with, so theme and accent changes can be
 * checked.
 */
package com.example

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import com.example.ui.theme.GoldAccent
import com.example.ui.theme.GoldAccentLight
import com.example.ui.theme.RedAccent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTestBase() {
    private fun openSettings() {
        launch()
        click("Ayarlar")
    }

    /** Opens the edit dialog of a listed account or category. */
    private fun edit(name: String) {
        waitText(name)
        // Matching both the name and the pencil mark selects the editable row rather than other
        // nodes showing the same name.
        compose.onNode(hasText(name) and hasText("✏️")).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list, and the first node's style colour is taken from its
        // layout input.
        compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts[0].layoutInput.style.color
    }

    @Test
    fun pinProtectionOnChangeAndOff() {
        openSettings()
        // Turning protection on requires the security answer, then a PIN entered and confirmed.
        click("🔐 PIN koruması")
        waitText("Güvenlik Sorusu")
        type("Mavi")
        click("Kaydet ve devam et")
        waitText("PIN Oluştur")
        keys("1", "2", "3", "4")
        waitText("PIN'i Onayla")
        keys("1", "2", "3", "4")
        click("🔑 PIN değiştir")
        waitText("Yeni PIN")
        keys("5", "6", "7", "8", "5", "6", "7", "8")
        waitText("⚙️ Ayarlar")
        // After locking, the changed PIN 5678 must unlock. Switching protection off must keep the
        // app unlocked after a relaunch.
        vm.lockApp()
        keys("5", "6", "7", "8")
        click("🔐 PIN koruması")
        relaunch()
        assertFalse(vm.isLocked.value)
    }

    @Test
    fun addRenameAndDeleteAnAccount() {
        openSettings()
        click("➕ Hesap ekle")
        click("🚗")
        click("Onayla")
        // An empty name is rejected before the account is created.
        waitText("İsim gerekli")
        type("auto", "Hesap adı")
        click("Onayla")
        // The name is shown upper-cased after its emoji, and ✓ marks the active account.
        waitText("🚗 AUTO ✓")
        val id = vm.settings.value.activeAccountId
        // A transaction on the new account lets the test check that deleting the account also
        // deletes its transactions.
        store(tx("a1", "expense", 9.0, monthDay(0, 1), account = id))
        edit("🚗 AUTO")
        type("🚗 KFZ", "Hesap adı")
        click("Kaydet")
        waitText("🚗 KFZ ✓")
        edit("🚗 KFZ")
        click("🗑️ Sil")
        click("Onayla")
        // Deleting the active account switches back to privat.
        waitText("🏠 PRIVAT ✓")
        waitGone("🚗 KFZ")
        assertEquals("privat", vm.settings.value.activeAccountId)
        assertTrue(runBlocking { dao.getTransactionsForAccount(id).first() }.isEmpty())
    }

    @Test
    fun editDeleteAndRestoreCategories() {
        openSettings()
        // Bonus is added directly rather than through the dialog, so the test can check whether
        // restoring defaults keeps it.
        vm.addCategory("income", "🎮", "Bonus")
        edit("🛒 Market")
        click("🎮")
        type("Games", "Kategori adı")
        click("Kaydet")
        waitText("🎮 Games")
        edit("☕ Kafe")
        click("🗑️ Sil")
        waitGone("☕ Kafe")
        // The add screen reflects the edits at once: Games is offered and no Kafe category
        // remains.
        click("Ekle")
        waitText("Games")
        assertTrue(compose.onAllNodesWithText("Kafe").fetchSemanticsNodes().isEmpty())
        click("Ayarlar")
        click("♻️ Varsayılanları geri yükle")
        waitText("☕ Kafe")
        waitGone("🎮 Games")
        // After the restore, Bonus is present exactly once; it was neither removed nor duplicated.
        assertEquals(listOf("Bonus"), runBlocking { dao.getCategoriesByType("income").first() }.map { it.name }.filter { it == "Bonus" })
    }

    @Test
    fun preferencesApplyAtOnce() {
        // Last month has an income of 100 and this month an expense of 30.
        store(tx("old", "income", 100.0, monthDay(-1, 1)), tx("now", "expense", 30.0, monthDay(0, 1)))
        openSettings()
        click("↪️ Devreden bakiye")
        click("Ana Sayfa")
        // After the toggle, home shows -30,00 €, so last month's 100 is not carried into the
        // balance.
        waitText("-30,00 €")
        click("Ayarlar")
        click("EN")
        waitText("Home")
        waitText("⚙️ Settings")
        // The accent colour changes with dark mode and with the chosen accent, with no restart in
        // between.
        assertEquals(GoldAccent, textColor("Preferences"))
        click("🌙 Dark mode")
        waitFor { textColor("Preferences") == GoldAccentLight }
        click("Red")
        waitFor { textColor("Preferences") == RedAccent }
        click("USD")
        click("Add")
        // After choosing USD, the add screen has $ preselected.
        compose.onNodeWithText("$").assertIsSelected()
    }

    @Test
    fun usageGuideOpensInTheAppLanguage() {
        openSettings()
        click("DE")
        click("📖 Anleitung")
        // The guide opens in German right after switching the language to DE.
        waitText("Bedienungsanleitung")
    }
}
