/*
 * Builds a Material 3 color scheme from a theme name and a dark-mode flag, then wraps content in
 * MaterialTheme with it. KassenbuchTheme resolves accent, background and card colors from the
 * Color.kt constants, and MyApplicationTheme forwards to it with the gold theme fixed.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun KassenbuchTheme(
    themeName: String = "gold",
    isDarkMode: Boolean = true,
    content: @Composable () -> Unit
) {
    // Matching ignores case, and any unrecognized name falls back to gold: "Blue" gives
    // BlueAccent, while "purple" gives GoldAccent in dark mode.
    val accent = when(themeName.lowercase()) {
        "red" -> RedAccent
        "blue" -> BlueAccent
        "melon" -> MelonAccent
        else -> if(isDarkMode) GoldAccent else GoldAccentLight
    }

    val bgColor = when(themeName.lowercase()) {
        "red" -> if(isDarkMode) RedBgDark else RedBgLight
        "blue" -> if(isDarkMode) BlueBgDark else BlueBgLight
        "melon" -> if(isDarkMode) MelonBgDark else MelonBgLight
        else -> if(isDarkMode) GoldBgDark else GoldBgLight
    }

    val cardColor = when(themeName.lowercase()) {
        "red" -> if(isDarkMode) RedCardDark else RedCardLight
        "blue" -> if(isDarkMode) BlueCardDark else BlueCardLight
        "melon" -> if(isDarkMode) MelonCardDark else MelonCardLight
        else -> if(isDarkMode) GoldCardDark else GoldCardLight
    }

    // Text on surface and background uses one fixed tone per mode regardless of theme; slots not
    // passed here keep the Material defaults.
    val colorScheme = if (isDarkMode) {
        darkColorScheme(
            primary = accent,
            onPrimary = Color.Black,
            secondary = accent,
            surface = cardColor,
            onSurface = Color(0xFFE8E8E8),
            background = bgColor,
            onBackground = Color(0xFFE8E8E8)
        )
    } else {
        lightColorScheme(
            primary = accent,
            onPrimary = Color.White,
            secondary = accent,
            surface = cardColor,
            onSurface = Color(0xFF1A2035),
            background = bgColor,
            onBackground = Color(0xFF1A2035)
        )
    }
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // Only the dark-mode flag varies; the theme name is always gold.
    KassenbuchTheme(
        themeName = "gold",
        isDarkMode = darkTheme,
        content = content
    )
}
