/*
 * Runs a resumable scan. It loads photos on the IO dispatcher, skips those before the manager's
 * last processed index, splits the rest into chunks, and processes several chunks at once through
 * merged chunk flows. Every result is added to the manager's processed list. The counter starts at
 * the resume index, so progress covers the whole set. When collection ends, scan results are built
 * from the processed list and published.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import com.calvalio.photocleaner.data.model.ScanResults
import java.util.Collections
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

@OptIn(FlowPreview::class)
internal suspend fun processPhotosInternal(
    manager: PhotoScanManager,
    photos: List<Photo>,
    total: Int
): ScanResults {
    withContext(Dispatchers.IO) {
        manager.loadPhotosForScan()
    }

    val concurrency = Ref.IntRef()
    // Clamped to the range 4 to 8 from the processor count: 2 cores give 4, 6 give 6, and 16 give
    // 8.
    concurrency.element = max(4, min(Runtime.getRuntime().availableProcessors(), 8))
    // Synchronized because per-photo coroutines on several threads append to it.
    val failures = Collections.synchronizedList(mutableListOf<Photo>())
    val counter = Ref.IntRef()
    counter.element = manager.lastProcessedIndex

    // Process in streaming batches
    photos.drop(manager.lastProcessedIndex)
        .chunked(concurrency.element)
        .asFlow()
        .buffer(5) // Buffer 5 batches
        .flatMapMerge(concurrency.element) { chunk -> // Process up to concurrency.element batches concurrently
            photoChunkFlow(chunk, concurrency, manager, failures, counter, total)
        }
        .flowOn(Dispatchers.Default)
        .collect(PhotoResultCollector(manager))

    val scanResults = manager.buildScanResults(manager.processedPhotos.toList())
    manager.scanResults.value = scanResults
    return scanResults
}

// Collects the streamed results into the manager's processed list
internal class PhotoResultCollector(private val manager: PhotoScanManager) : FlowCollector<PhotoProcessResult> {
    override suspend fun emit(value: PhotoProcessResult) {
        manager.processedPhotos.add(value)
    }
}
