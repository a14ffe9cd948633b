/*
 * Six fixed ARGB colors: the 80 tones feed the fallback dark scheme and the 40 tones the fallback
 * light scheme in Theme.kt.
 */
package com.calvalio.photocleaner.ui.theme

import androidx.compose.ui.graphics.Color

val Purple80 = androidx.compose.ui.graphics.Color(0xFFD0BCFF)
val PurpleGrey80 = androidx.compose.ui.graphics.Color(0xFFCCC2DC)
val Pink80 = androidx.compose.ui.graphics.Color(0xFFEFB8C8)

val Purple40 = androidx.compose.ui.graphics.Color(0xFF6650a4)
val PurpleGrey40 = androidx.compose.ui.graphics.Color(0xFF625b71)
val Pink40 = androidx.compose.ui.graphics.Color(0xFF7D5260)
