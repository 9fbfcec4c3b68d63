package com.example.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SmartExpenseExtractor: Extracts expense line items and total amounts from invoice or receipt text.
 * Line items are pre-selected for review, total lines are flagged separately.
 */
object SmartExpenseExtractor {
    private val sdfIso = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val sdfDisplay = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    fun extractExpenses(rawText: String, defaultAccountId: String = "privat"): List<SmartExpenseItem> {
        // Lines are trimmed here so the prefix checks below match despite indentation. Blank lines
        // are dropped.
        val lines = rawText.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // Empty or all-blank text returns at once and never reaches the CSV fallback below.
        if (lines.isEmpty()) return emptyList()

        // Today's date is used for every item when no document date is found.
        val today = Date()
        var primaryIsoDate = sdfIso.format(today)
        var primaryDisplayDate = sdfDisplay.format(today)

        // 1. Detect Service Provider or Vendor Name
        val companyName = detectProviderOrCompany(lines)

        // 2. Detect main document date
        val mainDate = detectPrimaryDate(lines)
        if (mainDate != null) {
            primaryIsoDate = mainDate.first
            primaryDisplayDate = mainDate.second
        }

        val items = mutableListOf<SmartExpenseItem>()

        // 3. Scan lines for line items and totals
        var foundSubItemsCount = 0
        for (line in lines) {
            val lower = line.lowercase()
            
            // Skip header or informational lines unless they carry an amount
            if ((lower.startsWith("rechnungsnummer") || 
                lower.startsWith("kundennummer") || 
                lower.startsWith("iban") || 
                lower.startsWith("bic") || 
                lower.startsWith("leistungszeitraum") || 
                lower.startsWith("sepa") || 
                lower.startsWith("mandats-id") || 
                lower.startsWith("guten tag") || 
                lower.startsWith("ihre rechnung") || 
                lower.startsWith("kontakt") || 
                lower.startsWith("seite ")) && BankStatementParser.parseAmountInString(line) == null) {
                // Header lines are skipped only when they carry no amount. An amount on such a
                // line still yields an item.
                continue
            }

            // Skip lines saying VAT is included (just informational)
            if (lower.contains("enthaltene mwst") || lower.contains("inkl. mwst") || lower.contains("kdv dahil")) {
                continue
            }

            // Identify if this is the total balance/gross line
            val isTotalLine = lower.startsWith("rechnungsbetrag") || 
                              lower.startsWith("zu zahlender betrag") || 
                              lower.startsWith("gesamtsumme") || 
                              lower.startsWith("gesamtbetrag") || 
                              lower.startsWith("summe") || 
                              lower.startsWith("total") || 
                              lower.startsWith("toplam tutar") || 
                              lower.startsWith("ödenecek tutar")

            // Check if this line references a custom date overriding the main file date
            val itemDateInfo = BankStatementParser.findDateInString(line)
            // A date on the line itself overrides the document date for that item only.
            val isoDate = itemDateInfo?.first ?: primaryIsoDate
            val dispDate = itemDateInfo?.second ?: primaryDisplayDate

            // Extract amount
            var lineCleaned = line
            // The dates are removed as written so their digits are not read as the amount. For
            // example, "Rechnungsdatum 5.3.24 49,99" becomes "Rechnungsdatum  49,99" before parsing.
            if (itemDateInfo != null) {
                // Remove date from line so it doesn't confuse amount parsers
                lineCleaned = lineCleaned.replace(BankStatementParser.datePattern, "")
            }

            val amount = BankStatementParser.parseAmountInString(lineCleaned)
            // Zero amounts are dropped like lines with no amount, so a "0,00" total never becomes
            // an item.
            if (amount != null && amount != 0.0) {
                // Amounts are stored as absolute values; the sign is reflected by the type
                val absAmount = Math.abs(amount)
                
                // Extract name of work / description
                var whatFor = lineCleaned.replace(Regex("[-+]?\\d+([.,]\\d+)?\\s*(TL|TRY|₺|EUR|€|USD|\\$)?\\b", RegexOption.IGNORE_CASE), "").trim()
                whatFor = BankStatementParser.cleanTransactionNote(whatFor)

                // Total lines keep their own text. The generated label is used only when stripping
                // left nothing.
                if (isTotalLine) {
                    whatFor = if (whatFor.isNotBlank()) whatFor else "Toplam Fatura Tutarı ($companyName)"
                } else if (whatFor.isBlank()) {
                    whatFor = if (isTotalLine) "Fatura Tutarı ($companyName)" else "Harcama / Ödeme Kalemi"
                }

                // Determine category and type
                var type = "expense"
                // Only non-negative, non-total lines can become income, and only through these
                // keywords. A negative line stays an expense even with "iade" in it, though its
                // stored amount is made positive.
                if (amount >= 0 && !isTotalLine) {
                    if (lower.contains("gutschrift") || lower.contains("gehalt") || lower.contains("gelir") || lower.contains("iade")) {
                        type = "income"
                    }
                }

                val categoryName = guessSmartCategory(whatFor, companyName, type)

                items.add(
                    SmartExpenseItem(
                        whatFor = whatFor,
                        whereTo = companyName,
                        amount = absAmount,
                        date = isoDate,
                        displayDate = dispDate,
                        category = categoryName,
                        type = type,
                        isSelected = !isTotalLine, // Line items are selected, totals are not
                        isTotalSum = isTotalLine
                    )
                )
                // Only non-total items are counted, so step 4 can tell whether any real line items
                // were found.
                if (!isTotalLine) {
                    foundSubItemsCount++
                }
            }
        }

        // 4. If no line items matched, select all found rows (totals)
        if (foundSubItemsCount == 0 && items.isNotEmpty()) {
            // When only totals were found, they are selected so the result is never left with
            // nothing chosen.
            for (item in items) {
                item.isSelected = true
            }
        }

        // If no amounts were found at all, fall back to the CSV parser
        if (items.isEmpty()) {
            // The fallback gets the untrimmed original text and runs only when no item was
            // produced above.
            val fallbackTx = BankStatementParser.parseCsvContent(rawText, defaultAccountId)
            for (tx in fallbackTx) {
                items.add(
                    SmartExpenseItem(
                        whatFor = tx.note,
                        whereTo = companyName,
                        amount = tx.amount,
                        date = tx.date,
                        displayDate = tx.displayDate,
                        category = tx.category,
                        type = tx.type,
                        isSelected = true,
                        isTotalSum = false
                    )
                )
            }
        }

        return items
    }

    private fun detectProviderOrCompany(lines: List<String>): String {
        val fullText = lines.take(20).joinToString(" ").lowercase()

        // The first matching branch wins, so the order decides the provider. Matching is by plain
        // substring over the first 20 lines, so a short key like "eon" or "bim" also hits inside
        // longer words.
        return when {
            fullText.contains("o2") || fullText.contains("telefónica") || fullText.contains("telefonica") -> "O2 Telefónica"
            fullText.contains("telekom") || fullText.contains("t-mobile") || fullText.contains("deutsche telekom") -> "Deutsche Telekom"
            fullText.contains("vodafone") -> "Vodafone"
            fullText.contains("1&1") || fullText.contains("eins und eins") -> "1&1 Drillisch"
            fullText.contains("rewe") -> "REWE Markt"
            fullText.contains("edeka") -> "EDEKA"
            fullText.contains("aldi") -> "ALDI"
            fullText.contains("lidl") -> "LIDL"
            fullText.contains("kaufland") -> "Kaufland"
            fullText.contains("penny") -> "PENNY"
            fullText.contains("amazon") -> "Amazon"
            fullText.contains("paypal") -> "PayPal"
            fullText.contains("vattenfall") -> "Vattenfall"
            fullText.contains("e.on") || fullText.contains("eon") -> "E.ON"
            fullText.contains("gez") || fullText.contains("rundfunkbeitrag") -> "Rundfunkbeitrag (GEZ)"
            fullText.contains("aral") -> "Aral Tankstelle"
            fullText.contains("shell") -> "Shell Tankstelle"
            fullText.contains("total") -> "TotalEnergies"
            fullText.contains("turkcell") -> "Turkcell"
            fullText.contains("vodafone tr") -> "Vodafone"
            fullText.contains("türk telekom") || fullText.contains("turk telekom") -> "Türk Telekom"
            fullText.contains("migros") -> "Migros"
            fullText.contains("bim") -> "BİM Market"
            fullText.contains("a101") -> "A101 Market"
            fullText.contains("şok") || fullText.contains("sok market") -> "ŞOK Market"
            else -> {
                // Try to guess company from top lines that carry a legal-form suffix
                val firstLine = lines.take(6).firstOrNull { 
                    // The leading space in " ag" limits the match to a separate word start, not
                    // "ag" inside a word. Only the first 6 lines are searched, and the result is
                    // cut to 35 characters.
                    it.lowercase().contains("gmbh") || it.lowercase().contains(" ag") || 
                    it.lowercase().contains("e.v.") || it.lowercase().contains("co. kg") ||
                    it.lowercase().contains("ltd")
                }
                firstLine?.take(35)?.trim() ?: "Banka / Hizmet Sağlayıcı"
            }
        }
    }

    private fun detectPrimaryDate(lines: List<String>): Pair<String, String>? {
        // Look for headers containing dates
        for (line in lines) {
            val lower = line.lowercase()
            // Labelled lines anywhere in the document are preferred. The unlabelled scan below
            // only looks at the first 15 lines.
            if (lower.contains("fällig am") || lower.contains("fällig") || lower.contains("rechnungsdatum") || lower.contains("datum") || lower.contains("son ödeme")) {
                val d = BankStatementParser.findDateInString(line)
                if (d != null) return d
            }
        }
        
        // If not found in labels, scan the first 15 lines of the doc for any valid date
        for (line in lines.take(15)) {
            val d = BankStatementParser.findDateInString(line)
            if (d != null) return d
        }
        
        return null
    }

    private fun guessSmartCategory(whatFor: String, company: String, type: String): String {
        val combined = (whatFor + " " + company).lowercase()
        // The first match wins, so telecom keys are checked before bills and markets. Keys are
        // substrings of the text and company combined, so short keys such as "015" can match
        // inside unrelated words or numbers; "su" (water) counts only as a word of its own.
        return when {
            combined.contains("mobilfunk") || combined.contains("017") || combined.contains("015") || combined.contains("016") || combined.contains("internet") || combined.contains("festnetz") || combined.contains("dsl") || combined.contains("o2") || combined.contains("vodafone") || combined.contains("telekom") || combined.contains("telefon") -> "📱 Telefon & İnternet"
            combined.contains("strom") || combined.contains("gas") || combined.contains("vattenfall") || combined.contains("e.on") || combined.contains("gez") || combined.contains("rundfunk") || combined.contains("elektrik") || Regex("\\bsu\\b").containsMatchIn(combined) || combined.contains("doğalgaz") || combined.contains("fatura") -> "⚡ Faturalar"
            combined.contains("rewe") || combined.contains("edeka") || combined.contains("aldi") || combined.contains("lidl") || combined.contains("kaufland") || combined.contains("penny") || combined.contains("market") || combined.contains("migros") || combined.contains("bim") || combined.contains("a101") || combined.contains("şok") || combined.contains("supermarkt") -> "🛒 Market"
            combined.contains("miete") || combined.contains("kira") || combined.contains("wohnung") || combined.contains("rent") -> "🏠 Kira / Miete"
            combined.contains("aral") || combined.contains("shell") || combined.contains("tankstelle") || combined.contains("benzin") || combined.contains("diesel") || combined.contains("jet") || combined.contains("total") || combined.contains("bilet") || combined.contains("ticket") -> "🚗 Ulaşım & Benzin"
            combined.contains("restaurant") || combined.contains("bäckerei") || combined.contains("fırın") || combined.contains("cafe") || combined.contains("kafe") || combined.contains("pizza") || combined.contains("burger") || combined.contains("kebap") || combined.contains("döner") -> "🍽️ Restoran & Yemek"
            combined.contains("gehalt") || combined.contains("lohn") || combined.contains("maaş") || combined.contains("salary") -> "💰 Maaş / Gelir"
            else -> if (type == "income") "💰 Gelir" else "⚡ Faturalar & Giderler"
        }
    }
}
