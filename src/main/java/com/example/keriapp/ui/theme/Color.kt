/*
 * Defines the app's palette as Compose colours (dark olive backgrounds and surfaces, green
 * accents, text shades, status colours), which the theme maps onto Material roles.
 */
package com.example.keriapp.ui.theme

import androidx.compose.ui.graphics.Color

val DarkOliveBackground = Color(0xFF1E2820)
val DarkOliveSurface = Color(0xFF263228)
val DarkOliveSurfaceVariant = Color(0xFF2E3D31)

val AccentNeonGreen = Color(0xFF8CEE66)
val AccentOliveGreen = Color(0xFF5A7A5D)
val AccentOliveGreenDark = Color(0xFF435A45)
val TextWhite = Color(0xFFFFFFFF)
val TextOffWhite = Color(0xFFE0E0E0)
val TextMuted = Color(0xFFA0AAB0)

val StatusOrange = Color(0xFFFFA726)
val StatusRed = Color(0xFFE53935)
