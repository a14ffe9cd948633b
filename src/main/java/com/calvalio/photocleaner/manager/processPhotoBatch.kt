package com.calvalio.photocleaner.manager

import G.CoroutineName
import G.CoroutineScope
import G.Dispatchers
import J.GestureCallbackDispatcher
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.processPhotoBatch(
    photos: List<Photo>,
    manager: PhotoScanManager,
    failures: MutableList<Photo>,
    counter: Ref.IntRef,
    total: Int,
    collector: GestureCallbackDispatcher<PhotoProcessResult>
) {
    // Each photo runs in its own coroutine on the Default pool. All of them share failures and
    // counter, so both are touched concurrently.
    val deferred = photos.map { photo ->
        async(Dispatchers.Default + CoroutineName("ProcessPhoto-${photo.id}")) {
            processSinglePhoto(manager, photo, failures, counter, total)
        }
    }

    // Waits for the whole batch, then emits results in input order and skips nulls.
    val batchResults = deferred.awaitAll()

    batchResults.forEach { result ->
        result?.let { collector.emit(it) }
    }
}
