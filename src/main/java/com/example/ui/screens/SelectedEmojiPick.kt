/*
 * A no-argument callback that, when invoked, overwrites the shared selected-emoji state with its
 * captured emoji.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectedEmojiPick(
    private val em: String,
    private val selectedEmoji: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        selectedEmoji.value = em
    }
}
