/*
 * Shows a modal help dialog with the app name, a localized welcome and a seven-item feature guide,
 * built from a fixed header, a scrolling middle area and a fixed close button. AppInfoDialog lays
 * out the frame and picks texts by the lang code, and InfoFeatureCard draws each icon, title and
 * description row. Short labels come from I18n.getString with lang, while the guide heading and
 * the feature texts are inline literals chosen by a when on "de", "en" or "fr", with every other
 * code falling back to Turkish. The only state is the remembered scroll position. Closing is left
 * to the caller: the dismiss request, the header icon and the bottom button all just call
 * onDismiss, and the dialog stays up until the caller stops composing it.
 */
package com.example.ui.components

import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.util.I18n

/**
 * App Information, Usage Guide & Welcoming Dialog
 */
@Composable
fun AppInfoDialog(
    lang: String,
    onDismiss: () -> Unit
) {
    // usePlatformDefaultWidth = false turns off the platform's default dialog width, so the
    // Surface's own width modifiers below decide how wide the dialog is.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Modifier order matters here: widthIn(max = 580.dp) caps the incoming max width first,
        // then fillMaxWidth(0.95f) takes 95% of that capped value. On a 400dp window that gives
        // 380dp, and on an 800dp window 580 × 0.95 ≈ 551dp. Height is 86% of what the window
        // allows. Because padding comes after the size modifiers and before the surface
        // background, the visible rounded panel is inset 6dp at the sides and 12dp at the top and
        // bottom.
        Surface(
            modifier = Modifier
                .widthIn(max = 580.dp)
                .fillMaxWidth(0.95f)
                .fillMaxHeight(0.86f)
                .padding(horizontal = 6.dp, vertical = 12.dp),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            // The column fills the Surface. The scroll area below takes weight(1f), so it gets
            // whatever height the header and the bottom button leave over, and only that middle
            // part scrolls.
            Column(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Dialog Header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left group of the header. SpaceBetween on the outer Row pushes the close
                    // icon to the far end.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("💰", fontSize = 22.sp)
                        Spacer(Modifier.width(8.dp))
                        Column {
                            // The app name is a fixed literal in every language, and only the
                            // subtitle below it goes through I18n.
                            Text("KASSENBUCH-26", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                            Text(I18n.getString("usageGuideTitle", lang), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                        }
                    }
                    // Same callback as the dismiss request and the bottom button, so every close
                    // path behaves the same.
                    IconButton(onClick = onDismiss, modifier = Modifier.size(40.dp)) {
                        Text("✕")
                    }
                }
                
                // The gaps and the faint 10%-alpha divider split the fixed header from the
                // scrolling content.
                Spacer(Modifier.height(6.dp))
                HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))
                Spacer(Modifier.height(8.dp))

                // Scrollable content list
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Card 1: App info card
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        // The first card shows only the app name, at 13sp bold, with default card
                        // colours and 2dp elevation.
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text("KASSENBUCH-26", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                    }

                    // Card 2: Welcome card
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f)
                        )
                    ) {
                        // The welcome card is tinted with primaryContainer at 35% alpha, so it
                        // stands apart from the surfaceVariant tint used by the feature cards.
                        Column(modifier = Modifier.padding(12.dp)) {
                            // The greeting and its subline are looked up in I18n by key, unlike
                            // the guide texts further down, which are inline per language.
                            Text(
                                I18n.getString("welcomeGreeting", lang),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.primary
                            )
                            // A 4dp gap inside the card. The 10dp spacing between cards comes from
                            // the scroll column's spacedBy.
                            Spacer(Modifier.height(4.dp))
                            // The 15sp line height on 11sp text leaves room between lines when the
                            // welcome paragraph wraps.
                            Text(
                                I18n.getString("welcomeSub", lang),
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                                lineHeight = 15.sp
                            )
                        }
                    }

                    // Section 3: Features list explanations
                    val featuresTitle = when (lang) {
                        "de" -> "📌 Anleitung & Funktionen"
                        "en" -> "📌 User Guide & Features"
                        "fr" -> "📌 Guide d'Utilisation & Fonctionnalités"
                        else -> "📌 Kullanım Rehberi ve Özellikler"
                    }
                    // The heading string is chosen in place instead of through I18n. An unmatched
                    // lang such as "tr" or an empty string takes the else branch and gets the
                    // Turkish heading.
                    Text(featuresTitle, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                    
                    // Features Details
                    when (lang) {
                        "de" -> {
                            // German branch. Every branch draws seven cards in the same icon order
                            // ➕ 📊 📅 🔄 📁 🔐 💾 with matching numbering, so adding or removing a
                            // feature means editing all four branches to keep the languages in
                            // line.
                            InfoFeatureCard("➕", "1. Einnahmen & Ausgaben erfassen", "Erfassen Sie Buchungen mit Betrag, Währung (₺, €, $, £, CHF), Kategorie, Datum und Notiz. Automatisch wiederkehrende Einträge (monatlich/wöchentlich) werden nahtlos unterstützt.")
                            InfoFeatureCard("📊", "2. Visuelle Diagramme & Auswertungen", "Detaillierte Kreis- und Balkendiagramme schlüsseln Ihre Ausgaben nach Kategorien auf. Behalten Sie jederzeit den perfekten Überblick über Ihr Monats- und Jahresbudget.")
                            InfoFeatureCard("📅", "3. Tages-, Wochen-, Monats- und Jahressaldo", "Wechseln Sie blitzschnell zwischen Tag, Woche, Monat und Jahr. Bei Monatsansicht wird stets der Saldo des aktuellen Monats berechnet und dargestellt.")
                            InfoFeatureCard("🔄", "4. Übertrag aus Vormonat (Carry-Over)", "Mit dem Übertragssystem wird der Restsaldo automatisch in Folgemonate übernommen. Sie können dieses Verhalten jederzeit in den Einstellungen ein- oder ausschalten.")
                            InfoFeatureCard("📁", "5. Multi-Konto-Verwaltung", "Über das Menü (☰) oben links können Sie beliebig viele Konten (z. B. Privat, Business, Verträge, Büro) erstellen, umbenennen und verwalten.")
                            InfoFeatureCard("🔐", "6. Optionaler PIN & Geheime Buchungen", "Schützen Sie Ihre App mit einem 4-stelligen PIN. Für sensible Einträge steht der diskrete 🔒 Geheim-Modus bereit.")
                            InfoFeatureCard("💾", "7. Offline-Datensicherheit & Backup", "Alle Daten werden 100% lokal auf Ihrem Gerät ohne Cloud-Zwang gespeichert. Vollständige Backups lassen sich als JSON-Datei exportieren und wiederherstellen.")
                        }
                        "en" -> {
                            // English branch, with the same seven features in the same order as
                            // the German one, in shorter wording.
                            InfoFeatureCard("➕", "1. Add Income & Expenses", "Quickly log entries with amount, currency (₺, €, $, £, CHF), category, date, and note. Supports recurring transactions automatically.")
                            InfoFeatureCard("📊", "2. Visual Analytics & Custom Categories", "Explore detailed breakdown charts for expenses and income by category, helping you stay in control of your budget.")
                            InfoFeatureCard("📅", "3. Day, Week, Month & Year Balances", "Toggle between periods with one tap. In Month view, the balance of the current month is accurately displayed.")
                            InfoFeatureCard("🔄", "4. Carry-Over Balance from Previous Month", "Remaining balance from the previous month automatically rolls over to the next month. Toggle on/off anytime in Settings.")
                            InfoFeatureCard("📁", "5. Multi-Account Management", "Create separate accounts like Private, Business, Contracts, or Office via the top-left menu (☰).")
                            InfoFeatureCard("🔐", "6. Optional PIN Protection & Hidden Entries", "Secure your app with a 4-digit PIN and keep sensitive transactions private with the 🔒 hidden entry mode.")
                            InfoFeatureCard("💾", "7. 100% Offline Privacy & Backup", "All records are stored securely on-device without cloud dependence. Export and restore backups in JSON format anytime.")
                        }
                        "fr" -> {
                            // French branch, same order and icons. The apostrophes sit inside
                            // ordinary double-quoted Kotlin strings and need no escaping.
                            InfoFeatureCard("➕", "1. Saisie des Revenus & Dépenses", "Ajoutez des transactions avec montant, devise (₺, €, $, £, CHF), catégorie, date et note. Transactions récurrentes prises en charge.")
                            InfoFeatureCard("📊", "2. Graphiques & Catégories Personnalisées", "Visualisez la répartition de vos dépenses avec des graphiques détaillés par catégorie et mois pour maîtriser votre budget.")
                            InfoFeatureCard("📅", "3. Soldes Jour, Semaine, Mois, Année", "Basculez instantanément entre jour, semaine, mois et année pour afficher les totaux exacts et le solde net.")
                            InfoFeatureCard("🔄", "4. Report du Mois Précédent (Carry-Over)", "Le solde net du mois précédent est automatiquement reporté sur le mois suivant. Activable ou désactivable dans les paramètres.")
                            InfoFeatureCard("📁", "5. Gestion Multi-Comptes", "Créez et gérez des comptes distincts (Privé, Business, Contrats, Bureau) via le menu latéral (☰).")
                            InfoFeatureCard("🔐", "6. Code PIN Optionnel & Entrées Secrètes", "Activez un code PIN à 4 chiffres pour sécuriser l'accès et masquez vos transactions sensibles avec le mode discret 🔒.")
                            InfoFeatureCard("💾", "7. Confidentialité Hors Ligne & Sauvegarde", "Vos données restent 100% locales et privées sur votre appareil. Exportez et restaurez vos sauvegardes JSON en un clic.")
                        }
                        else -> {
                            // Turkish fallback, used for any lang not matched above. A language
                            // added to I18n but not here would get localized header and button
                            // labels but Turkish guide cards. Unlike the other branches, this
                            // branch's PIN card shows 👁️/🙈 rather than 🔒.
                            InfoFeatureCard("➕", "1. Gelir & Gider Ekleme", "Ana sayfadaki 'Yeni Kayıt' butonu ile hızlıca gelir veya gider ekleyin. Tutar, para birimi (₺, €, $, £, CHF), kategori, tarih ve not seçebilirsiniz. Her ay veya hafta otomatik tekrarlayan işlemler oluşturabilirsiniz.")
                            InfoFeatureCard("📊", "2. Görsel Grafikler & Kategori Yönetimi", "Pasta ve çubuk grafiklerle harcamalarınızın kategorilere göre dağılımını inceleyin. Özel kategoriler oluşturup bütçenizi kontrol altında tutun.")
                            InfoFeatureCard("📅", "3. Günlük, Haftalık, Aylık ve Yıllık Bakiye", "Bakiye kartı üzerindeki 'Gün', 'Hafta', 'Ay', 'Yıl' butonlarına basarak o döneme ait net geliri, gideri ve bakiyeyi anında görüntüleyin. 'Ay' seçildiğinde cari ayın bakiyesi otomatik görünür.")
                            InfoFeatureCard("🔄", "4. Önceki Aydan Devreden Bakiye (Carry-Over)", "Gelişmiş devreden bakiye sistemi sayesinde önceki aydan kalan net bakiyeniz otomatik olarak yeni aya devreder. Ayarlar ekranından istediğiniz an bu özelliği açıp kapatabilirsiniz.")
                            InfoFeatureCard("📁", "5. Çoklu Hesap Yönetimi", "Sol üstteki menü (☰) simgesine basarak 'Privat', 'Business', 'Sözleşmelerim', 'Büro' gibi istediğiniz kadar ayrı hesap oluşturabilir ve hesaplar arasında hızlıca geçiş yapabilirsiniz.")
                            InfoFeatureCard("🔐", "6. İsteğe Bağlı Şifre Koruması (PIN) & Gizli Kayıtlar", "Uygulamayı açarken varsayılan olarak şifre istenmez. Dilerseniz Ayarlar ekranından 'Şifre Koruması'nı aktif hale getirip 4 haneli PIN belirleyebilirsiniz. Özel harcamalarınız için 👁️/🙈 gizli kayıt modu mevcuttur.")
                            InfoFeatureCard("💾", "7. Offline Veri Güvenliği & JSON Yedekleme", "Verileriniz hiçbir uzak sunucuya gönderilmez, tamamen telefonunuzda %100 offline çalışır. Ayarlar menüsünden tüm verilerinizi JSON formatında dışa aktarabilir veya yedekten geri yükleyebilirsiniz.")
                        }
                    }
                    // This sits after spacedBy's 10dp gap, so the last card ends 22dp above the
                    // bottom of the scrolled content.
                    Spacer(Modifier.height(12.dp))
                }

                // Dialog Bottom Action
                Spacer(Modifier.height(8.dp))
                // Full-width 48dp button outside the scroll area, so it stays visible however far
                // the list is scrolled. It calls the same onDismiss as the header icon.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    // The label joins a fixed ✕ glyph with the localized "close" text.
                    Text("✕ " + I18n.getString("close", lang), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

// Card element representing an individual feature details
@Composable
private fun InfoFeatureCard(icon: String, title: String, description: String) {
    // Each feature card is full width with a 10dp corner and surfaceVariant at 40% alpha, lighter
    // than the welcome card's primary tint.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
        )
    ) {
        // Top alignment keeps the icon level with the title line even when the description wraps
        // onto several lines.
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The icon is a plain emoji string drawn as 20sp text, not a vector icon, so its look
            // depends on the device's emoji font.
            Text(icon, fontSize = 20.sp)
            Spacer(Modifier.width(10.dp))
            // This Column has no weight, but as the last child of the Row it is measured with the
            // width left after the icon and the 10dp spacer, so long titles and descriptions wrap
            // rather than overflow.
            Column {
                Text(title, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.height(3.dp))
                // The description uses 80% alpha onSurface and the same 11sp/15sp sizing as the
                // welcome subline, so body text looks the same across all cards.
                Text(description, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f), lineHeight = 15.sp)
            }
        }
    }
}
