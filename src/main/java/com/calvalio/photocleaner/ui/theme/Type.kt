/*
 * Declares app text styling: a font family loaded from a bundled font resource, and a Material 3
 * Typography that overrides only bodyLarge, leaving every other style at library defaults.
 */
package com.calvalio.photocleaner.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.calvalio.photocleaner.R

// Define app-specific fonts
val deliusSwashCaps = FontFamily(Font(R.font.delius_swash_caps))

/**
 * bodyLarge uses the system default family, not the bundled font above.
 */
val Typography =
    Typography(
        bodyLarge =
            TextStyle(
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight.Normal,
                fontSize = 16.sp,
                lineHeight = 24.sp,
                letterSpacing = 0.5.sp,
            ),
    )
