/*
 * Stores the app settings as separate keys in one private SharedPreferences file. getSettings
 * rebuilds an AppSettingsData key by key and falls back to the data class defaults. saveSettings
 * writes every field back in one batched edit. Both methods must use the same key names, or a
 * saved value is never read back.
 */
package com.example.data.preferences

import android.content.Context

class AppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("kassenbuch_settings", Context.MODE_PRIVATE)

    fun getSettings(): AppSettingsData {
        // A default instance supplies each fallback; the elvis after getString also covers a key
        // stored as null.
        val d = AppSettingsData()
        return AppSettingsData(
            language = prefs.getString("language", d.language) ?: d.language,
            theme = prefs.getString("theme", d.theme) ?: d.theme,
            isDarkMode = prefs.getBoolean("isDarkMode", d.isDarkMode),
            activeAccountId = prefs.getString("activeAccountId", d.activeAccountId) ?: d.activeAccountId,
            isPinEnabled = prefs.getBoolean("isPinEnabled", d.isPinEnabled),
            pin = prefs.getString("pin", d.pin) ?: d.pin,
            secQ = prefs.getString("secQ", d.secQ) ?: d.secQ,
            secA = prefs.getString("secA", d.secA) ?: d.secA,
            welcomeCardDismissed = prefs.getBoolean("welcomeCardDismissed", d.welcomeCardDismissed),
            defaultCurrency = prefs.getString("defaultCurrency", d.defaultCurrency) ?: d.defaultCurrency,
            enableDevredenBakiye = prefs.getBoolean("enableDevredenBakiye", d.enableDevredenBakiye),
            isHiddenUnlocked = prefs.getBoolean("isHiddenUnlocked", d.isHiddenUnlocked),
            hiddenPin = prefs.getString("hiddenPin", d.hiddenPin) ?: d.hiddenPin
        )
    }

    fun saveSettings(settings: AppSettingsData) {
        // One edit for all keys, so the fields are committed together; apply updates the in-memory
        // values at once and writes to disk in the background, so a getSettings call straight
        // after already sees them.
        prefs.edit()
            .putString("language", settings.language)
            .putString("theme", settings.theme)
            .putBoolean("isDarkMode", settings.isDarkMode)
            .putString("activeAccountId", settings.activeAccountId)
            .putBoolean("isPinEnabled", settings.isPinEnabled)
            .putString("pin", settings.pin)
            .putString("secQ", settings.secQ)
            .putString("secA", settings.secA)
            .putBoolean("welcomeCardDismissed", settings.welcomeCardDismissed)
            .putString("defaultCurrency", settings.defaultCurrency)
            .putBoolean("enableDevredenBakiye", settings.enableDevredenBakiye)
            .putBoolean("isHiddenUnlocked", settings.isHiddenUnlocked)
            .putString("hiddenPin", settings.hiddenPin)
            .apply()
    }
}
