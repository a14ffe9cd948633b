/*
 * Holds the cancel-scan label "取消扫描" as a RowScope content lambda, the form a Material 3 button
 * expects.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val cancelScanButtonLabel: @Composable RowScope.() -> Unit = {
    Text("取消扫描")
}
