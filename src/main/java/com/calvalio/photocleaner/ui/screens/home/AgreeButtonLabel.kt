/*
 * Holds the agree label "同意" as a RowScope composable lambda, the shape of a Material 3 button's
 * content slot.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val agreeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("同意")
}
