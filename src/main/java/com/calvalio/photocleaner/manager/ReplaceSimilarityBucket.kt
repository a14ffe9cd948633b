package com.calvalio.photocleaner.manager

/**
 * Writes the given groups through the database's replaceSimilarityBucket call.
 */
internal suspend fun replaceSimilarityBucket(
    dbHolder: PhotoScanManager,
    group: List<SimilarGroupEntity>,
) {
    dbHolder.photoDatabase.getDatabase()
        .replaceSimilarityBucket(group)
}
