/*
 * A no-argument callback whose every call writes its captured emoji into the shared account-emoji
 * state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectedAcctEmojiPick(
    private val em: String,
    private val selectedAcctEmoji: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        selectedAcctEmoji.value = em
    }
}
