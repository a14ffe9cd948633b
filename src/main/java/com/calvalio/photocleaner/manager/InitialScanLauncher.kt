package com.calvalio.photocleaner.manager

/**
 * 在 Manager 的扫描作用域内执行首次扫描检查，逻辑见 [checkAndStartInitialScan]。
 */
suspend fun PhotoScanManager.launchInitialScan() {
    // Suspends the caller until the initial scan check returns.
    checkAndStartInitialScan()
}
