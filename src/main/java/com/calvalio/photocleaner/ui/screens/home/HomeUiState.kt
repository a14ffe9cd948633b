/*
 * Closed set of home screen states: before scanning, scanning with progress, results when
 * finished, or an error message.
 */
package com.calvalio.photocleaner.ui.screens.home

import com.calvalio.photocleaner.data.model.ScanResults

sealed class HomeUiState {
    object Initial : HomeUiState()
    object ReadyToScan : HomeUiState()
    data class Scanning(val progress: Float, val progressText: String) : HomeUiState()
    data class ScanComplete(val results: ScanResults) : HomeUiState()
    data class Error(val message: String) : HomeUiState()
}
