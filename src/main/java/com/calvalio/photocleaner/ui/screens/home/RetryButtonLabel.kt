/*
 * Holds the retry label "重试" as a RowScope lambda, the form a Material 3 button's content slot
 * expects.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text("重试")
}
