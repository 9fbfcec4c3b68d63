/*
 * Settings values with their defaults, which AppPreferences also uses for any key not yet stored.
 */
package com.example.data.preferences

/**
 * Immutable, so a setting is changed by copy and then saved.
 */
data class AppSettingsData(
    val language: String = "tr",
    val theme: String = "gold",
    val isDarkMode: Boolean = true,
    val activeAccountId: String = "privat",
    val isPinEnabled: Boolean = false,
    val pin: String = "",
    val secQ: String = "",
    val secA: String = "",
    val welcomeCardDismissed: Boolean = false,
    val defaultCurrency: String = "EUR",
    val enableDevredenBakiye: Boolean = true,
    val isHiddenUnlocked: Boolean = false,
    val hiddenPin: String = ""
)
