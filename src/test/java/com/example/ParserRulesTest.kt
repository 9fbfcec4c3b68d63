/*
 * Pins down the parsing rules of the statement parser and the invoice extractor with plain unit
 * tests and no UI. parse turns each parsed row into date, amount, type, category and note, so a
 * whole statement can be compared as one list.
 */
package com.example

import com.example.util.BankStatementParser
import com.example.util.SmartExpenseExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ParserRulesTest {
    private fun parse(text: String) = BankStatementParser.parseCsvContent(text).map { listOf(it.date, it.amount, it.type, it.category, it.note) }

    @Test
    fun statementLinesHeadersAmountsAndTypes() {
        // Both header lines yield no rows. Comma-decimal "+2.500,00" and dot-decimal "1,234.56"
        // both parse. The type comes from an explicit sign or from words in the text, as with the
        // unsigned Lastschrift line that becomes an expense.
        assertEquals(
            listOf(
                listOf("2026-12-05", 2500.0, "income", "💰 Maaş/Gehalt", "Gehalt ,00"),
                listOf("2026-12-06", 1234.56, "income", "💰 Genel", "Refund .56"),
                listOf("2026-12-07", 60.0, "expense", "⚡ Faturalar", "Lastschrift Strom"),
                listOf("2026-12-08", 12.5, "expense", "🏦 Banka / Ekstre", "Kino")
            ),
            parse("Buchungstag Text Betrag\nTarih Tutar Açıklama\n05.12.2026 Gehalt +2.500,00\n06.12.2026 Refund 1,234.56\n07.12.2026 Lastschrift Strom 60,00\n08.12.2026 Kino -12,50")
        )
    }

    @Test
    fun writtenDatesSepaMarkersUnsignedCreditsAndGroupedAmounts() {
        // A two-digit-year day.month date and an ISO date are both read. "SVWZ+" does not count as
        // a plus sign, unsigned Erstattung lines become income, and "1.520" without decimals is
        // grouped thousands, giving 1520 rather than 1.52. Rows keep input order, not date order.
        assertEquals(
            listOf(
                listOf("2026-12-05", 12.5, "expense"),
                listOf("2026-12-07", 500.0, "expense"),
                listOf("2026-12-08", 80.0, "income"),
                listOf("2026-12-10", 15.0, "income"),
                listOf("2026-12-09", 1520.0, "income")
            ),
            parse("5.12.26 Kino -12,50\n07.12.2026 Miete SVWZ+Dezember -500,00\n08.12.2026 Erstattung 80,00\n2026-12-10 Erstattung 15,00\n09.12.2026 Bonus 1.520").map { it.take(3) }
        )
    }

    @Test
    fun delimitedPathAndMultiLineFallback() {
        // The whole line's first amount is 0,00, so the fields are read one by one.
        assertEquals(listOf(listOf("2026-12-03", 12.0, "expense", "🏦 Banka / Ekstre", "Gebühr 0,00")), parse("03.12.2026;Gebühr 0,00;12,00"))
        // A multi-line receipt with labelled date, description and amount merges into one row. The
        // TL suffix is ignored, and the note joins the first line with the description.
        assertEquals(
            listOf(listOf("2026-12-04", 750.0, "expense", "🏠 Kira/Miete", "Dekont - Kira")),
            parse("Dekont\nİşlem Tarihi: 04.12.2026\nAçıklama: Kira\nTutar: -750,00 TL")
        )
    }

    @Test
    fun invoiceDatesTotalsAndFallback() {
        // An item's own date wins over the invoice date, and the undated item falls back to the
        // Rechnungsdatum.
        val items = SmartExpenseExtractor.extractExpenses("Rechnungsdatum 01.12.2026\nArtikel A 05.12.2026 9,99\nArtikel B 4,00\nGesamtbetrag 13,99")
        assertEquals(listOf("2026-12-05", "2026-12-01", "2026-12-01"), items.map { it.date })
        // The total line is extracted but unchecked, so it is not imported on top of its items.
        assertEquals(listOf(true, true, false), items.map { it.isSelected })
        val onlyTotal = SmartExpenseExtractor.extractExpenses("Gesamtbetrag 20,00").single()
        // When the total is the only amount, it is flagged as the total and still selected, so
        // something can be imported.
        assertEquals(listOf(true, true), listOf(onlyTotal.isTotalSum, onlyTotal.isSelected))
        // The extractor skips VAT lines; the statement parser still reads this one.
        val fallback = SmartExpenseExtractor.extractExpenses("03.12.2026 Kartenzahlung inkl. MwSt 15,00").single()
        assertEquals(listOf("2026-12-03", 15.0, "expense"), listOf(fallback.date, fallback.amount, fallback.type))
        // The category is chosen from the Supermarkt keyword.
        assertEquals("🛒 Market", SmartExpenseExtractor.extractExpenses("Supermarkt Einkauf 23,45").single().category)
    }

    @Test
    fun dateFormats() {
        val expected = Pair("2024-03-05", "05.03.2024")
        // Unpadded day and month, a two-digit year, unpadded ISO and slash-separated input all
        // give the same pair: the ISO form and the padded dotted form.
        listOf("am 5.3.2024", "am 5.3.24", "2024-3-5", "05/03/2024").forEach { assertEquals(it, expected, BankStatementParser.findDateInString(it)) }
        // A lone year is not a date, so the result is null.
        assertNull(BankStatementParser.findDateInString("kein Datum 2024"))
    }
}
