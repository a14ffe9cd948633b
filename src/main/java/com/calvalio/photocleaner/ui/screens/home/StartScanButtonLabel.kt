/*
 * Holds the start-scan label "开始扫描" as a RowScope content lambda, usable directly inside a button.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val startScanButtonLabel: @Composable RowScope.() -> Unit = {
    Text("开始扫描")
}
