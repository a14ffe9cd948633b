/*
 * Turns the scan state of a PhotoScanManager into the home screen's state. In init, the manager's
 * scanning flag, progress, phase and results are combined into a ScanState, and each emission is
 * passed to updateUiState, which picks a HomeUiState. A scan starts in two steps: startScan raises
 * needPermission, and the UI must answer with onPermissionGranted, which starts a full or
 * incremental scan in a single job. cancelScan resets the manager's fields directly, and
 * setAllowAutoComplete controls whether ready initial results move the screen to ScanComplete.
 */
package com.calvalio.photocleaner.ui.screens.home

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvalio.photocleaner.manager.PhotoScanManager
import com.calvalio.photocleaner.manager.ScanPhase
import com.calvalio.photocleaner.service.PhotoScanService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(
    private val photoScanManager: PhotoScanManager
) : ViewModel() {
    /**
     * Written by the flow collector, the scan job and cancelScan, so whichever writes last decides
     * what is shown.
     */
    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Initial)
    val uiState = _uiState.asStateFlow()
    /**
     * Eagerly shared, so it follows isBusy for the ViewModel's whole lifetime even with no
     * collector, and reads false until the first emission.
     */
    val isSimilarGroupsCalculating: StateFlow<Boolean> =
        photoScanManager.isBusy
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * Keeps the running scan so a second start can be ignored and cancelScan and onCleared can
     * stop it.
     */
    private var scanJob: Job? = null
    private var isFirstLaunch = true
    private val _needPermission = MutableStateFlow(false)
    val needPermission = _needPermission.asStateFlow()
    /**
     * When false, ready initial results leave the current state unchanged instead of switching to
     * ScanComplete.
     */
    private var allowAutoComplete = true

    init {
        viewModelScope.launch {
            // combine first emits once all four flows have a value, then again on every change of
            // any of them.
            combine(
                photoScanManager.isScanning,
                photoScanManager.scanProgress,
                photoScanManager.scanPhase,
                photoScanManager.scanResults
            ) { isScanning, progress, phase, results ->
                ScanState(isScanning, progress, phase, results)
            }.collect { state ->
                updateUiState(state)
            }
        }

        checkAndTriggerAutoScan()
    }

    private fun checkAndTriggerAutoScan() {
        viewModelScope.launch {
            if (!isFirstLaunch) {
                return@launch
            }

            // If a scan has completed before, the state stays Initial so the home page shows;
            // otherwise the scan screen is shown.
            val isScanComplete = photoScanManager.isScanComplete()

            if (isScanComplete) {
                // 如果已有扫描结果，保持 Initial 状态让主页显示
                isFirstLaunch = false
            } else {
                // 如果没有扫描结果，显示扫描界面
                _uiState.value = HomeUiState.ReadyToScan
                isFirstLaunch = false
            }
        }
    }

    private fun startScanInternal() {
        // Repeated permission grants while a scan runs do not start parallel scans.
        if (scanJob?.isActive == true) {
            return
        }

        scanJob = viewModelScope.launch {
            try {
                _uiState.value = HomeUiState.Initial
                // A full scan runs when no scan has completed yet; otherwise an incremental one
                // runs.
                val results = if (!photoScanManager.isScanComplete()) {
                    photoScanManager.startFullScan()
                } else {
                    photoScanManager.startIncrementalScan()
                }
                _uiState.value = HomeUiState.ScanComplete(results)
            } catch (e: Exception) {
                // Rethrown so that a cancel from cancelScan or onCleared ends the job instead of
                // showing an error.
                if (e is CancellationException) throw e
                _uiState.value = HomeUiState.Error("扫描失败: ${e.message}")
            }
        }
    }

    /**
     * Only asks for permission; the scan begins when onPermissionGranted is called with true.
     */
    fun startScan() {
        _needPermission.value = true
    }

    fun onPermissionGranted(granted: Boolean) {
        _needPermission.value = false
        if (granted) {
            startScanInternal()
        } else {
            _uiState.value = HomeUiState.ReadyToScan // Go back to a safe state
        }
    }

    /**
     * Branches are tested in order and the first match wins; if none match, for example while
     * scanning in another phase, the state stays as it is.
     */
    internal fun updateUiState(state: ScanState) {
        when {
            // 如果有初步结果，始终显示（即使还在扫描中）
            state.results?.isInitialResultsReady == true -> {
                // Initial results take priority even while scanning goes on; with auto-complete
                // off, no later branch is tried.
                if (allowAutoComplete) {
                    _uiState.value = HomeUiState.ScanComplete(state.results)
                }
            }
            // 如果正在进行初始状态检查，保持显示启动页
            state.phase == ScanPhase.CHECKING_STATUS &&
                    (state.results == null || !state.results.isInitialResultsReady) -> {
                _uiState.value = HomeUiState.Initial
            }
            // 如果正在扫描但还没有初步结果，显示扫描进度
            state.isScanning && state.phase == ScanPhase.PROCESSING_PHOTOS -> {
                // The first count is progress times processedCount. For example, progress 0.25
                // with processedCount 400 gives 100/400, followed by a line asking the user to
                // keep the app alive.
                val progressText = buildString {
                    append("已扫描")
                    append("${(state.progress * photoScanManager.processedCount.value.toFloat()).toInt()}/")
                    append("${photoScanManager.processedCount.value}")
                    append("张照片")
                    appendLine()
                    append("您可以稍后回来，但请不要杀死应用")
                }
                _uiState.value = HomeUiState.Scanning(state.progress, progressText)
            }
            // 如果扫描结果被清空，返回就绪状态
            !state.isScanning && state.results == null -> {
                // Reached when no scan is running and no results exist, for example after the
                // results were cleared.
                _uiState.value = HomeUiState.ReadyToScan
            }
        }
    }

    fun cancelScan() {
        // Cancelled before any reset, so the job's cancellation is rethrown and no Error state
        // appears.
        scanJob?.cancel()
        scanJob = null

        // 重置扫描状态
        photoScanManager.isScanning.value = false
        photoScanManager.releaseWakeLock()

        // 停止扫描服务
        photoScanManager.context.stopService(
            Intent(photoScanManager.context, PhotoScanService::class.java)
        )

        // 清除扫描进度
        photoScanManager.context.getSharedPreferences("scan_state_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("scan_complete", false)
            .apply()

        // 重置扫描索引
        photoScanManager.lastProcessedIndex = 0

        // 清除已处理的照片记录
        photoScanManager.processedPhotos.clear()
        // Together with index 0 and scan_complete set to false, the next scan starts with no
        // record of processed or failed photos.
        photoScanManager.failedPhotos.clear()

        // 重置UI状态
        _uiState.value = HomeUiState.ReadyToScan
    }

    override fun onCleared() {
        super.onCleared()
        scanJob?.cancel()
    }

    fun setAllowAutoComplete(allow: Boolean) {
        allowAutoComplete = allow
        // 当允许自动完成时，立即更新UI状态
        if (allow) {
            // Reads the current values at once, because the collector only reacts to the next
            // emission; results that are already ready can appear without waiting.
            viewModelScope.launch {
                // 手动处理当前状态
                val state = ScanState(
                    photoScanManager.isScanning.value,
                    photoScanManager.scanProgress.value,
                    photoScanManager.scanPhase.value,
                    photoScanManager.scanResults.value
                )
                updateUiState(state)
            }
        }
    }

}
