/*
 * Wraps the processing of one chunk in a cold flow, so no photo is touched until the flow is
 * collected, and the flow's own collector receives each emitted result.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun photoChunkFlow(
    chunk: List<Photo>,
    concurrency: Ref.IntRef,
    manager: PhotoScanManager,
    failures: MutableList<Photo>,
    counter: Ref.IntRef,
    total: Int
): Flow<PhotoProcessResult> = flow {
    collectPhotoChunk(concurrency, chunk, manager, failures, counter, total, this)
}
