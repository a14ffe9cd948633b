/*
 * Compares one photo against a list by hash similarity. Pairs that reach the threshold are stored
 * as SimilarityMatrixEntity rows tagged with the bucket id and timestamp, and the shared counters
 * and timing figures are updated along the way.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex

internal suspend inline fun PhotoScanManager.compareBucketPhotos(bucketPhotos: List<PhotoProcessResult>, current: PhotoProcessResult, compared: Ref.IntRef, hashed: Ref.IntRef, threshold: Float, entities: MutableList<SimilarityMatrixEntity>, bucketId: String, timestamp: Long, lock: Mutex, maxTime: Ref.LongRef, minTime: Ref.LongRef, sumTime: Ref.LongRef) {
    bucketPhotos.forEach { other ->
        // Each pair is compared only once, from the lower id to the higher one
        if (current.photo.id < other.photo.id) {
            val startNanos = System.nanoTime()
            // When either photo has no hash, the pair is skipped: no counters change, no time is
            // recorded and no entity is added.
            if (current.hash != null && other.hash != null) {
                compared.element++; hashed.element++
                val similarity = withContext(Dispatchers.Default) { similarityOf(current, other) }
                // Whole milliseconds, rounded down by integer division, so a 0.4 ms comparison is
                // recorded as 0.
                val elapsedMs = (System.nanoTime() - startNanos) / 1_000_000
                withContext(Dispatchers.Default) { updateTiming(lock, maxTime, elapsedMs, minTime, sumTime) }
                // The threshold is inclusive: with a threshold of 0.9, a similarity of exactly 0.9
                // is kept.
                if (similarity >= threshold) entities.add(SimilarityMatrixEntity(bucketId, current.photo.id, other.photo.id, similarity, timestamp))
            }
        }
    }
}
