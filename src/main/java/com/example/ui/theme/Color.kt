/*
 * Defines fixed ARGB color constants grouped by accent family, each with dark and light background
 * and card variants, plus income and expense tints. KassenbuchTheme picks among the family colors
 * by theme name and dark mode.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Gold is the only family with a separate light-mode accent; red, melon and blue use one accent in
 * both modes.
 */
val GoldAccent       = Color(0xFFC9A15A)
val GoldAccentLight  = Color(0xFFA07616)
val GoldBgDark       = Color(0xFF0A0F1E)
val GoldCardDark     = Color(0xFF151D30)
val GoldBgLight      = Color(0xFFE8ECF1)
val GoldCardLight    = Color(0xFFFFFFFF)

val RedAccent        = Color(0xFFE53E3E)
val RedBgDark        = Color(0xFF1A0A0A)
val RedCardDark      = Color(0xFF2D1418)
val RedBgLight       = Color(0xFFF5EAEA)
val RedCardLight     = Color(0xFFFFFFFF)

val MelonAccent      = Color(0xFFF7A072)
val MelonBgDark      = Color(0xFF1A1A1A)
val MelonCardDark    = Color(0xFF282828)
val MelonBgLight     = Color(0xFFEFE8E0)
val MelonCardLight   = Color(0xFFFFFFFF)

val BlueAccent       = Color(0xFF3B82F6)
val BlueBgDark       = Color(0xFF080E1A)
val BlueCardDark     = Color(0xFF111C2E)
val BlueBgLight      = Color(0xFFE4ECF7)
val BlueCardLight    = Color(0xFFFFFFFF)

/**
 * Income and expense tints each have a base and a Light variant and are not placed into the
 * MaterialTheme color scheme.
 */
val IncomeGreen      = Color(0xFF22C55E)
val IncomeGreenLight = Color(0xFF16A34A)
val ExpenseRed       = Color(0xFFEF4444)
val ExpenseRedLight  = Color(0xFFDC2626)
