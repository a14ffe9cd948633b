/*
 * Draws an icon-only back button that passes each click to the caller's onBackClick.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * 返回按钮组件
 */
@Composable
fun PhotoComparisonBackButton(
    onBackClick: () -> Unit,
) {
    // The icon has no content description, so screen readers get no label for this button.
    IconButton(
        onClick = onBackClick,
        content = { Icon(Icons.Filled.ArrowBack, contentDescription = null) },
    )
}
