/*
 * Shows a group's date and the number of photos in that group as one line of text.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.calvalio.photocleaner.data.model.Photo

// 分组标题组件
@Composable
fun PhotoComparisonGroupHeader(
    groupDate: String,
    currentGroup: State<List<Photo>>,
) {
    // Reading value subscribes to the State, so the count follows list changes; a group of 3 ends
    // in "·3张".
    Text("$groupDate·${currentGroup.value.size}张")
}
