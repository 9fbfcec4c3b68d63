/*
 * Turns pasted bank statement or receipt text into ParsedBankTransaction candidates, each with an
 * ISO date, a display date, an unsigned amount, an income or expense type, a keyword category and
 * a cleaned note. parseCsvContent reads each trimmed non-empty line on its own. It first looks for
 * a date and an amount anywhere in the line, then splits the line on a delimiter and sorts the
 * fields into date, amount and text. Only if no line yields a record is the same line list handed
 * to parseMultiLineDekont, which gathers a date and note lines until a line with an amount closes
 * each record. findDateInString, parseAmountInString, cleanTransactionNote and guessCategory serve
 * every path and keep no state between calls.
 */
package com.example.util

import kotlin.math.abs

/**
 * A singleton with no mutable fields; apart from getTodayDatePair reading the clock, each call's
 * result depends only on its arguments.
 */
object BankStatementParser {
    /** Every date form that findDateInString reads, as it is written in the text. */
    val datePattern = Regex("\\b\\d{1,2}\\.\\d{1,2}\\.(\\d{4}|\\d{2})\\b|\\b\\d{4}-\\d{1,2}-\\d{1,2}\\b|\\b\\d{1,2}/\\d{1,2}/\\d{4}\\b")

    // A plus sign right after a letter is a SEPA field tag such as "SVWZ+", not an income sign.
    private val incomeSign = Regex("(?<!\\p{L})\\+")

    /**
     * Parses raw CSV or TXT bank statement text into a list of candidate transactions.
     */
    fun parseCsvContent(rawText: String, defaultAccountId: String = "privat"): List<ParsedBankTransaction> {
        // Trimming first means the header tests below see each line's first non-blank character,
        // and this filtered list is also what the multi-line fallback receives.
        val lines = rawText.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // Blank input returns an empty list without reaching the fallback.
        if (lines.isEmpty()) return emptyList()

        val results = mutableListOf<ParsedBankTransaction>()

        for (line in lines) {
            // Skip typical header lines
            val lowLine = line.lowercase()
            // Because && binds tighter than ||, each three-word group forms one alternative: a
            // line is skipped when it starts with either word, or when it contains all three words
            // of one group, such as "IBAN;BIC;Betrag".
            if (lowLine.startsWith("buchungstag") || lowLine.startsWith("auszug") ||
                lowLine.contains("tarih") && lowLine.contains("tutar") && lowLine.contains("açıklama") ||
                lowLine.contains("iban") && lowLine.contains("bic") && lowLine.contains("betrag")) {
                continue
            }

            val dateMatch = findDateInString(line)
            var isoDate = ""
            var displayDate = ""
            var parsedAmount: Double? = null
            // These defaults are used only by the date-first path; the delimiter path below builds
            // its own values.
            var notePart = "Banka İşlemi"
            var type = "income"

            // Example: "15.03.2024 REWE -23,50 EUR" loses its date, leaving " REWE -23,50 EUR",
            // and parseAmountInString returns -23.5. Without that removal, "15.03" would be picked
            // as the amount, since the first number with a separator wins.
            if (dateMatch != null) {
                isoDate = dateMatch.first
                displayDate = dateMatch.second

                // Remove the dates, as written, from line to find amount
                var cleanedLineForAmount = line.replace(datePattern, "")

                // Extract numeric amount in the cleaned line
                val amountMatch = parseAmountInString(cleanedLineForAmount)
                if (amountMatch != null) {
                    parsedAmount = amountMatch
                }

                // Without a usable amount the line falls through to the delimiter path below, even
                // though a date was found.
                if (parsedAmount != null && abs(parsedAmount) > 0.0) {
                    // We have matched date and amount, now let's clean beneficiary/description
                    var tempClean = cleanedLineForAmount
                    
                    // Discard original matched raw amount substring from line
                    val amountRegex = Regex("[-+]?\\d+([.,]\\d+)?\\s*(TL|TRY|₺|EUR|€|USD|\\$)?\\b", RegexOption.IGNORE_CASE)
                    // Example: in " REWE -23,50 EUR" the first match is "-23,50 EUR", sign and
                    // currency included. replace removes every copy of that exact text, leaving "
                    // REWE " for the note. The match is searched afresh here, independently of
                    // which number parseAmountInString chose.
                    val amMatchItem = amountRegex.find(tempClean)
                    if (amMatchItem != null) {
                        tempClean = tempClean.replace(amMatchItem.value, "")
                    }

                    val description = cleanTransactionNote(tempClean)
                    // cleanTransactionNote can strip the text down to nothing, for instance when
                    // only codes remain, so an empty description falls back to the generic label.
                    notePart = description.ifEmpty { "Banka İşlemi" }
                    
                    // Guess type based on text or signs
                    val lowDesc = description.lowercase()
                    // The sign tests use the line, not just the description; the minus test leaves
                    // out the dates. Income is checked first, so a line matching both lists
                    // becomes income.
                    val isIncomeExplicit = line.contains(incomeSign) || 
                                            lowDesc.contains("gutschrift") || 
                                            lowDesc.contains("gehalt") || 
                                            lowDesc.contains("gelir") || 
                                            lowDesc.contains("maaş") || 
                                            lowDesc.contains("iade") || 
                                            lowDesc.contains("refund")

                    // Any hyphen left after the date removal counts, including the amount's own
                    // minus sign or one inside a word.
                    val isExpenseExplicit = cleanedLineForAmount.contains("-") || 
                                             lowDesc.contains("lastschrift") || 
                                             lowDesc.contains("rechnung") || 
                                             lowDesc.contains("kart") ||
                                             lowDesc.contains("ausgabe") || 
                                             lowDesc.contains("gider") ||
                                             lowDesc.contains("ödeme") || 
                                             lowDesc.contains("mobilfunk") || 
                                             lowDesc.contains("internet") || 
                                             lowDesc.contains("gebühr")

                    // When no keyword or sign decides, the amount's sign does, and
                    // parseAmountInString also negates on debit words and a trailing "S". Example:
                    // "01.02.2024 Miete Soll 800,00" has no hyphen or listed keyword, but "soll"
                    // makes the amount -800.0. The line becomes an expense of 800.0 in category "🏠
                    // Kira/Miete".
                    type = if (isIncomeExplicit) "income" else if (isExpenseExplicit) "expense" else if (parsedAmount < 0) "expense" else "income"

                    val category = guessCategory(description, type)

                    // The amount is stored unsigned; direction is carried only by type.
                    results.add(
                        ParsedBankTransaction(
                            date = isoDate,
                            displayDate = displayDate,
                            amount = abs(parsedAmount),
                            type = type,
                            category = category,
                            note = notePart
                        )
                    )
                    // Skipping ahead keeps this line from also being read by the delimiter path
                    // and recorded twice.
                    continue
                }
            }

            // If regex failed earlier, let's try to split by common delimiters (;, ,, \t)
            val delimiter = when {
                // Semicolon outranks tab and comma, so in a semicolon-separated line a decimal
                // comma such as in "1.200,00" stays inside its field.
                line.contains(";") -> ';'
                line.contains("\t") -> '\t'
                line.contains(",") -> ','
                else -> null
            }

            if (delimiter != null) {
                // Quote-aware split, so a delimiter inside double quotes stays in its field.
                val segs = splitCsvLine(line, delimiter)
                if (segs.size >= 2) {
                    // Find date, amount and text pieces among the segments
                    var segDate: Pair<String, String>? = null
                    var segAmount: Double? = null
                    val segTexts = mutableListOf<String>()

                    // Each segment takes the first role still open, checking date before amount;
                    // anything else becomes text, and once both roles are filled, later dates and
                    // numbers are kept as text. Example: segments "x", "05.03.2024", "Miete",
                    // "1200", "Ref 7" give date 2024-03-05, amount 1200.0 and text "x Miete Ref
                    // 7".
                    for (s in segs) {
                        val cleanedSeg = s.replace("\"", "").trim()
                        // Empty fields from adjacent delimiters are skipped and add no text.
                        if (cleanedSeg.isEmpty()) continue

                        if (segDate == null) {
                            val dm = findDateInString(cleanedSeg)
                            if (dm != null) {
                                segDate = dm
                                continue
                            }
                        }

                        if (segAmount == null) {
                            val am = parseAmountInString(cleanedSeg)
                            if (am != null) {
                                segAmount = am
                                continue
                            }
                        }

                        segTexts.add(cleanedSeg)
                    }

                    // A record needs both a date segment and a non-zero amount segment; otherwise
                    // the line yields nothing.
                    if (segDate != null && segAmount != null && abs(segAmount) > 0.0) {
                        val desStr = cleanTransactionNote(segTexts.joinToString(" "))
                        val lowDesc = desStr.lowercase()
                        
                        val isCSVIncome = line.contains(incomeSign) || 
                                          lowDesc.contains("gutschrift") || 
                                          lowDesc.contains("gehalt") || 
                                          lowDesc.contains("gelir") || 
                                          lowDesc.contains("maaş") || 
                                          lowDesc.contains("iade") || 
                                          lowDesc.contains("refund")

                        // Unlike the date-first path, no expense keywords or amount sign are
                        // consulted: whatever is not flagged as income is an expense, so segments
                        // "05.03.2024", "Zahlung", "50,00" become an expense.
                        val csvType = if (isCSVIncome) "income" else "expense"
                        val csvCategory = guessCategory(desStr, csvType)

                        results.add(
                            ParsedBankTransaction(
                                date = segDate.first,
                                displayDate = segDate.second,
                                amount = abs(segAmount),
                                type = csvType,
                                category = csvCategory,
                                note = desStr.ifEmpty { "Banka İşlemi" }
                            )
                        )
                    }
                }
            }
        }

        // Fall back to multi-line parsing when no single-line transaction was found
        if (results.isEmpty()) {
            // The fallback runs only when every line failed, so one parsed line anywhere means the
            // multi-line reading is not tried.
            results.addAll(parseMultiLineDekont(lines))
        }

        return results
    }

    /**
     * Splits a line by a character while respecting quotes.
     */
    private fun splitCsvLine(line: String, delimiter: Char): List<String> {
        val tokens = mutableListOf<String>()
        var current = StringBuilder()
        var inQuotes = false

        for (i in line.indices) {
            val ch = line[i]
            // The quote character is never copied into a token; it only flips whether delimiters
            // count, so a;"b;c";d splits into a, b;c and d.
            if (ch == '"') {
                inQuotes = !inQuotes
            } else if (ch == delimiter && !inQuotes) {
                tokens.add(current.toString().trim())
                current = StringBuilder()
            } else {
                current.append(ch)
            }
        }
        // The last field is added after the loop, so n delimiters outside quotes give n + 1
        // tokens, and a trailing delimiter gives an empty last token.
        tokens.add(current.toString().trim())
        return tokens
    }

    /**
     * Fallback for multi-line receipts (dekont) where date, amount and description
     * are spread over separate lines.
     */
    private fun parseMultiLineDekont(lines: List<String>): List<ParsedBankTransaction> {
        // Example: lines "İşlem Tarihi: 05.03.2024", "Açıklama: Kira Ödemesi" and "Tutar:
        // -1200,00" give one expense of 1200.0 dated 2024-03-05, with note "Kira Ödemesi" and
        // category "🏠 Kira/Miete". The first and third lines leave no note text once their labels,
        // date and amount are stripped, and the third line closes the record.
        val results = mutableListOf<ParsedBankTransaction>()
        // Running state for the record being built; all three are cleared once an amount closes
        // it.
        var currentDate: Pair<String, String>? = null
        var currentAmount: Double? = null
        var currentNoteFields = mutableListOf<String>()

        // Read once, so every undated record from one call gets the same date.
        val today = getTodayDatePair()

        for (line in lines) {
            val lowLine = line.lowercase()

            // Page headers/footers are only kept as note text
            if ((lowLine.contains("sayfa") || lowLine.contains("page") || lowLine.contains("dekont no") || lowLine.contains("dekontu")) &&
                !lowLine.contains("tutar") && !lowLine.contains("tarih")) {
                // Such lines join the note as written, without cleanTransactionNote, and are never
                // searched for a date or amount; a line that also mentions "tutar" or "tarih" is
                // read normally.
                currentNoteFields.add(line)
                continue
            }

            // Check for Date
            val dm = findDateInString(line)
            // Only the first date of a block is kept; later dates before the amount are only
            // removed from the note text.
            if (dm != null && currentDate == null) {
                currentDate = dm
            }

            // Check for Amount
            val cleanForAmount = if (dm != null) line.replace(datePattern, "") else line
            val am = parseAmountInString(cleanForAmount)
            // A line with an amount closes the record on that same line, after its own text has
            // joined the note.
            if (am != null && abs(am) > 0.0) {
                currentAmount = am
            }

            // Collect details/beneficiary items
            var cleanedField = line
            // Dates are removed from the note text only when one was found on this line.
            if (dm != null) cleanedField = cleanedField.replace(datePattern, "")
            
            // Strip numeric amount substring
            val amPattern = Regex("[-+]?\\d+([.,]\\d+)?\\s*(TL|TRY|₺|EUR|€|USD|\\$)?\\b", RegexOption.IGNORE_CASE)
            // Same first-number removal as in the single-line path; only the first match is taken
            // out.
            val amMatchItem = amPattern.find(cleanedField)
            if (amMatchItem != null) {
                cleanedField = cleanedField.replace(amMatchItem.value, "")
            }

            cleanedField = cleanTransactionNote(cleanedField)
            // Fragments of at most two characters left after cleaning are dropped.
            if (cleanedField.isNotBlank() && cleanedField.length > 2) {
                currentNoteFields.add(cleanedField)
            }

            // Once an amount is found, finish this item (today's date is used if none was seen)
            if (currentAmount != null) {
                // With no date seen since the last record, today's date from getTodayDatePair is
                // used.
                val resDate = currentDate ?: today
                // Header lines and cleaned fields are joined with " - " in the order their lines
                // appeared.
                val desc = currentNoteFields.filter { it.isNotBlank() }.joinToString(" - ")
                val finalNote = desc.ifBlank { "Dekont / Ekstre İşlemi" }
                
                // Here only the sign decides: zero or positive is income, negative is expense.
                val entryType = if (currentAmount >= 0) "income" else "expense"
                val category = guessCategory(finalNote, entryType)

                results.add(
                    ParsedBankTransaction(
                        date = resDate.first,
                        displayDate = resDate.second,
                        amount = abs(currentAmount),
                        type = entryType,
                        category = category,
                        note = cleanTransactionNote(finalNote)
                    )
                )

                // Reset run context for next block
                currentDate = null
                currentAmount = null
                // Clearing here means text after this amount starts a new note.
                currentNoteFields.clear()
            }
        }

        // Lines after the last amount never form a record, since only an amount adds one.
        return results
    }

    /**
     * Retrieves date components. Returns Pair(isoDate, displayDate)
     */
    fun findDateInString(str: String): Pair<String, String>? {
        // Format: DD.MM.YYYY or DD.MM.YY
        val dotPattern = Regex("\\b(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})\\b")
        // Forms are tried in a fixed order and the first that matches anywhere wins, so a string
        // holding both "05.03.2024" and "2024-04-01" yields the dotted date. Example: "5.3.2024"
        // gives ("2024-03-05", "05.03.2024").
        val dotMatch = dotPattern.find(str)
        if (dotMatch != null) {
            val d = dotMatch.groupValues[1].padStart(2, '0')
            val m = dotMatch.groupValues[2].padStart(2, '0')
            val y = dotMatch.groupValues[3]
            return Pair("$y-$m-$d", "$d.$m.$y")
        }

        val dotShortPattern = Regex("\\b(\\d{1,2})\\.(\\d{1,2})\\.(\\d{2})\\b")
        val dotShortMatch = dotShortPattern.find(str)
        if (dotShortMatch != null) {
            val d = dotShortMatch.groupValues[1].padStart(2, '0')
            val m = dotShortMatch.groupValues[2].padStart(2, '0')
            // Two-digit years are placed in the 2000s: "5.3.24" gives ("2024-03-05",
            // "05.03.2024").
            val y = "20${dotShortMatch.groupValues[3]}"
            return Pair("$y-$m-$d", "$d.$m.$y")
        }

        // Format: YYYY-MM-DD
        val isoPattern = Regex("\\b(\\d{4})-(\\d{1,2})-(\\d{1,2})\\b")
        // The ISO form keeps its year-month-day order: "2024-3-5" gives ("2024-03-05",
        // "05.03.2024").
        val isoMatch = isoPattern.find(str)
        if (isoMatch != null) {
            val y = isoMatch.groupValues[1]
            val m = isoMatch.groupValues[2].padStart(2, '0')
            val d = isoMatch.groupValues[3].padStart(2, '0')
            return Pair("$y-$m-$d", "$d.$m.$y")
        }

        // Format: DD/MM/YYYY
        val slashPattern = Regex("\\b(\\d{1,2})/(\\d{1,2})/(\\d{4})\\b")
        // Slashed dates are read day first: "05/03/2024" gives ("2024-03-05", "05.03.2024").
        val slashMatch = slashPattern.find(str)
        if (slashMatch != null) {
            val d = slashMatch.groupValues[1].padStart(2, '0')
            val m = slashMatch.groupValues[2].padStart(2, '0')
            val y = slashMatch.groupValues[3]
            return Pair("$y-$m-$d", "$d.$m.$y")
        }

        // No recognised form returns null, which callers treat as no date on that line.
        return null
    }

    /**
     * Returns the most plausible amount in str, negated when the text carries a debit sign or
     * word, or null when no positive number is found.
     */
    fun parseAmountInString(str: String): Double? {
        // The keyword tests below use this lowercase copy of the raw input, taken before currency
        // and label words are stripped.
        val lowStr = str.lowercase()
        
        // Discard currency symbols and text
        val cleanedStr = str
            .replace("EUR", "", ignoreCase = true)
            .replace("€", "")
            .replace("TRY", "", ignoreCase = true)
            .replace("TL", "", ignoreCase = true)
            .replace("₺", "")
            .replace("USD", "", ignoreCase = true)
            .replace("$", "")
            .replace("GBP", "", ignoreCase = true)
            .replace("£", "")
            .replace("Tutar:", "", ignoreCase = true)
            .replace("Tutar", "", ignoreCase = true)
            .replace("Miktar:", "", ignoreCase = true)
            .replace("Betrag:", "", ignoreCase = true)
            .replace("Amount:", "", ignoreCase = true)
            .trim()

        // A hyphen anywhere in the stripped text, a trailing uppercase "S" or a debit word makes
        // the result negative: "100,00 S" gives -100.0.
        val isNegativeSign = cleanedStr.startsWith("-") || 
                             cleanedStr.endsWith("-") || 
                             cleanedStr.endsWith("S") || 
                             cleanedStr.contains("-") ||
                             lowStr.contains("gider") || 
                             lowStr.contains("soll") || 
                             lowStr.contains("borç") || 
                             lowStr.contains("çıkış") ||
                             lowStr.contains("harcama") || 
                             lowStr.contains("ödenen")

        // Find numeric group: patterns like "1.520,00", "1,520.00", "1.520", "1520.00", "1520,00"
        val amountPattern = Regex("\\d{1,3}(\\.\\d{3})+(,\\d{1,2})?|\\d{1,3}(,\\d{3})+(\\.\\d{1,2})?|\\d+(,\\d{1,2})|\\d+(\\.\\d{1,2})|\\b\\d{1,8}\\b")
        
        val allMatches = amountPattern.findAll(cleanedStr).toList()
        // Text without any digits returns null.
        if (allMatches.isEmpty()) return null

        // Find the most likely amount. Since it might contain digits from account IDs, 
        // amounts with commas/dots count, otherwise we take digits that are less than 9 lengths (avoiding IBAN/account nums).
        var bestNumItem: String? = null
        // Example: in "Ref 12345678901 250" the eleven-digit run yields no match, because
        // \b\d{1,8}\b needs a word boundary on both sides, so "250" is chosen. Among plain
        // numbers, the last one of 2 to 8 digits wins.
        for (mtch in allMatches) {
            val v = mtch.value
            // Prefer amount formatting with decimal separators, otherwise length 2..8
            if (v.contains(",") || v.contains(".")) {
                bestNumItem = v
                break
            }
            if (v.length in 2..8) {
                bestNumItem = v
            }
        }

        if (bestNumItem == null) {
            // Only single-digit matches remain here, and the last one is taken: "Pos 1 Menge 3"
            // gives 3.0.
            bestNumItem = allMatches.last().value
        }

        var numStr = bestNumItem ?: return null
        // A single separator followed by exactly three digits is read as thousands grouping, so
        // "1.520" and "1,520" both give 1520.0, while "1,52" gives 1.52.
        try {
            // Grouping with no decimal part: 1.520 or 1,520 -> 1520
            if (Regex("\\d{1,3}([.,]\\d{3})+").matches(numStr)) numStr = numStr.replace(".", "").replace(",", "")
            // Precise normalization of European (1.520,00) or American (1,520.00) currency styles
            if (numStr.contains(",") && numStr.contains(".")) {
                val firstDot = numStr.indexOf(".")
                val firstComma = numStr.indexOf(",")
                if (firstDot < firstComma) {
                    // Example: 1.520,50 -> 1520.50
                    numStr = numStr.replace(".", "").replace(",", ".")
                } else {
                    // Example: 1,520.50 -> 1520.50
                    numStr = numStr.replace(",", "")
                }
            } else if (numStr.contains(",")) {
                // Standard European formatting: comma is decimal separator, dots are group separator.
                numStr = numStr.replace(",", ".")
            }

            val valDouble = numStr.toDouble()
            // Zero, such as "0,00", returns null, so a zero-amount line counts as having no
            // amount. The matched text never includes a sign, so the value here is never negative.
            if (valDouble <= 0.0) return null
            return if (isNegativeSign) -valDouble else valDouble
        } catch (e: Exception) {
            // Any failure in the conversion returns null instead of throwing.
            return null
        }
    }

    /**
     * Cleans a transaction beneficiary description / note from codes.
     */
    fun cleanTransactionNote(raw: String): String {
        // Each removal can leave gaps that the whitespace collapse below closes, so that collapse
        // must run after all of them. The long-reference removal is case-sensitive and only takes
        // whole words of 16 to 35 uppercase letters and digits.
        var note = raw
        note = note.replace(Regex("EREF:[^\\s;]+"), "") // German end-to-end entry ref
        note = note.replace(Regex("SVWZ\\+"), "") // German purpose marker
        // IGNORE_CASE lets both the label and the characters after it match in either case.
        note = note.replace(Regex("IBAN:\\s*[A-Z0-9]+", setOf(RegexOption.IGNORE_CASE)), "")
        note = note.replace(Regex("BIC:\\s*[A-Z0-9]+", setOf(RegexOption.IGNORE_CASE)), "")
        note = note.replace(Regex("MANDAT:[^\\s;]+", setOf(RegexOption.IGNORE_CASE)), "")
        note = note.replace(Regex("CRED:[^\\s;]+", setOf(RegexOption.IGNORE_CASE)), "")
        note = note.replace(Regex("NOTPROVIDED", setOf(RegexOption.IGNORE_CASE)), "")
        
        // Strip common Turkish Dekont labels
        note = note.replace(Regex("İşlem Tarihi:?", setOf(RegexOption.IGNORE_CASE)), "")
        note = note.replace(Regex("İşlem Tutarı:?", setOf(RegexOption.IGNORE_CASE)), "")
        // Runs after the "İşlem Tutarı" removal, so that label goes whole and this pattern takes
        // any remaining "Tutar" or "Tutar:".
        note = note.replace(Regex("Tutar:?", setOf(RegexOption.IGNORE_CASE)), "")
        note = note.replace(Regex("Açıklama:?", setOf(RegexOption.IGNORE_CASE)), "")

        // Remove long alphanumeric references (16 to 35 characters)
        note = note.replace(Regex("\\b[A-Z0-9]{16,35}\\b"), "")
        
        // Remove multiple spaces
        note = note.replace(Regex("\\s+"), " ").trim()

        // Limit character length
        if (note.length > 90) {
            // The cut keeps the first 90 characters, trims trailing space and appends "...", so a
            // note is at most 93 characters long.
            note = note.substring(0, 90).trim() + "..."
        }
        return note
    }

    /**
     * Guesses a category from keywords in the note.
     */
    fun guessCategory(note: String, type: String): String {
        // Keywords match as substrings of the lowercased note, not as whole words, and branches
        // are checked top to bottom, so "Gehalt Miete" becomes "💰 Maaş/Gehalt".
        val low = note.lowercase()
        // type matters only when no keyword matches: "income" gives "💰 Genel", any other value
        // gives "🏦 Banka / Ekstre".
        return when {
            low.contains("gehalt") || low.contains("lohn") || low.contains("maaş") || low.contains("salary") -> "💰 Maaş/Gehalt"
            low.contains("miete") || low.contains("kira") || low.contains("rent") -> "🏠 Kira/Miete"
            low.contains("rewe") || low.contains("edeka") || low.contains("aldi") || low.contains("lidl") || low.contains("kaufland") || low.contains("penny") || low.contains("market") || low.contains("supermarkt") || low.contains("migros") || low.contains("carrefour") || low.contains("bim") || low.contains("a101") || low.contains("şok") -> "🛒 Market"
            low.contains("strom") || low.contains("gas") || low.contains("vodafone") || low.contains("telekom") || low.contains("o2") || low.contains("gez") || low.contains("fatura") || low.contains("elektrik") || low.contains("su") || low.contains("doğalgaz") -> "⚡ Faturalar"
            low.contains("aral") || low.contains("shell") || low.contains("jet") || low.contains("total") || low.contains("tankstelle") || low.contains("benzin") || low.contains("opet") || low.contains("bp") -> "🚗 Ulaşım"
            low.contains("mcdonald") || low.contains("burger") || low.contains("pizza") || low.contains("restaurant") || low.contains("bäckerei") || low.contains("fırın") || low.contains("cafe") || low.contains("kafe") || low.contains("yemek") -> "🍽️ Restoran"
            else -> if (type == "income") "💰 Genel" else "🏦 Banka / Ekstre"
        }
    }

    /**
     * Builds the same (isoDate, displayDate) pair shape as findDateInString, from the device clock
     * in the default time zone.
     */
    private fun getTodayDatePair(): Pair<String, String> {
        val cal = java.util.Calendar.getInstance()
        val y = cal.get(java.util.Calendar.YEAR)
        // Calendar months count from zero, hence the + 1: March is 2 and becomes "03".
        val m = (cal.get(java.util.Calendar.MONTH) + 1).toString().padStart(2, '0')
        val d = cal.get(java.util.Calendar.DAY_OF_MONTH).toString().padStart(2, '0')
        return Pair("$y-$m-$d", "$d.$m.$y")
    }
}
