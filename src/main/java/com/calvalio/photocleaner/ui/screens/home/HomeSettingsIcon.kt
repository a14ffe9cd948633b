package com.calvalio.photocleaner.ui.screens.home

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.res.DrawableIds

/**
 * Settings icon
 */
internal val homeSettingsIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = DrawableIds.ic_settings),
        contentDescription = "设置",
    )
}
