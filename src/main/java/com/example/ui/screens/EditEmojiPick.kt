/*
 * Emoji picker handler that stores one chosen emoji into the category dialog's edit state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Click handler that writes its fixed emoji into editEmoji when invoked.
 */
internal class EditEmojiPick(
    private val em: String,
    private val editEmoji: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        editEmoji.value = em
    }
}
