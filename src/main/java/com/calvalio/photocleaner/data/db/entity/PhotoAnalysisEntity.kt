package com.calvalio.photocleaner.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entité Room pour l'analyse complète des photos
 */
@Entity(tableName = "photo_analyses")
data class PhotoAnalysisEntity(
    @PrimaryKey val photoId: Long,        // ID unique de la photo
    val hash: String?,                    // Hash de l'image
    val md5Hash: String?,                 // Hash MD5
    val isBlackWhite: Boolean = false,
    val brightnessAvg: Double = 0.0,
    val brightnessVar: Double = 0.0,
    val isUnsupportedFormat: Boolean = false, // True si format non géré
    val lastUpdated: Long                 // Date de dernière mise à jour
)
