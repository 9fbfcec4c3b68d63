/*
 * Drives the add and edit form through the UI and checks the result both on screen and in the Room
 * table, read directly through the DAO. Each test launches the activity, clicks by visible text
 * and sets field values without focusing them. It waits for the formatted amount to appear before
 * reading the stored rows.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AddTransactionTest : AppTestBase() {
    /**
     * Re-read on every access: the getter blocks on the first list that the DAO's flow emits, so
     * each use sees the table as it is at that moment.
     */
    private val stored get() = runBlocking { dao.getAllTransactions().first() }

    @Test
    fun addExpenseAndIncomeAndRefuseEmptyAmount() {
        launch()
        click("Ekle")
        click("Kaydet")
        // An empty amount is refused with a message, and nothing is written.
        waitText("Geçerli bir tutar girin")
        assertTrue(stored.isEmpty())
        type("12,50", "Tutar")
        click("Market")
        click("Kaydet")
        waitText("12,50 €")
        click("Ekle")
        click("Gelir")
        type("100", "Tutar")
        click("Maaş/Gehalt")
        click("Kaydet")
        waitText("100,00 €")
        // Keyed by type, which assumes exactly one expense row and one income row; associateBy
        // keeps only the last row of each type.
        val byType = stored.associateBy { it.type }
        assertEquals(12.5, byType.getValue("expense").amount, 0.0)
        // The stored category joins the chosen chip's emoji with its label.
        assertEquals("🛒 Market", byType.getValue("expense").category)
        assertEquals("💰 Maaş/Gehalt", byType.getValue("income").category)
    }

    @Test
    fun editAndDeleteAnEntryFromHome() {
        store(tx("e1", "expense", 20.0, monthDay(0, 1), note = "Kino"))
        launch()
        click("Kino")
        waitText("İşlemi Düzenle")
        // The edit form shows the stored amount as plain Double text, not in the money format.
        waitText("20.0")
        // SetText replaces the whole field, so "20.0" becomes "25".
        type("25", "Tutar")
        click("Kaydet")
        waitText("25,00 €")
        assertEquals(listOf(25.0), stored.map { it.amount })
        click("Kino")
        click("🗑️ Sil")
        waitGone("Kino")
        assertTrue(stored.isEmpty())
    }

    @Test
    fun addChooseAndRemoveACategory() {
        launch()
        click("Ekle")
        click("➕ Yeni kategori")
        click("🎮")
        click("Onayla")
        waitText("İsim gerekli")
        type("Spiele", "Kategori adı")
        click("Onayla")
        // Until the dialog closes, its text field also reads "Spiele".
        waitGone("Kategori adı", substring = true)
        click("Spiele")
        type("5", "Tutar")
        click("Kaydet")
        waitText("🎮 Spiele")
        click("Ekle")
        waitText("Spiele")
        // Long-pressing the first node reading exactly Spiele, the chip on the form, removes the
        // category.
        compose.onAllNodesWithText("Spiele")[0].performSemanticsAction(SemanticsActions.OnLongClick)
        waitGone("Spiele")
    }
}
