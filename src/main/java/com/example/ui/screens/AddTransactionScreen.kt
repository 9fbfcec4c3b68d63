/*
 * Form for creating or editing one transaction, with dialogs for importing statement or invoice
 * text and for adding a category. All fields are local Compose state, seeded from
 * transactionToEdit or from defaults when it is null. Nothing reaches the ViewModel until Save,
 * Delete, a category action or an import is pressed. Save checks the amount and then either adds a
 * new entry or updates a copy of the edited one, and every path that writes an entry then calls
 * onBack. The import dialog works in two phases: text input first, then a checklist of parsed
 * rows.
 */
package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.db.TransactionEntity
import com.example.data.repository.CategoryItem
import com.example.ui.KassenbuchViewModel
import com.example.util.BankStatementParser
import com.example.util.Currencies
import com.example.util.I18n
import com.example.util.ParsedBankTransaction
import com.example.util.SmartExpenseExtractor
import com.example.util.formatMoney

/** Emoji offered when a category or an account is created or edited. */
internal val emojiChoices = listOf("🛒", "🍔", "🚗", "🏠", "💡", "🎁", "💊", "📚", "✈️", "💼", "🐶", "🎮", "💰", "📌")

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AddTransactionScreen(
    viewModel: KassenbuchViewModel,
    transactionToEdit: TransactionEntity?,
    onBack: () -> Unit
) {
    // Collected as state, so a settings change recomposes the screen, while fields already
    // remembered keep their values.
    val settings by viewModel.settings.collectAsState()
    val lang = settings.language

    // Keyed on the edited transaction, so opening another entry refills every field.
    var type by remember(transactionToEdit) { mutableStateOf(transactionToEdit?.type ?: "expense") }
    // An edited amount of 12.5 starts as the text "12.5".
    var amountText by remember(transactionToEdit) { mutableStateOf(transactionToEdit?.amount?.toString() ?: "") }
    // The default currency is read only when this state is first created for the current
    // transactionToEdit.
    var currency by remember(transactionToEdit) { mutableStateOf(transactionToEdit?.currency ?: settings.defaultCurrency) }
    var category by remember(transactionToEdit) { mutableStateOf(transactionToEdit?.category ?: "") }
    var date by remember(transactionToEdit) { mutableStateOf(transactionToEdit?.date ?: today()) }
    var note by remember(transactionToEdit) { mutableStateOf(transactionToEdit?.note ?: "") }
    // A stored empty recurrence is shown as none, so the none chip is selected for it.
    var recurrence by remember(transactionToEdit) { mutableStateOf(transactionToEdit?.recurrence?.ifEmpty { "none" } ?: "none") }
    var isHidden by remember(transactionToEdit) { mutableStateOf(transactionToEdit?.isHidden ?: false) }
    // Set only when Save finds an unusable amount; unlike the fields above, it is not keyed on
    // transactionToEdit.
    var amountError by remember { mutableStateOf("") }

    var showCategoryDialog by remember { mutableStateOf(false) }
    // A state object rather than a delegated var, so it can be handed to SelectedEmojiPick; it is
    // not reset when the dialog reopens, so the last chosen emoji stays selected.
    val selectedEmoji = remember { mutableStateOf(emojiChoices.first()) }
    var newCategoryName by remember { mutableStateOf("") }
    var categoryError by remember { mutableStateOf("") }

    // Statement or invoice import: the mode ("bank" or "invoice"), the text, the parsed rows
    var importMode by remember { mutableStateOf<String?>(null) }
    var importText by remember { mutableStateOf("") }
    var importMessage by remember { mutableStateOf("") }
    // A snapshot state list, so adding, clearing or replacing rows recomposes the dialog; whether
    // it is empty decides which dialog phase is shown.
    val importRows = remember { mutableStateListOf<ParsedBankTransaction>() }
    val context = LocalContext.current
    // Reads the whole chosen document as text into importText; a cancelled pick gives a null uri
    // and leaves the text as it was, and a stream that cannot be opened clears it.
    val openDocLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) importText = context.contentResolver.openInputStream(uri)?.use { it.bufferedReader().readText() } ?: ""
    }

    // remember(type) keeps one Flow per type, so switching between expense and income starts a new
    // collection and other recompositions don't; the list is empty until the first emission.
    val categories by remember(type) { viewModel.getCategories(type) }.collectAsState(initial = emptyList())
    // Only emoji and name are kept; these two identify a category for selection and deletion.
    val items = categories.map { CategoryItem(it.emoji, it.name) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = I18n.getString(if (transactionToEdit == null) "newTransaction" else "editTransaction", lang),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Import is offered only for new entries, since it inserts new rows rather than changing
        // the edited one.
        if (transactionToEdit == null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each button clears the text, message and rows of an earlier import before
                // opening the dialog in its mode; mode plus Import is the key for the button text
                // and the dialog title.
                listOf("bank" to "🏦 ", "invoice" to "🧾 ").forEach { (mode, icon) ->
                    OutlinedButton(onClick = {
                        importText = ""
                        importMessage = ""
                        importRows.clear()
                        importMode = mode
                    }) { Text(icon + I18n.getString(mode + "Import", lang), fontSize = 12.sp) }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Changing the type also switches the category list, but an already chosen category
            // string is kept.
            listOf("expense", "income").forEach { t ->
                FilterChip(
                    selected = type == t,
                    onClick = { type = t },
                    label = { Text(I18n.getString(t, lang), color = if (type == t) typeColor(t) else MaterialTheme.colorScheme.onSurface) }
                )
            }
        }
        OutlinedTextField(
            value = amountText,
            onValueChange = { amountText = it },
            label = { Text(I18n.getString("amount", lang)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        if (amountError.isNotEmpty()) {
            Text(amountError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only the currency code is stored; the chip shows the symbol.
            Currencies.list.forEach { c ->
                FilterChip(selected = currency == c.code, onClick = { currency = c.code }, label = { Text(c.symbol, fontSize = 12.sp) })
            }
        }

        Text(I18n.getString("category", lang), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // A tap chooses the category, a long press removes it.
        items.chunked(4).forEach { rowItems ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                // A category is stored as emoji, a space and the name, so 🛒 named Food becomes "🛒
                // Food", and a tile is highlighted by comparing that string.
                rowItems.forEach { item ->
                    val value = "${item.emoji} ${item.name}"
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (category == value) MaterialTheme.colorScheme.primary.copy(alpha = 0.25f) else MaterialTheme.colorScheme.surface)
                            .combinedClickable(
                                onClick = { category = value },
                                onLongClick = { viewModel.deleteCategory(type, item.emoji, item.name) }
                            )
                            .padding(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(item.emoji, fontSize = 20.sp)
                        Text(item.name, fontSize = 10.sp, maxLines = 1)
                    }
                }
                // Pads a short last row with empty weighted spacers so its tiles keep a quarter of
                // the width: six categories give rows of 4 and 2, and the second row gets 2
                // spacers.
                repeat(4 - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // Clears the name and error from an earlier attempt before showing the dialog.
        TextButton(onClick = {
            newCategoryName = ""
            categoryError = ""
            showCategoryDialog = true
        }) { Text("➕ " + I18n.getString("newCategory", lang)) }

        // The label names the expected yyyy-MM-dd form; the text is passed on as typed.
        OutlinedTextField(
            value = date,
            onValueChange = { date = it },
            label = { Text(I18n.getString("date", lang) + " (yyyy-MM-dd)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = note,
            onValueChange = { note = it },
            label = { Text(I18n.getString("note", lang)) },
            modifier = Modifier.fillMaxWidth()
        )
        Text(I18n.getString("recurrence", lang), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("none", "weekly", "monthly", "yearly").forEach { r ->
                FilterChip(selected = recurrence == r, onClick = { recurrence = r }, label = { Text(I18n.getString(r, lang), fontSize = 11.sp) })
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🔒 " + I18n.getString("hiddenEntry", lang), modifier = Modifier.weight(1f))
            Switch(checked = isHidden, onCheckedChange = { isHidden = it })
        }

        // Commas become dots before parsing, so "12,50" gives 12.5; text that does not parse, and
        // zero, show the error and keep the screen open, while any other number, negative
        // included, is saved.
        Button(
            onClick = {
                val amount = amountText.trim().replace(',', '.').toDoubleOrNull()
                if (amount == null || amount == 0.0) {
                    amountError = I18n.getString("invalidAmount", lang)
                } else {
                    if (transactionToEdit == null) {
                        viewModel.addTransaction(type, amount, currency, category, date, note, recurrence, isHidden)
                    } else {
                        // copy keeps the edited entry's id and accountId, so the update targets
                        // the same row.
                        viewModel.updateTransaction(
                            transactionToEdit.copy(
                                type = type, amount = amount, currency = currency, category = category,
                                date = date, note = note, recurrence = recurrence, isHidden = isHidden
                            )
                        )
                    }
                    // Leaves the screen right after handing the write to the ViewModel.
                    onBack()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        ) { Text(I18n.getString("save", lang)) }
        if (transactionToEdit != null) {
            // Shown only when editing; deletes by id and leaves the screen.
            OutlinedButton(
                onClick = {
                    viewModel.deleteTransaction(transactionToEdit.id)
                    onBack()
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) { Text("🗑️ " + I18n.getString("delete", lang), color = MaterialTheme.colorScheme.error) }
        }
    }

    // The dialog is shown while importMode is set; dismissing, Close and Import selected all set
    // it back to null.
    importMode?.let { mode ->
        AlertDialog(
            onDismissRequest = { importMode = null },
            title = { Text(I18n.getString(mode + "Import", lang)) },
            text = {
                Column(modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                    // Input phase, shown until an analysis finds at least one row.
                    if (importRows.isEmpty()) {
                        OutlinedTextField(
                            value = importText,
                            onValueChange = { importText = it },
                            label = { Text(I18n.getString("pasteText", lang)) },
                            modifier = Modifier.heightIn(min = 120.dp)
                        )
                        // Accepts any text MIME type; the file's content lands in importText
                        // through openDocLauncher.
                        TextButton(onClick = { openDocLauncher.launch(arrayOf("text/*")) }) { Text("📂 " + I18n.getString("openFile", lang)) }
                        if (importMessage.isNotEmpty()) {
                            Text(importMessage, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                        }
                    }
                    // Review phase: one row per parsed entry, each of which can be ticked.
                    importRows.forEachIndexed { i, row ->
                        Row(
                            modifier = Modifier.fillMaxWidth().toggleable(value = row.isSelected, onValueChange = { importRows[i] = row.copy(isSelected = it) }),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onCheckedChange is null, so the checkbox takes no clicks of its own
                            // and the toggleable row handles them; a toggle replaces the row with
                            // a copy, which the state list picks up.
                            Checkbox(checked = row.isSelected, onCheckedChange = null)
                            Column {
                                // Amounts are shown in the default currency, the same one the
                                // import writes.
                                Text("${row.displayDate} · ${formatMoney(row.amount, settings.defaultCurrency)} · ${I18n.getString(row.type, lang)}", color = typeColor(row.type), fontSize = 12.sp)
                                Text(row.category, fontSize = 12.sp)
                                Text(row.note, fontSize = 11.sp)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                if (importRows.isEmpty()) {
                    // Both parsers get the active account id; an empty result sets the
                    // nothing-found message and leaves the rows empty, so the input phase stays.
                    Button(onClick = {
                        val found = if (mode == "bank") {
                            BankStatementParser.parseCsvContent(importText, settings.activeAccountId)
                        } else {
                            // Invoice items are reviewed like statement rows, the provider joined to the note
                            SmartExpenseExtractor.extractExpenses(importText, settings.activeAccountId).map {
                                // Positional arguments, so their order here must follow
                                // ParsedBankTransaction's parameters.
                                ParsedBankTransaction(it.date, it.displayDate, it.amount, it.type, it.category, "${it.whatFor} - ${it.whereTo}", it.isSelected)
                            }
                        }
                        importMessage = if (found.isEmpty()) I18n.getString("nothingFound", lang) else ""
                        importRows.addAll(found)
                    }) { Text(I18n.getString("analyze", lang)) }
                } else {
                    // Closes the dialog first; with nothing ticked no row is written and the form
                    // stays open.
                    Button(onClick = {
                        val chosen = importRows.filter { it.isSelected }
                        importMode = null
                        if (chosen.isNotEmpty()) {
                            // Ids join one timestamp with the row index, so the third row of a
                            // batch with stamp S gets import_S_2, distinct within the batch.
                            val stamp = System.currentTimeMillis()
                            // Each row goes to the active account in the default currency, not
                            // recurring and not hidden.
                            viewModel.insertTransactions(chosen.mapIndexed { i, row ->
                                TransactionEntity(
                                    id = "import_${stamp}_$i",
                                    accountId = settings.activeAccountId,
                                    type = row.type,
                                    amount = row.amount,
                                    currency = settings.defaultCurrency,
                                    category = row.category,
                                    date = row.date,
                                    note = row.note,
                                    recurrence = "none",
                                    isHidden = false
                                )
                            })
                            onBack()
                        }
                    }) { Text(I18n.getString("importSelected", lang)) }
                }
            },
            dismissButton = { TextButton(onClick = { importMode = null }) { Text(I18n.getString("close", lang)) } }
        )
    }

    // New-category dialog; the category is added under the type currently selected on the form.
    if (showCategoryDialog) {
        AlertDialog(
            onDismissRequest = { showCategoryDialog = false },
            title = { Text(I18n.getString("newCategory", lang)) },
            text = {
                Column {
                    // SelectedEmojiPick is called for every emoji while composing, and the action
                    // it returns runs on a tap.
                    EmojiPicker(selectedEmoji.value) { em -> SelectedEmojiPick(em, selectedEmoji) }
                    OutlinedTextField(
                        value = newCategoryName,
                        onValueChange = { newCategoryName = it },
                        label = { Text(I18n.getString("categoryName", lang)) },
                        singleLine = true
                    )
                    if (categoryError.isNotEmpty()) {
                        Text(categoryError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (newCategoryName.isBlank()) {
                        // A blank or whitespace-only name keeps the dialog open with an error.
                        categoryError = I18n.getString("nameRequired", lang)
                    } else {
                        viewModel.addCategory(type, selectedEmoji.value, newCategoryName)
                        // Closes only after a non-blank name has been handed to addCategory.
                        showCategoryDialog = false
                    }
                }) { Text(I18n.getString("confirm", lang)) }
            },
            dismissButton = {
                TextButton(onClick = { showCategoryDialog = false }) { Text(I18n.getString("close", lang)) }
            }
        )
    }
}

/** The emoji choices in two rows, the chosen one highlighted; onPick gives each one's click. */
@Composable
internal fun EmojiPicker(selected: String, onPick: (String) -> () -> Unit) {
    // Seven per row, so the fourteen choices make two rows of seven.
    emojiChoices.chunked(7).forEach { rowEmoji ->
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            rowEmoji.forEach { em ->
                Text(
                    text = em,
                    fontSize = 20.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (selected == em) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f) else Color.Transparent)
                        .clickable(onClick = onPick(em))
                        .padding(4.dp)
                )
            }
        }
    }
}
