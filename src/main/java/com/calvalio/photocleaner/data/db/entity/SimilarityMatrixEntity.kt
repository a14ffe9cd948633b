/*
 * Stores one float similarity score per photo-id pair within a bucket prefix, with a last-updated
 * value.
 */
package com.calvalio.photocleaner.data.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Pair order matters: (a,b) and (b,a) are distinct keys.
 */
@Entity(
    tableName = "similarity_matrix",
    primaryKeys = ["photoId1", "photoId2", "bucketPrefix"],
    indices = [Index("bucketPrefix")]
)
data class SimilarityMatrixEntity(
    val bucketPrefix: String,
    val photoId1: Long,
    val photoId2: Long,
    val similarity: Float,
    val lastUpdated: Long
)
