/*
 * Builds the delete button label, showing the selected count when above zero and a generic label
 * otherwise.
 */
package com.calvalio.photocleaner.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 删除按钮文本构建器
 */
private class PhotoListBottomBarButtonLabel(
    private val selectedCount: Int
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val text = if (selectedCount > 0) "删除${selectedCount}张照片" else "删除选中照片"
        Text(text = text)
    }
}
