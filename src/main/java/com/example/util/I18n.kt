/*
 * Formats money amounts in one fixed German-style number format with a currency symbol, and looks
 * up interface texts and security questions by key and language code. formatMoney first resolves
 * the symbol through Currencies, then formats the number, then puts the symbol before or after it
 * depending on the code. I18n keeps no mutable state: its tables are fixed maps, and getString
 * turns a language code into a column index through languages before it picks the text. Neither
 * part fails on unknown input. An unknown currency shows its code, and an unknown key or language
 * gives back the key or the first column.
 */
package com.example.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Returns the amount with exactly two decimals, '.' as the thousands separator and ',' as the
 * decimal separator, joined to the symbol for currencyCode, which defaults to EUR. There is no
 * negative subpattern, so DecimalFormat puts its minus sign in front of the digits, and the symbol
 * stays outside the number either way.
 */
fun formatMoney(amount: Double, currencyCode: String = "EUR"): String {
    // The lookup ignores case, so "eur" resolves to "€". An unmatched code such as "JPY" comes
    // back exactly as passed and is then shown after the amount, e.g. "1,00 JPY".
    val symbol = Currencies.getSymbol(currencyCode)
    // A new DecimalFormat is built on every call, so callers never share formatter state.
    // "#,##0.00" groups by three and always prints two fraction digits: 1234567.891 gives
    // "1.234.567,89" and 0.5 gives "0,50". Rounding uses DecimalFormat's default HALF_EVEN, so
    // 0.125 gives "0,12" and 0.375 gives "0,38".
    val df = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.GERMANY).apply {
        // The separators are set explicitly on the symbols object, so the output keeps '.' and ','
        // whatever separators the locale data supplies.
        groupingSeparator = '.'
        decimalSeparator = ','
    })
    // At this point formatted holds only the number, e.g. "1.234,50"; the symbol is added below.
    val formatted = df.format(amount)
    // USD and GBP put the symbol in front, all others after the amount
    val upperCode = currencyCode.uppercase(Locale.ROOT)
    // The code is compared after upper-casing with Locale.ROOT, so "usd" and "USD" both go in
    // front and the device locale's casing rules cannot change the match. Traces: (1234.5, "USD")
    // gives "$ 1.234,50", (1234.5) gives "1.234,50 €", and (1234.5, "CHF") gives "1.234,50 CHF",
    // because that symbol is the same as its code. One space always separates the symbol from the
    // number.
    return if (upperCode == "USD" || upperCode == "GBP") {
        "$symbol $formatted"
    } else {
        "$formatted $symbol"
    }
}

/**
 * Labels in four languages: each entry lists its text as tr, de, en, fr. An unknown language
 * falls back to tr, an unknown key to the key itself.
 */
object I18n {
    /**
     * The position of a code here is the column index used in every strings entry, so its order
     * must stay in step with the lists below. The codes are matched exactly: "EN" or "es" gives
     * index -1.
     */
    private val languages = listOf("tr", "de", "en", "fr")

    /**
     * Each value must list its four texts in the same order as languages. A shorter list makes the
     * missing languages fall back to column 0, and an empty list would make getString throw. Keys
     * are matched exactly and are case-sensitive, so callers must use the spelling shown here.
     */
    private val strings: Map<String, List<String>> = mapOf(
        "appName" to listOf("Kassenbuch-26", "Kassenbuch-26", "Kassenbuch-26", "Kassenbuch-26"),
        "home" to listOf("Ana Sayfa", "Start", "Home", "Accueil"),
        "calendar" to listOf("Takvim", "Kalender", "Calendar", "Calendrier"),
        "add" to listOf("Ekle", "Hinzufügen", "Add", "Ajouter"),
        "charts" to listOf("Grafikler", "Diagramme", "Charts", "Graphiques"),
        "settings" to listOf("Ayarlar", "Einstellungen", "Settings", "Paramètres"),
        "close" to listOf("Kapat", "Schließen", "Close", "Fermer"),
        "save" to listOf("Kaydet", "Speichern", "Save", "Enregistrer"),
        "saved" to listOf("Kaydedildi", "Gespeichert", "Saved", "Enregistré"),
        "imported" to listOf("İçe aktarıldı", "Importiert", "Imported", "Importé"),
        "invalidFile" to listOf("Geçersiz dosya!", "Ungültige Datei!", "Invalid file!", "Fichier invalide !"),
        "pasteJsonPrompt" to listOf("Lütfen JSON metnini yapıştırın.", "Bitte JSON-Text einfügen.", "Please paste the JSON text.", "Veuillez coller le texte JSON."),
        "footerContact" to listOf("İletişim ve bilgi için dokunun", "Tippen für Kontakt und Info", "Tap for contact and info", "Touchez pour contact et infos"),
        "emailContact" to listOf("E-posta: support@example.com", "E-Mail: support@example.com", "Email: support@example.com", "E-mail : support@example.com"),
        "privacyPolicy" to listOf("Gizlilik", "Datenschutz", "Privacy", "Confidentialité"),
        "usageGuideTitle" to listOf("Kullanım Kılavuzu", "Bedienungsanleitung", "Usage Guide", "Guide d'utilisation"),
        "welcomeGreeting" to listOf("Hoş geldiniz! 👋", "Willkommen! 👋", "Welcome! 👋", "Bienvenue ! 👋"),
        "welcomeSub" to listOf("Gelir ve giderlerinizi çevrimdışı ve güvenle takip edin.", "Behalten Sie Einnahmen und Ausgaben offline und sicher im Blick.", "Track your income and expenses offline and safely.", "Suivez vos revenus et dépenses hors ligne, en toute sécurité."),
        "pinEnter" to listOf("PIN Girin", "PIN eingeben", "Enter PIN", "Saisir le PIN"),
        "pinEnterSub" to listOf("Devam etmek için 4 haneli PIN'inizi girin", "Geben Sie Ihre 4-stellige PIN ein", "Enter your 4-digit PIN to continue", "Saisissez votre PIN à 4 chiffres"),
        "pinCreate" to listOf("PIN Oluştur", "PIN erstellen", "Create PIN", "Créer un PIN"),
        "pinCreateSub" to listOf("4 haneli yeni bir PIN belirleyin", "Legen Sie eine neue 4-stellige PIN fest", "Choose a new 4-digit PIN", "Choisissez un nouveau PIN à 4 chiffres"),
        "confirmPin" to listOf("PIN'i Onayla", "PIN bestätigen", "Confirm PIN", "Confirmer le PIN"),
        "confirmPinSub" to listOf("PIN'i tekrar girin", "PIN erneut eingeben", "Enter the PIN again", "Saisissez à nouveau le PIN"),
        "newPin" to listOf("Yeni PIN", "Neue PIN", "New PIN", "Nouveau PIN"),
        "newPinSub" to listOf("Yeni 4 haneli PIN'inizi girin", "Neue 4-stellige PIN eingeben", "Enter your new 4-digit PIN", "Saisissez votre nouveau PIN à 4 chiffres"),
        "pinForgot" to listOf("PIN'i unuttum", "PIN vergessen", "Forgot PIN", "PIN oublié"),
        "pinReset" to listOf("PIN Sıfırla", "PIN zurücksetzen", "Reset PIN", "Réinitialiser le PIN"),
        "pinResetQ" to listOf("Güvenlik sorunuzu yanıtlayın:", "Beantworten Sie Ihre Sicherheitsfrage:", "Answer your security question:", "Répondez à votre question de sécurité :"),
        "wrongAnswer" to listOf("Yanlış cevap!", "Falsche Antwort!", "Wrong answer!", "Mauvaise réponse !"),
        "secTitle" to listOf("Güvenlik Sorusu", "Sicherheitsfrage", "Security Question", "Question de sécurité"),
        "secSub" to listOf("PIN'inizi unutursanız sıfırlamak için kullanılır", "Dient zum Zurücksetzen einer vergessenen PIN", "Used to reset a forgotten PIN", "Sert à réinitialiser un PIN oublié"),
        "secQL" to listOf("Bir soru seçin", "Frage wählen", "Choose a question", "Choisissez une question"),
        "secAL" to listOf("Cevabınız", "Ihre Antwort", "Your answer", "Votre réponse"),
        "secSave" to listOf("Kaydet ve devam et", "Speichern und weiter", "Save and continue", "Enregistrer et continuer"),
        "confirm" to listOf("Onayla", "Bestätigen", "Confirm", "Confirmer"),
        "usageGuide" to listOf("Kullanım kılavuzu", "Anleitung", "Usage guide", "Guide d'utilisation"),
        "day" to listOf("Gün", "Tag", "Day", "Jour"),
        "week" to listOf("Hafta", "Woche", "Week", "Semaine"),
        "month" to listOf("Ay", "Monat", "Month", "Mois"),
        "year" to listOf("Yıl", "Jahr", "Year", "Année"),
        "income" to listOf("Gelir", "Einnahmen", "Income", "Revenus"),
        "expense" to listOf("Gider", "Ausgaben", "Expense", "Dépenses"),
        "balance" to listOf("Bakiye", "Saldo", "Balance", "Solde"),
        "carryOver" to listOf("Devreden", "Übertrag", "Carried over", "Report"),
        "net" to listOf("Net", "Netto", "Net", "Net"),
        "projection" to listOf("Tahmin", "Prognose", "Projection", "Prévision"),
        "hiddenSetTitle" to listOf("Gizli kayıtlar için PIN belirleyin", "PIN für versteckte Einträge festlegen", "Set a PIN for hidden entries", "Définir un PIN pour les entrées masquées"),
        "hiddenEnterTitle" to listOf("Gizli kayıtlar için PIN girin", "PIN für versteckte Einträge eingeben", "Enter the PIN for hidden entries", "Saisir le PIN des entrées masquées"),
        "pinFourDigits" to listOf("PIN 4 rakamdan oluşmalı", "Die PIN muss 4 Ziffern haben", "The PIN must be 4 digits", "Le PIN doit comporter 4 chiffres"),
        "wrongPin" to listOf("Yanlış PIN!", "Falsche PIN!", "Wrong PIN!", "PIN incorrect !"),
        "accounts" to listOf("Hesaplar", "Konten", "Accounts", "Comptes"),
        "newTransaction" to listOf("Yeni İşlem", "Neue Buchung", "New Transaction", "Nouvelle opération"),
        "editTransaction" to listOf("İşlemi Düzenle", "Buchung bearbeiten", "Edit Transaction", "Modifier l'opération"),
        "amount" to listOf("Tutar", "Betrag", "Amount", "Montant"),
        "category" to listOf("Kategori", "Kategorie", "Category", "Catégorie"),
        "newCategory" to listOf("Yeni kategori", "Neue Kategorie", "New category", "Nouvelle catégorie"),
        "categoryName" to listOf("Kategori adı", "Kategoriename", "Category name", "Nom de la catégorie"),
        "date" to listOf("Tarih", "Datum", "Date", "Date"),
        "note" to listOf("Not", "Notiz", "Note", "Note"),
        "recurrence" to listOf("Tekrar", "Wiederholung", "Repeat", "Répétition"),
        "none" to listOf("Yok", "Keine", "None", "Aucune"),
        "weekly" to listOf("Haftalık", "Wöchentlich", "Weekly", "Hebdomadaire"),
        "monthly" to listOf("Aylık", "Monatlich", "Monthly", "Mensuelle"),
        "yearly" to listOf("Yıllık", "Jährlich", "Yearly", "Annuelle"),
        "hiddenEntry" to listOf("Gizli kayıt", "Versteckter Eintrag", "Hidden entry", "Entrée masquée"),
        "invalidAmount" to listOf("Geçerli bir tutar girin", "Bitte einen gültigen Betrag eingeben", "Enter a valid amount", "Saisissez un montant valide"),
        "nameRequired" to listOf("İsim gerekli", "Name erforderlich", "Name required", "Nom requis"),
        "delete" to listOf("Sil", "Löschen", "Delete", "Supprimer"),
        "preferences" to listOf("Tercihler", "Einstellungen", "Preferences", "Préférences"),
        "language" to listOf("Dil", "Sprache", "Language", "Langue"),
        "theme" to listOf("Tema", "Design", "Theme", "Thème"),
        "gold" to listOf("Altın", "Gold", "Gold", "Or"),
        "red" to listOf("Kırmızı", "Rot", "Red", "Rouge"),
        "blue" to listOf("Mavi", "Blau", "Blue", "Bleu"),
        "melon" to listOf("Kavun", "Melone", "Melon", "Melon"),
        "darkMode" to listOf("Karanlık mod", "Dunkelmodus", "Dark mode", "Mode sombre"),
        "defaultCurrency" to listOf("Varsayılan para birimi", "Standardwährung", "Default currency", "Devise par défaut"),
        "carryOverSetting" to listOf("Devreden bakiye", "Saldoübertrag", "Carry-over balance", "Report du solde"),
        "security" to listOf("Güvenlik", "Sicherheit", "Security", "Sécurité"),
        "pinProtection" to listOf("PIN koruması", "PIN-Schutz", "PIN protection", "Protection par PIN"),
        "changePin" to listOf("PIN değiştir", "PIN ändern", "Change PIN", "Changer le PIN"),
        "addAccount" to listOf("Hesap ekle", "Konto hinzufügen", "Add account", "Ajouter un compte"),
        "editAccount" to listOf("Hesabı düzenle", "Konto bearbeiten", "Edit account", "Modifier le compte"),
        "accountName" to listOf("Hesap adı", "Kontoname", "Account name", "Nom du compte"),
        "deleteAccountQ" to listOf("Hesap ve işlemleri silinsin mi?", "Konto und Buchungen löschen?", "Delete the account and its transactions?", "Supprimer le compte et ses opérations ?"),
        "categories" to listOf("Kategoriler", "Kategorien", "Categories", "Catégories"),
        "editCategory" to listOf("Kategoriyi düzenle", "Kategorie bearbeiten", "Edit category", "Modifier la catégorie"),
        "restoreDefaults" to listOf("Varsayılanları geri yükle", "Standard wiederherstellen", "Restore defaults", "Rétablir les valeurs par défaut"),
        "data" to listOf("Veriler", "Daten", "Data", "Données"),
        "exportJson" to listOf("JSON dışa aktar", "JSON exportieren", "Export JSON", "Exporter en JSON"),
        "exportFile" to listOf("Dosyaya aktar", "In Datei exportieren", "Export to file", "Exporter vers un fichier"),
        "importJson" to listOf("JSON içe aktar", "JSON importieren", "Import JSON", "Importer du JSON"),
        "importFile" to listOf("Dosyadan içe aktar", "Aus Datei importieren", "Import from file", "Importer depuis un fichier"),
        "import" to listOf("İçe aktar", "Importieren", "Import", "Importer"),
        "clearAll" to listOf("Tüm verileri sil", "Alle Daten löschen", "Clear all data", "Effacer toutes les données"),
        "clearAllQ" to listOf("Tüm veriler silinsin mi?", "Alle Daten löschen?", "Delete all data?", "Effacer toutes les données ?"),
        "noTransactions" to listOf("Bu gün için işlem yok", "Keine Buchungen an diesem Tag", "No transactions on this day", "Aucune opération ce jour-là"),
        "chartBAR" to listOf("Çubuk", "Balken", "Bars", "Barres"),
        "chartDONUT" to listOf("Halka", "Ring", "Donut", "Anneau"),
        "chartTIMELINE" to listOf("Zaman", "Verlauf", "Timeline", "Chronologie"),
        "chartLIST" to listOf("Liste", "Liste", "List", "Liste"),
        "noData" to listOf("Bu dönem için veri yok", "Keine Daten für diesen Zeitraum", "No data for this period", "Aucune donnée pour cette période"),
        "bankImport" to listOf("Hesap ekstresi", "Kontoauszug", "Bank statement", "Relevé bancaire"),
        "invoiceImport" to listOf("Fatura / fiş", "Rechnung / Beleg", "Invoice / receipt", "Facture / reçu"),
        "pasteText" to listOf("Metni yapıştırın", "Text einfügen", "Paste the text", "Collez le texte"),
        "openFile" to listOf("Dosya aç (.csv / .txt)", "Datei öffnen (.csv / .txt)", "Open file (.csv / .txt)", "Ouvrir un fichier (.csv / .txt)"),
        "analyze" to listOf("Analiz et", "Auswerten", "Analyze", "Analyser"),
        "nothingFound" to listOf("Hiçbir işlem bulunamadı", "Keine Buchungen gefunden", "No transactions found", "Aucune opération trouvée"),
        "importSelected" to listOf("Seçilenleri içe aktar", "Ausgewählte importieren", "Import selected", "Importer la sélection")
    )

    /**
     * Questions are grouped by language code, three per language, in the same order in every
     * language. Index 1, for example, is the birth-city question in each list, so an index picked
     * in one language still means the same question after the language changes. getString does not
     * read this map, so its fallbacks do not apply: reading it with an unknown code such as "es"
     * returns null.
     */
    val secQuestions: Map<String, List<String>> = mapOf(
        "tr" to listOf("İlk hayvanınızın adı?", "Doğduğunuz şehir?", "Annenizin kızlık soyadı?"),
        "de" to listOf("Name Ihres ersten Haustiers?", "Ihre Geburtsstadt?", "Mädchenname Ihrer Mutter?"),
        "en" to listOf("Name of your first pet?", "City you were born in?", "Your mother's maiden name?"),
        "fr" to listOf("Nom de votre premier animal ?", "Votre ville de naissance ?", "Nom de jeune fille de votre mère ?")
    )

    /**
     * Looks up the key's row, then picks that language's column. For example, ("save", "de") gives
     * index 1, which is "Speichern", and ("save", "fr") gives "Enregistrer".
     */
    fun getString(key: String, lang: String): String {
        // The key must match exactly, so "Save" finds no row and is returned unchanged as "Save".
        val texts = strings[key] ?: return key
        // indexOf returns -1 for a code not in languages, and getOrNull(-1) returns null, which
        // leads to column 0. For example, ("save", "es") gives "Kaydet". The same fallback covers
        // a row with fewer than four texts, but texts[0] throws if a row is empty.
        return texts.getOrNull(languages.indexOf(lang)) ?: texts[0]
    }
}
