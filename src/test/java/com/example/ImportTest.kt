/*
 * Drives the import flow through the UI and checks what reaches the database. analyze opens the
 * add screen, picks an import entry, pastes the text and starts the analysis; each test then
 * confirms the reviewed rows. stored reads the first emission of the transaction flow on every
 * access, so waitFor can poll it until the import has been written.
 */
package com.example

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ImportTest : AppTestBase() {
    private val stored get() = runBlocking { dao.getAllTransactions().first() }

    private fun analyze(entry: String, text: String) {
        click("Ekle")
        click(entry)
        type(text, "Metni yapıştırın")
        click("Analiz et")
    }

    @Test
    fun statementRowsReviewedAndOnlyCheckedOnesImported() {
        launch()
        analyze("🏦 Hesap ekstresi", "Buchungstag;Verwendungszweck;Betrag\n03.12.2026;REWE Markt Einkauf;-45,20\n05.12.2026;Gehalt Firma GmbH;+2.500,00")
        waitText("REWE Markt Einkauf", substring = true)
        // Clicking the salary row unchecks it, so only the expense row is imported and single()
        // would fail if both arrived.
        click("Gehalt Firma GmbH", substring = true)
        click("Seçilenleri içe aktar")
        waitFor { stored.isNotEmpty() }
        val tx = stored.single()
        assertEquals(listOf("privat", "expense", "🛒 Market", "2026-12-03", "EUR"), listOf(tx.accountId, tx.type, tx.category, tx.date, tx.currency))
        // The statement's -45,20 is stored as a positive 45.2, with the minus sign carried by the
        // expense type.
        assertEquals(45.2, tx.amount, 0.0)
        // Text with no recognisable rows shows the empty-result message instead of an empty review
        // list.
        analyze("🏦 Hesap ekstresi", "hello world")
        waitText("Hiçbir işlem bulunamadı")
    }

    @Test
    fun invoiceItemsImportedWithoutTheTotal() {
        launch()
        analyze("🧾 Fatura / fiş", "REWE Markt GmbH\nRechnungsdatum 03.12.2026\nÄpfel 3,50\nBrot 2,20\nGesamtbetrag 5,70")
        waitText("Gesamtbetrag", substring = true)
        click("Seçilenleri içe aktar")
        // The total line is listed for review but is not checked, so only the two item amounts are
        // stored.
        waitFor { stored.size == 2 }
        assertEquals(setOf(3.5, 2.2), stored.map { it.amount }.toSet())
    }
}
