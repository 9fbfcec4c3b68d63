/*
 * Covers backup and restore: JSON export shown in a dialog and written to a picked file, import
 * from pasted text and from a file, clearing all data, and round trips at repository level. File
 * pickers are answered through answerPicker with a file in the cache directory. The outcome is
 * read from that file, from the latest toast or from the DAO.
 */
package com.example

import android.net.Uri
import com.example.data.db.AccountEntity
import com.example.data.db.CategoryEntity
import com.example.data.db.TransactionEntity
import com.example.data.repository.KassenbuchRepository
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class DataTest : AppTestBase() {
    private val repo get() = KassenbuchRepository(dao)

    private fun openSettings() {
        launch()
        click("Ayarlar")
    }

    @Test
    fun exportShowsJsonAndWritesFile() {
        store(tx("t1", "income", 11.0, monthDay(0, 1), note = "Alpha"), tx("t2", "expense", 2.0, monthDay(0, 1), note = "Beta"))
        openSettings()
        click("📤 JSON dışa aktar")
        // Matched as substrings, because the notes appear inside the larger JSON text.
        waitText("\"Alpha\"", substring = true)
        waitText("\"Beta\"", substring = true)
        click("Kapat")
        val file = File(context.cacheDir, "backup.json")
        click("💾 Dosyaya aktar")
        answerPicker(Uri.fromFile(file))
        // The file is read only after the success toast, once the write has finished.
        waitFor { ShadowToast.getTextOfLatestToast() == "✅ Kaydedildi" }
        val text = file.readText()
        assertTrue(text.contains("\"Alpha\"") && text.contains("\"Beta\""))
    }

    @Test
    fun importFromPasteAndFile() {
        store(tx("g", "income", 7.0, monthDay(0, 1), note = "Gamma"))
        val json = runBlocking { repo.exportDataAsJson() }
        // The file copy renames both the note and the id, so importing it adds a second row
        // instead of replacing g.
        val file = File(context.cacheDir, "restore.json").apply { writeText(json.replace("Gamma", "Delta").replace("\"g\"", "\"d\"")) }
        // With the table emptied, Gamma can come back only from the pasted import.
        runBlocking { dao.deleteAllTransactions() }
        openSettings()
        click("📥 JSON içe aktar")
        click("İçe aktar")
        // An empty paste is refused with a prompt, and malformed JSON with an error.
        waitText("Lütfen JSON metnini yapıştırın.")
        type("{bad", "JSON")
        click("İçe aktar")
        waitText("Geçersiz dosya!")
        type(json, "JSON")
        click("İçe aktar")
        // The dialog closes only after a successful import.
        waitGone("JSON içe aktar")
        click("📂 Dosyadan içe aktar")
        answerPicker(Uri.fromFile(file))
        click("Ana Sayfa")
        waitText("Gamma")
        waitText("Delta")
    }

    @Test
    fun clearAllDataBringsBackDefaults() {
        store(tx("t", "income", 1.0, monthDay(0, 1)))
        // A custom account that clearing must remove.
        runBlocking { dao.insertAccount(AccountEntity("acct_1", "🚗 AUTO", isCustom = true)) }
        openSettings()
        click("🗑️ Tüm verileri sil")
        click("Onayla")
        // Polls the DAO, since the delete finishes asynchronously. The defaults return: the seven
        // accounts shown in the drawer and 37 categories.
        waitFor {
            runBlocking { dao.getAllAccounts().first().size == 7 && dao.getAllCategories().first().size == 37 && dao.getAllTransactions().first().isEmpty() }
        }
    }

    @Test
    fun exportImportRoundTripKeepsEveryField() = runBlocking {
        val account = AccountEntity("x", "🚗 X", isCustom = true, sortOrder = 9)
        val category = CategoryEntity(500, "x", "income", "🎮", "Bonus")
        // Every field differs from the tx defaults, for example USD, monthly and hidden, so a
        // dropped field shows up.
        val transaction = TransactionEntity("t", "x", "expense", 12.5, "USD", "🛒 Market", "2026-01-02", "n", "monthly", true)
        dao.insertAccount(account)
        dao.insertCategory(category)
        dao.insertTransaction(transaction)
        val json = repo.exportDataAsJson()
        repo.clearAllData()
        assertTrue(repo.importDataFromJson(json))
        // Compared with equals against the inserted entities, so each field must survive the JSON
        // round trip.
        assertEquals(listOf(account), dao.getAllAccounts().first())
        assertEquals(listOf(category), dao.getAllCategories().first())
        assertEquals(listOf(transaction), dao.getAllTransactions().first())
    }

    @Test
    fun missingRequiredFieldFailsTheImport() = runBlocking {
        // The transaction lacks an amount and an account, among other fields.
        assertFalse(repo.importDataFromJson("""{"transactions":[{"id":"t","type":"expense","category":"c","date":"2026-01-01"}]}"""))
        // A failed import leaves no partial rows behind.
        assertTrue(dao.getAllTransactions().first().isEmpty())
    }
}
