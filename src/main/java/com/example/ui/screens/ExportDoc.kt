/*
 * Writes the view model's JSON export into a document the user created, then confirms or reports
 * the outcome with a toast.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import com.example.ui.KassenbuchViewModel
import com.example.util.I18n
import java.io.OutputStream

suspend fun exportDoc(viewModel: KassenbuchViewModel, context: Context, uri: Uri, lang: String) {
    try {
        // The export runs before the stream is opened, so a failing export writes nothing to the
        // document.
        val jsonStr = viewModel.exportDataAsJson()
        // If openOutputStream returns null, nothing is written but the saved toast still shows.
        context.contentResolver.openOutputStream(uri)?.use { outputStream: OutputStream ->
            outputStream.write(jsonStr.toByteArray(Charsets.UTF_8))
        }
        // Show confirmation toast
        android.widget.Toast.makeText(context, "\u2705 " + I18n.getString("saved", lang), android.widget.Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        // Any failure, including the export itself, ends as a short toast instead of propagating.
        android.widget.Toast.makeText(context, "Hata: " + e.message, android.widget.Toast.LENGTH_SHORT).show()
    }
}
