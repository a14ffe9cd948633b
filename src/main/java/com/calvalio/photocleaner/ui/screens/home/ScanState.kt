/*
 * Holds one snapshot of the manager's scanning flag, progress, phase and results for
 * updateUiState.
 */
package com.calvalio.photocleaner.ui.screens.home

import com.calvalio.photocleaner.data.model.ScanResults
import com.calvalio.photocleaner.manager.ScanPhase

internal data class ScanState(
    val isScanning: Boolean,
    val progress: Float,
    val phase: ScanPhase,
    val results: ScanResults?
)
