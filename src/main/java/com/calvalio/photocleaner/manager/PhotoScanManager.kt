package com.calvalio.photocleaner.manager

import android.content.Context
import android.util.Log
import com.calvalio.photocleaner.App
import com.calvalio.photocleaner.R
import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.util.ThumbnailCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

/**
 * Manager class to handle photo scanning operations
 */
class PhotoScanManager {

    /**
     * Updates similarity matrices for each bucket
     */
    private suspend fun updateBucketSimilarityMatrices(photos: List<Photo>, removedPhotoIds: Set<Long>) {
        withContext(Dispatchers.IO) {
            // First, clean up any similarity matrices that reference removed photos
            if (removedPhotoIds.isNotEmpty()) {
                // Removed photos are cleared first, so a matrix row can never refer to a photo
                // that was deleted in this same pass.
                photoDatabase.photoBucketDao().deleteSimilarityMatricesForPhotos(removedPhotoIds.toList())
            }

            // Keep only photos that have an analysis record in a supported format
            val nonRawPhotos = photos.filter { photo ->
                photoDatabase.photoAnalysisDao().getByPhotoId(photo.id)?.isUnsupportedFormat == false
            }
            // Read the user's current similarity threshold so we only store entries at or above it
            val threshold = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getFloat("similarity_threshold", 96f) / 100f
            // For each remaining photo, read its stored hash, find bucket candidates, and compute similarity
            nonRawPhotos.forEach { photo ->
                supervisorScope {
                    // Each photo runs in its own supervisorScope, so returning here skips only
                    // this photo and the loop goes on with the next one.
                    val analysis = photoDatabase.photoAnalysisDao().getByPhotoId(photo.id) ?: return@supervisorScope
                    val hash = analysis.hash
                    if (hash != null) {
                        // Bucket membership is keyed on the first 8 characters of the hash, so
                        // only photos whose hashes share that prefix are ever compared.
                        val bucketKey = hash.take(8)
                        val bucketDao = photoDatabase.photoBucketDao()
                        // Get all photo IDs in this bucket
                        val bucketPhotoIds = bucketDao.getIdsByPrefix(bucketKey)
                        for (otherPhotoId in bucketPhotoIds) {
                            if (otherPhotoId == photo.id) continue
                            val otherAnalysis = photoDatabase.photoAnalysisDao().getByPhotoId(otherPhotoId) ?: continue
                            val otherHash = otherAnalysis.hash ?: continue
                            // The threshold read above is divided by 100, so the default of 96
                            // becomes 0.96 and this score is compared on a 0 to 1 scale.
                            val similarity = ThumbnailCache.compareHashes(hash, otherHash).toFloat()
                            // Only store if the similarity meets the user's threshold
                            if (similarity >= threshold) {
                                val sim = SimilarityMatrixEntity(
                                    bucketHash = bucketKey,
                                    photoId1 = photo.id,
                                    photoId2 = otherPhotoId,
                                    similarity = similarity,
                                    calculatedAt = System.currentTimeMillis()
                                )
                                // Each pair is inserted as soon as it is found, one row per call.
                                // A pair seen from both sides is stored twice, once as (a, b) and
                                // once as (b, a).
                                bucketDao.insertSimilarityMatrices(listOf(sim))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates photo analysis records and buckets in the database
     */
    private suspend fun updatePhotoAnalysisAndBuckets(photos: List<Photo>, removedPhotoIds: Set<Long>) {
        withContext(Dispatchers.IO) {
            _scanPhase.value = ScanPhase.PROCESSING_PHOTOS
            // Clean up analysis entries for photos that no longer exist
            if (removedPhotoIds.isNotEmpty()) {
                // Analysis rows and bucket rows for removed photos are deleted before the new
                // analysis is saved.
                photoDatabase.photoAnalysisDao().deleteByIds(removedPhotoIds.toList())
                photoDatabase.photoBucketDao().deleteBucketsForPhotos(removedPhotoIds.toList())
            }

            var processedInThisBatch = 0

            coroutineScope {
                photos.forEach { photo ->
                    try {
                        // Analyze the photo
                        val analysisResult = processPhoto(photo)

                        // Save the analysis result to DB
                        savePhotoAnalysis(photo, analysisResult)

                        // The counter is advanced on success and on failure alike, so progress
                        // still reaches the batch size when some photos fail.
                        processedInThisBatch++
                        reportProgress(processedInThisBatch, _processedCount.value.toInt(), System.currentTimeMillis())

                    } catch (e: Exception) {
                        // The exception is logged and swallowed, so one unreadable photo never
                        // cancels the rest of the batch.
                        Log.e("PhotoScanManager", "Error processing ${photo.path}", e)
                        processedInThisBatch++
                        reportProgress(processedInThisBatch, _processedCount.value.toInt(), System.currentTimeMillis())
                    }
                }
            }
        }
    }

}

class EmptyPhotoListException : Exception(App.getInstance().getString(R.string.error_no_valid_photos))
