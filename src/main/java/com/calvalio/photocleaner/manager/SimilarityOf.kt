/*
 * Scores two photos by hash similarity as a Float. compareBucketPhotos calls it only when both
 * hashes are non-null.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.PhotoProcessResult
import com.calvalio.photocleaner.util.PhotoAnalyzer

internal inline suspend fun PhotoScanManager.similarityOf(first: PhotoProcessResult, second: PhotoProcessResult): Float {
    return PhotoAnalyzer.hashSimilarity(first.hash, second.hash).toFloat()
}
