/*
 * Checks heap use before one chunk of photos is processed. If the heap is at least 80% full, it
 * requests garbage collection, lowers the shared concurrency value and waits 100 ms. It then
 * processes the chunk inside a child coroutine scope and emits the results to the given collector.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun collectPhotoChunk(
    concurrency: Ref.IntRef,
    chunk: List<Photo>,
    manager: PhotoScanManager,
    failures: MutableList<Photo>,
    counter: Ref.IntRef,
    total: Int,
    collector: FlowCollector<PhotoProcessResult>
) {
    val runtime = Runtime.getRuntime()
    val maxMemory = runtime.maxMemory()
    val usedMemory = runtime.totalMemory() - runtime.freeMemory()
    val usedMB = usedMemory / (1024 * 1024)
    val maxMB = maxMemory / (1024 * 1024)
    // Usage is computed in whole megabytes, so 410 MB used of a 512 MB maximum gives about 80.1%
    // and takes the pressure branch.
    val memoryUsagePercent = (usedMB.toFloat() / maxMB * 100)

    // Under memory pressure, halve the concurrency and pause briefly
    if (memoryUsagePercent >= 80) {
        System.gc()
        // Integer halving with a floor of 4: 8 becomes 4, and 6 becomes 4 rather than 3.
        concurrency.element = max(4, concurrency.element / 2)
        System.gc()
        delay(100)
    }

    coroutineScope {
        processPhotoBatch(chunk, manager, failures, counter, total, collector)
    }
}
