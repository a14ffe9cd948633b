package com.calvalio.photocleaner.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entité Room pour un bucket de photos
 */   
@Entity(tableName = "photo_buckets")
data class PhotoBucketEntity(
    @PrimaryKey val bucketPrefix: String,
    val photoIds: String, // Liste d'IDs entre crochets : "[id1,id2,id3]"
    val lastUpdated: Long
)
