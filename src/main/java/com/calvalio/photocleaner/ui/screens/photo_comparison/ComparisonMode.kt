package com.calvalio.photocleaner.ui.screens.photo_comparison

/** 上下对比 or 重叠对比 */
enum class ComparisonMode { VERTICAL, OVERLAY }

/** Where PhotoComparisonItem puts its info bar. */
enum class InfoPosition { TOP, BOTTOM }
