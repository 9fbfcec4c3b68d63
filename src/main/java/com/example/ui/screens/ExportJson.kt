/*
 * Fills the export modal with the view model's JSON and opens it; both states belong to the
 * settings screen.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.ui.KassenbuchViewModel

/**
 * The text is set before the flag, so the modal opens already filled.
 */
suspend fun exportJson(viewModel: KassenbuchViewModel, exportJsonText: MutableState<String>, showExportModal: MutableState<Boolean>) {
    exportJsonText.value = viewModel.exportDataAsJson()
    showExportModal.value = true
}
