package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.calvalio.photocleaner.ui.theme.deliusSwashCaps

/**
 * Duster (Delius Swash Caps, 24sp)
 */
internal val homeTitleText: @Composable () -> Unit = {
    Text(
        text = "Duster",
        fontSize = 24.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = deliusSwashCaps,
    )
}
