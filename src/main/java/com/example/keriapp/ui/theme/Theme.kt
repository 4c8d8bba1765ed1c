/*
 * Wraps content in a Material 3 theme built from the palette and the app's Typography, and
 * recolours the system status bar to match. The palette constants become a Material colour scheme,
 * and a side effect applies its background colour to the hosting Activity's window after
 * composition.
 */
package com.example.keriapp.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Maps palette constants onto Material roles, so components pick up these colours from
 * MaterialTheme.colorScheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AccentOliveGreen,
    onPrimary = TextWhite,
    secondary = AccentNeonGreen,
    onSecondary = DarkOliveBackground,
    tertiary = StatusOrange,
    onTertiary = TextWhite,
    background = DarkOliveBackground,
    onBackground = TextWhite,
    surface = DarkOliveSurface,
    onSurface = TextWhite,
    surfaceVariant = DarkOliveSurfaceVariant,
    onSurfaceVariant = TextOffWhite
)

private val LightColorScheme = lightColorScheme(
    primary = AccentOliveGreen,
    onPrimary = TextWhite,
    secondary = AccentNeonGreen,
    onSecondary = DarkOliveBackground,
    tertiary = StatusOrange,
    onTertiary = TextWhite,
    background = DarkOliveBackground,
    onBackground = TextWhite,
    surface = DarkOliveSurface,
    onSurface = TextWhite,
    surfaceVariant = DarkOliveSurfaceVariant,
    onSurfaceVariant = TextOffWhite
)

@Composable
fun AkeriMatchTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The dark scheme is always used, regardless of the parameters.
    val colorScheme = DarkColorScheme

    val view = LocalView.current
    // Previews run in edit mode without a real Activity, so the window work is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window settings are reapplied
        // whenever the theme recomposes.
        SideEffect {
            // The cast assumes the view's context is the Activity itself and throws
            // ClassCastException for any other context.
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            // False requests light status bar icons, which stay readable on the dark background
            // colour.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
