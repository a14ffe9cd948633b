package com.calvalio.photocleaner.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Runs the bucket in sequential chunks, flushing collected groups to the database whenever at
 * least 1000 accumulate; groups below that stay in the list for the caller.
 */
internal suspend fun processBucketSimilarityChunks(
    allPhotosInBucket: List<ImageInfo>,
    similarGroups: MutableList<SimilarGroupEntity>,
    processedCount: Ref.IntRef,
    skippedSimilar: Ref.IntRef,
    threshold: Float,
    bucketKey: String,
    maxTimeGapBetweenSimilarPhotosMs: Long,
    dbHolder: PhotoScanManager,
    dbMutex: Mutex,
    hashTimeAccumulator: Ref.LongRef,
    compareTimeAccumulator: Ref.LongRef,
    dbSaveTimeAccumulator: Ref.LongRef,
) {
    // Chunk size is half the processor count, never below 1; with 8 processors, 20 photos give
    // chunks of 4.
    val chunks = allPhotosInBucket.chunked(
        (Runtime.getRuntime().availableProcessors() / 2).coerceAtLeast(1)
    )
    chunks.forEach { chunk ->
        processSimilarityChunk(
            chunk,
            allPhotosInBucket,
            processedCount,
            skippedSimilar,
            threshold,
            similarGroups,
            bucketKey,
            maxTimeGapBetweenSimilarPhotosMs,
            dbHolder,
            dbMutex,
            hashTimeAccumulator,
            compareTimeAccumulator,
            dbSaveTimeAccumulator,
        )
        // Flush the collected groups to the database once the batch gets large.
        if (similarGroups.isNotEmpty() && similarGroups.size >= 1000) {
            // NonCancellable keeps a started flush running even if the scan is cancelled, so the
            // snapshot is written rather than lost after clearing.
            withContext(NonCancellable + Dispatchers.IO) {
                // The snapshot is taken before clearing, so the write uses a copy independent of
                // the reused list.
                val group = similarGroups.toList()
                similarGroups.clear()
                replaceSimilarityBucket(dbHolder, group)
            }
        }
    }
}
