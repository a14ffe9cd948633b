/*
 * Provides a text button, placed in a row, that flips a shared comparison mode between VERTICAL
 * and OVERLAY. The label names the mode a click will switch to. A click calls
 * toggleComparisonMode, which writes into the same MutableState the caller passes in, so
 * composables reading that state redraw with the new mode.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.calvalio.photocleaner.R

/**
 * 切换对比模式按钮组件
 */
@Composable
fun RowScope.PhotoComparisonModeButton(
    currentMode: MutableState<ComparisonMode>,
) {
    // The click logic lives in the helper below, so the mode can also be flipped without this
    // button.
    TextButton(
        onClick = { toggleComparisonMode(currentMode) },
        content = {
            // 用 Row 组合图标和文字，垂直居中对齐
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(4.dp), // 图标和文字间距4dp
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 图标（左侧）
                Icon(
                    painter = painterResource(id = R.drawable.baseline_tune_24),
                    contentDescription = "切换对比模式",
                    modifier = Modifier.size(18.dp)
                )
                // 文字内容
                Text(
                    text =
                        if (currentMode.value == ComparisonMode.VERTICAL) {
                            "重叠对比"
                        } else {
                            "上下对比"
                        }
                )
            }
        },
    )
}

/**
 * VERTICAL becomes OVERLAY, and any value other than VERTICAL becomes VERTICAL.
 */
internal fun toggleComparisonMode(currentMode: MutableState<ComparisonMode>) {
    // A single write to the state means readers such as the button label recompose once per click.
    currentMode.value =
        if (currentMode.value == ComparisonMode.VERTICAL) {
            ComparisonMode.OVERLAY
        } else {
            ComparisonMode.VERTICAL
        }
}
