/*
 * Holds the disagree label "不同意" as a RowScope content lambda, usable directly as a button's
 * content.
 */
package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val disagreeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("不同意")
}
