/*
 * Processes a batch of photos in parallel, starting one coroutine per photo on the default
 * dispatcher, and emits the results in input order once every photo has finished. Each photo is
 * analysed, saved, recorded if its format is unsupported and counted, and progress is updated as a
 * fraction of total.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun CoroutineScope.processPhotoBatch(
    photos: List<Photo>,
    manager: PhotoScanManager,
    failures: MutableList<Photo>,
    counter: Ref.IntRef,
    total: Int,
    collector: FlowCollector<PhotoProcessResult>
) {
    val deferred = photos.map { photo ->
        async(Dispatchers.Default + CoroutineName("ProcessPhoto-${photo.id}")) {
            processSinglePhoto(manager, photo, failures, counter, total)
        }
    }

    // If any photo's coroutine throws, awaitAll rethrows and no result from this batch is emitted.
    val batchResults = deferred.awaitAll()

    batchResults.forEach { result ->
        result?.let { collector.emit(it) }
    }
}

// Analyses and saves one photo, counts it and records it in failures when it cannot be decoded
internal suspend fun processSinglePhoto(
    manager: PhotoScanManager,
    photo: Photo,
    failures: MutableList<Photo>,
    counter: Ref.IntRef,
    total: Int
): PhotoProcessResult? {
    val result = manager.photoAnalyzer.processPhoto(photo)
    savePhotoResult(manager, result)
    if (result.isUnsupportedFormat) failures.add(photo)
    // The counter is shared across threads, so it is incremented under its lock; the 37th
    // completion of a total of 100 sets progress to 0.37.
    val done = synchronized(counter) { ++counter.element }
    manager.scanProgress.value = done.toFloat() / total
    return result
}
