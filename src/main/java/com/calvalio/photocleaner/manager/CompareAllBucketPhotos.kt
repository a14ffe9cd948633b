/*
 * Compares every photo of a bucket against the candidate list at once, starting one coroutine per
 * bucket photo on the Default dispatcher. All of them share the same counters, result list, lock
 * and timing refs. Because of coroutineScope, the call returns only after every comparison has
 * finished.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex

internal suspend fun PhotoScanManager.compareAllBucketPhotos(bucket: List<PhotoProcessResult>, candidates: List<PhotoProcessResult>, compared: Ref.IntRef, hashed: Ref.IntRef, threshold: Float, entities: MutableList<SimilarityMatrixEntity>, bucketId: String, timestamp: Long, lock: Mutex, maxTime: Ref.LongRef, minTime: Ref.LongRef, sumTime: Ref.LongRef) {
    coroutineScope {
        // Each bucket photo gets its own async task, and awaitAll waits for all of them.
        bucket.map { async(Dispatchers.Default) { compareBucketPhotos(candidates, it, compared, hashed, threshold, entities, bucketId, timestamp, lock, maxTime, minTime, sumTime) } }.awaitAll()
    }
}
