/*
 * Presents every setting in one scrolling column (preferences, security, accounts, categories and
 * data backup), with each change going straight to a view model call. Editing uses nullable
 * states: setting editingAccount, deletingAccount or editingCategory to an entity opens its
 * dialog, and setting it to null closes it. Backup and restore share MutableState holders with
 * exportJson, importJson and importDoc, which update them from coroutines. File pickers come from
 * activity result launchers whose callbacks start those functions. Dialogs are declared after the
 * column, so each appears over the page whenever its state is set.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.db.AccountEntity
import com.example.data.db.CategoryEntity
import com.example.ui.KassenbuchViewModel
import com.example.ui.components.AppInfoDialog
import com.example.util.Currencies
import com.example.util.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    viewModel: KassenbuchViewModel,
    onBack: () -> Unit
) {
    // Settings drive lang and every selected chip, so choices made here show up on the next
    // emission.
    val settings by viewModel.settings.collectAsState()
    val accounts by viewModel.accounts.collectAsState()
    val lang = settings.language
    val context = LocalContext.current
    // Tied to this screen's composition; its coroutines are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()

    var showGuide by remember { mutableStateOf(false) }

    // Accounts: the one being edited (null when none), its new name, and the delete confirmation
    var showAddAccount by remember { mutableStateOf(false) }
    // Kept as a state object so the picker's handler can write it. It is not reset when the dialog
    // reopens, so the last emoji picked stays selected.
    val selectedAcctEmoji = remember { mutableStateOf(emojiChoices.first()) }
    var newAccountName by remember { mutableStateOf("") }
    var accountError by remember { mutableStateOf("") }
    var editingAccount by remember { mutableStateOf<AccountEntity?>(null) }
    var renameInput by remember { mutableStateOf("") }
    // Set from the edit dialog's delete button; deletion waits for a second confirmation.
    var deletingAccount by remember { mutableStateOf<AccountEntity?>(null) }

    // Categories of the chosen type, and the one being edited
    var catType by remember { mutableStateOf("expense") }
    // Keyed on catType, so switching type builds a new flow from getCategories, and the list
    // starts empty until that flow emits.
    val categories by remember(catType) { viewModel.getCategories(catType) }.collectAsState(initial = emptyList())
    var editingCategory by remember { mutableStateOf<CategoryEntity?>(null) }
    // A holder rather than a delegated var, because EditEmojiPick receives the state object itself
    // and writes into it.
    val editEmoji = remember { mutableStateOf("") }
    var editName by remember { mutableStateOf("") }

    // Backup and restore: exportJson, importJson and importDoc write these states
    val exportJsonText = remember { mutableStateOf("") }
    val showExportModal = remember { mutableStateOf(false) }
    val showImportModal = remember { mutableStateOf(false) }
    val importJsonInput = remember { mutableStateOf("") }
    val importError = remember { mutableStateOf("") }
    var showClearConfirm by remember { mutableStateOf(false) }

    // exportDoc and importDoc show toasts, which need the main thread whatever the scope carries
    val exportDocLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch(Dispatchers.Main) { exportDoc(viewModel, context, uri, lang) }
    }
    // Both picker callbacks receive null when the user backs out, and then nothing runs.
    val importDocLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch(Dispatchers.Main) { importDoc(context, uri, viewModel, lang, showImportModal, importError) }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("←", fontSize = 20.sp) }
            Text("⚙️ " + I18n.getString("settings", lang), color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        SectionTitle(I18n.getString("preferences", lang))
        Text(I18n.getString("language", lang), fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The code also feeds lang for every label, so one tap relabels the whole screen once
            // settings emit.
            listOf("tr", "de", "en", "fr").forEach { l ->
                FilterChip(selected = lang == l, onClick = { viewModel.setLanguage(l) }, label = { Text(l.uppercase()) })
            }
        }
        Text(I18n.getString("theme", lang), fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("gold", "red", "blue", "melon").forEach { t ->
                FilterChip(selected = settings.theme == t, onClick = { viewModel.setTheme(t) }, label = { Text(I18n.getString(t, lang), fontSize = 12.sp) })
            }
        }
        // The dark-mode and carry-over switches ignore the new value and just flip their setting.
        SettingSwitch("🌙 " + I18n.getString("darkMode", lang), settings.isDarkMode) { viewModel.toggleDarkMode() }
        Text(I18n.getString("defaultCurrency", lang), fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per entry of Currencies.list, matched on its code.
            Currencies.list.forEach { c ->
                FilterChip(selected = settings.defaultCurrency == c.code, onClick = { viewModel.setDefaultCurrency(c.code) }, label = { Text(c.code, fontSize = 12.sp) })
            }
        }
        SettingSwitch("↪️ " + I18n.getString("carryOverSetting", lang), settings.enableDevredenBakiye) { viewModel.toggleDevredenBakiye() }

        SectionTitle(I18n.getString("security", lang))
        // PIN protection receives the switch's requested value.
        SettingSwitch("🔐 " + I18n.getString("pinProtection", lang), settings.isPinEnabled) { viewModel.togglePinProtection(it) }
        // Changing the PIN is offered whenever a PIN is stored, even while protection is off.
        if (settings.pin.isNotEmpty()) {
            OutlinedButton(onClick = { viewModel.startChangePin() }) { Text("🔑 " + I18n.getString("changePin", lang)) }
        }

        SectionTitle(I18n.getString("accounts", lang))
        // Tapping an account copies its name into the rename field before opening the edit dialog,
        // so the field starts filled.
        accounts.forEach { account ->
            EditRow(account.name) {
                renameInput = account.name
                editingAccount = account
            }
        }
        // Clears the name and error from the last attempt before the add dialog opens.
        OutlinedButton(onClick = {
            newAccountName = ""
            accountError = ""
            showAddAccount = true
        }) { Text("➕ " + I18n.getString("addAccount", lang)) }

        SectionTitle(I18n.getString("categories", lang))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("expense", "income").forEach { t ->
                FilterChip(selected = catType == t, onClick = { catType = t }, label = { Text(I18n.getString(t, lang)) })
            }
        }
        // The edit dialog starts with the category's current emoji and name, and the entity is
        // kept for the copy made on save.
        categories.forEach { category ->
            EditRow("${category.emoji} ${category.name}") {
                editEmoji.value = category.emoji
                editName = category.name
                editingCategory = category
            }
        }
        // Restores only the defaults of the type currently shown.
        OutlinedButton(onClick = { viewModel.restoreDefaultCategories(catType) }) { Text("♻️ " + I18n.getString("restoreDefaults", lang)) }

        SectionTitle(I18n.getString("data", lang))
        // Runs in this screen's scope; the modal opens once exportJson has set the text.
        OutlinedButton(onClick = { scope.launch { exportJson(viewModel, exportJsonText, showExportModal) } }) {
            Text("📤 " + I18n.getString("exportJson", lang))
        }
        // The suggested name carries today(), in the form kassenbuch_yyyy-MM-dd.json, and the user
        // may change it in the picker.
        OutlinedButton(onClick = { exportDocLauncher.launch("kassenbuch_${today()}.json") }) {
            Text("💾 " + I18n.getString("exportFile", lang))
        }
        // Opening the paste modal clears the earlier input and any error.
        OutlinedButton(onClick = {
            importJsonInput.value = ""
            importError.value = ""
            showImportModal.value = true
        }) { Text("📥 " + I18n.getString("importJson", lang)) }
        // Clears an earlier error first, so the inline message below reflects only this file; both
        // JSON and plain-text documents can be picked.
        OutlinedButton(onClick = {
            importError.value = ""
            importDocLauncher.launch(arrayOf("application/json", "text/plain"))
        }) { Text("📂 " + I18n.getString("importFile", lang)) }
        // A failed file import has no modal to show its error in
        if (importError.value.isNotEmpty() && !showImportModal.value) {
            Text(importError.value, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
        }
        // Only opens a confirmation; clearAllData runs from that dialog.
        Button(onClick = { showClearConfirm = true }) { Text("🗑️ " + I18n.getString("clearAll", lang)) }

        HorizontalDivider()
        TextButton(onClick = { showGuide = true }) { Text("📖 " + I18n.getString("usageGuide", lang)) }
    }

    if (showGuide) {
        AppInfoDialog(lang = lang, onDismiss = { showGuide = false })
    }

    if (showAddAccount) {
        AlertDialog(
            onDismissRequest = { showAddAccount = false },
            title = { Text(I18n.getString("addAccount", lang)) },
            text = {
                Column {
                    // For each emoji the picker receives a SelectedAcctEmojiPick built around that
                    // emoji and the selectedAcctEmoji state.
                    EmojiPicker(selectedAcctEmoji.value) { em -> SelectedAcctEmojiPick(em, selectedAcctEmoji) }
                    OutlinedTextField(
                        value = newAccountName,
                        onValueChange = { newAccountName = it },
                        label = { Text(I18n.getString("accountName", lang)) },
                        singleLine = true
                    )
                    if (accountError.isNotEmpty()) {
                        Text(accountError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (newAccountName.isBlank()) {
                        // A blank name keeps the dialog open with this message. Example: "
                        // savings " is accepted and stored upper-cased and trimmed as "SAVINGS"
                        // after the emoji.
                        accountError = I18n.getString("nameRequired", lang)
                    } else {
                        // Stored like the default accounts: emoji, space, upper-case name
                        viewModel.addAccount("${selectedAcctEmoji.value} ${newAccountName.trim().uppercase()}")
                        showAddAccount = false
                    }
                }) { Text(I18n.getString("confirm", lang)) }
            },
            dismissButton = { TextButton(onClick = { showAddAccount = false }) { Text(I18n.getString("close", lang)) } }
        )
    }

    // Delete here deletes nothing: it hands the account to deletingAccount and closes this dialog,
    // so the confirmation opens in its place.
    editingAccount?.let { account ->
        AlertDialog(
            onDismissRequest = { editingAccount = null },
            title = { Text(I18n.getString("editAccount", lang)) },
            text = {
                OutlinedTextField(
                    value = renameInput,
                    onValueChange = { renameInput = it },
                    label = { Text(I18n.getString("accountName", lang)) },
                    singleLine = true
                )
            },
            confirmButton = {
                Button(onClick = {
                    if (renameInput.isNotBlank()) {
                        // Saved only trimmed, without the emoji prefix or upper-casing that adding
                        // applies; a blank input leaves the dialog open with no message.
                        viewModel.renameAccount(account.id, renameInput.trim())
                        editingAccount = null
                    }
                }) { Text(I18n.getString("save", lang)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    deletingAccount = account
                    editingAccount = null
                }) { Text("🗑️ " + I18n.getString("delete", lang), color = MaterialTheme.colorScheme.error) }
            }
        )
    }

    // Confirming deletes by id; closing or dismissing only clears deletingAccount.
    deletingAccount?.let { account ->
        AlertDialog(
            onDismissRequest = { deletingAccount = null },
            title = { Text(I18n.getString("deleteAccountQ", lang)) },
            text = { Text(account.name) },
            confirmButton = {
                Button(onClick = {
                    viewModel.deleteAccount(account.id)
                    deletingAccount = null
                }) { Text(I18n.getString("confirm", lang)) }
            },
            dismissButton = { TextButton(onClick = { deletingAccount = null }) { Text(I18n.getString("close", lang)) } }
        )
    }

    // Unlike accounts, delete removes the category by id at once, with no confirmation step.
    editingCategory?.let { category ->
        AlertDialog(
            onDismissRequest = { editingCategory = null },
            title = { Text(I18n.getString("editCategory", lang)) },
            text = {
                Column {
                    // EditEmojiPick writes the tapped emoji into editEmoji, which this dialog
                    // reads back as the selection.
                    EmojiPicker(editEmoji.value) { em -> EditEmojiPick(em, editEmoji) }
                    OutlinedTextField(
                        value = editName,
                        onValueChange = { editName = it },
                        label = { Text(I18n.getString("categoryName", lang)) },
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (editName.isNotBlank()) {
                        // copy keeps the id and all other fields and replaces only emoji and
                        // trimmed name; a blank name does nothing.
                        viewModel.updateCategory(category.copy(emoji = editEmoji.value, name = editName.trim()))
                        editingCategory = null
                    }
                }) { Text(I18n.getString("save", lang)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    viewModel.deleteCategoryById(category.id)
                    editingCategory = null
                }) { Text("🗑️ " + I18n.getString("delete", lang), color = MaterialTheme.colorScheme.error) }
            }
        )
    }

    if (showExportModal.value) {
        // The text sits in a SelectionContainer capped at 400 dp and scrollable, so long exports
        // can be selected and copied.
        AlertDialog(
            onDismissRequest = { showExportModal.value = false },
            title = { Text(I18n.getString("exportJson", lang)) },
            text = {
                SelectionContainer(modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                    Text(exportJsonText.value, fontSize = 11.sp)
                }
            },
            confirmButton = { Button(onClick = { showExportModal.value = false }) { Text(I18n.getString("close", lang)) } }
        )
    }

    if (showImportModal.value) {
        // Import runs on the main thread because importJson shows a toast; the modal closes only
        // when the import succeeds.
        AlertDialog(
            onDismissRequest = { showImportModal.value = false },
            title = { Text(I18n.getString("importJson", lang)) },
            text = {
                Column {
                    // Not single-line, so pasted JSON keeps its line breaks.
                    OutlinedTextField(
                        value = importJsonInput.value,
                        onValueChange = { importJsonInput.value = it },
                        label = { Text("JSON") },
                        modifier = Modifier.heightIn(min = 120.dp, max = 300.dp)
                    )
                    if (importError.value.isNotEmpty()) {
                        Text(importError.value, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch(Dispatchers.Main) { importJson(lang, viewModel, context, importJsonInput, importError, showImportModal) }
                }) { Text(I18n.getString("import", lang)) }
            },
            dismissButton = { TextButton(onClick = { showImportModal.value = false }) { Text(I18n.getString("close", lang)) } }
        )
    }

    if (showClearConfirm) {
        // Confirm calls clearAllData and closes; this screen offers no undo.
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            title = { Text(I18n.getString("clearAllQ", lang)) },
            confirmButton = {
                Button(onClick = {
                    viewModel.clearAllData()
                    showClearConfirm = false
                }) { Text(I18n.getString("confirm", lang)) }
            },
            dismissButton = { TextButton(onClick = { showClearConfirm = false }) { Text(I18n.getString("close", lang)) } }
        )
    }
}

/**
 * Top padding separates each group from the one above.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(title, modifier = Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/** A label with a switch; the whole row toggles. */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Switch has no handler of its own, so taps anywhere in the row, the switch included, go
    // through toggleable, which passes the negated value to onChange.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 14.sp)
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** A list entry that opens its edit dialog. */
@Composable
private fun EditRow(label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the tap target.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 14.sp)
        Text("✏️", fontSize = 14.sp)
    }
}
