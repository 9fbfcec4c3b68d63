/*
 * Checks first-start seeding and its repair rules. A launch must leave the default accounts and
 * categories in the database and show the bottom bar. Calling initDefaultDataIfEmpty directly
 * shows that seeding renames accounts with old default names, keeps names the user chose and never
 * duplicates categories.
 */
package com.example

import androidx.compose.ui.test.onNodeWithText
import com.example.data.db.AccountEntity
import com.example.data.repository.KassenbuchRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTestBase() {
    @Test
    fun startSeedsDefaultsAndShowsHomeWithBarAndFooterDialog() {
        launch()
        listOf("Ana Sayfa", "Takvim", "Ekle", "Grafikler", "Ayarlar").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        runBlocking {
            // Defaults are 7 accounts, 11 income categories and 26 expense categories, 37
            // categories in all.
            assertEquals(7, dao.getAllAccounts().first().size)
            assertEquals(11, dao.getCategoriesByType("income").first().size)
            assertEquals(26, dao.getCategoriesByType("expense").first().size)
        }
        // Tapping the footer opens a dialog showing the app name and version.
        click("© 2026 Sample Apps Studio")
        waitText("Kassenbuch-26 v2.0")
    }

    @Test
    fun seedingRenamesOldAccountsAndKeepsChosenNames() = runBlocking {
        // ev2 and geschaeft have earlier default names and are renamed. privat has a custom name,
        // which is kept.
        dao.insertAccounts(listOf(
            AccountEntity("ev2", "🏡 EV 2"),
            AccountEntity("geschaeft", "💼 GESCHÄFTLICH"),
            AccountEntity("privat", "🏠 MEIN PRIVAT")
        ))
        KassenbuchRepository(dao).initDefaultDataIfEmpty()
        val names = dao.getAllAccounts().first().associate { it.id to it.name }
        assertEquals(mapOf("ev2" to "📄 SÖZLEŞMELERİM", "geschaeft" to "💼 BUSINESS", "privat" to "🏠 MEIN PRIVAT"), names)
        // Categories are seeded on their own count, even though accounts existed.
        assertEquals(37, dao.getAllCategories().first().size)

        // A later user rename of geschaeft survives a second seeding run. The category count
        // staying at 37 shows that no categories were added twice.
        dao.insertAccount(AccountEntity("geschaeft", "💼 FIRMA"))
        KassenbuchRepository(dao).initDefaultDataIfEmpty()
        assertEquals("💼 FIRMA", dao.getAllAccounts().first().first { it.id == "geschaeft" }.name)
        assertEquals(37, dao.getAllCategories().first().size)
    }
}
