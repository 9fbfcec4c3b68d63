/*
 * Imports JSON pasted into the import modal, reading the text and writing the error and modal flag
 * through states owned by the settings screen.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.ui.KassenbuchViewModel
import com.example.util.I18n

suspend fun importJson(lang: String, viewModel: KassenbuchViewModel, context: Context, importJsonInput: MutableState<String>, importError: MutableState<String>, showImportModal: MutableState<Boolean>) {
    // Blank input shows a prompt, and importDataFromJson is never called.
    if (importJsonInput.value.isBlank()) {
        // The prompt shows under the modal's text field.
        importError.value = I18n.getString("pasteJsonPrompt", lang)
        return
    }

    // Surrounding whitespace is trimmed. On failure the modal stays open, so the error can be
    // seen.
    if (viewModel.importDataFromJson(importJsonInput.value.trim())) {
        // This success toast carries no check mark, unlike the file import's.
        android.widget.Toast.makeText(context, I18n.getString("imported", lang), android.widget.Toast.LENGTH_SHORT).show()
        showImportModal.value = false
    } else {
        importError.value = I18n.getString("invalidFile", lang)
    }
}
