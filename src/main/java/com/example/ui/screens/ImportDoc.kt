/*
 * Reads a picked document as UTF-8 text and passes it to the view model's JSON import. It reports
 * through the settings screen's shared states: success shows a toast and closes the import modal,
 * and a rejected file sets importError.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.ui.KassenbuchViewModel
import com.example.util.I18n
import java.io.InputStream

suspend fun importDoc(context: Context, uri: Uri, viewModel: KassenbuchViewModel, lang: String, showImportModal: MutableState<Boolean>, importError: MutableState<String>) {
    try {
        // use closes the stream even when reading throws.
        val jsonStr = context.contentResolver.openInputStream(uri)?.use { inputStream: InputStream ->
            inputStream.bufferedReader(Charsets.UTF_8).readText()
        }
        // A stream that can't be opened, or an empty file, returns silently and leaves the modal
        // open with no error.
        if (jsonStr.isNullOrEmpty()) return

        // File contents are passed untrimmed, unlike pasted input.
        if (viewModel.importDataFromJson(jsonStr)) {
            android.widget.Toast.makeText(context, "\u2705 " + I18n.getString("imported", lang), android.widget.Toast.LENGTH_LONG).show()
            showImportModal.value = false
        } else {
            // Only the error is set; the modal flag stays as it was.
            importError.value = I18n.getString("invalidFile", lang)
        }
    } catch (e: Exception) {
        // Read or import exceptions become the error text, and the modal stays open.
        importError.value = "Hata: " + e.message
    }
}
