/*
 * Draws a swap control that fills its parent and shows an icon above a small label. A click
 * exchanges which photo indices the top and bottom panes display. The swap writes straight into
 * the caller's two state holders, so every reader of those states sees the exchanged values.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.calvalio.photocleaner.R

/**
 * 交换两张照片按钮
 */
@Composable
internal fun SwapPhotosButton(
    topPhotoIndex: MutableIntState,
    bottomPhotoIndex: MutableIntState,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clickable {
                swapPhotoIndices(topPhotoIndex, bottomPhotoIndex)
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_swap),
            contentDescription = "交换照片",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer,
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(text = "交换", style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * 交换两张照片的索引
 */
internal fun swapPhotoIndices(
    topPhotoIndex: MutableIntState,
    bottomPhotoIndex: MutableIntState,
) {
    // Saving the old top value first keeps it from being overwritten. For example, top 0 and
    // bottom 1 become top 1 and bottom 0.
    val temp = topPhotoIndex.intValue
    topPhotoIndex.intValue = bottomPhotoIndex.intValue
    bottomPhotoIndex.intValue = temp
}
