package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.PhotoProcessResult
import com.calvalio.photocleaner.util.ThumbnailCache

internal inline suspend fun PhotoScanManager.similarityOf(first: PhotoProcessResult, second: PhotoProcessResult): Float {
    photoAnalyzer
    // Only the stored hashes are compared. Callers make sure both are non-null.
    return ThumbnailCache.hashSimilarity(first.hash, second.hash).toFloat()
}
