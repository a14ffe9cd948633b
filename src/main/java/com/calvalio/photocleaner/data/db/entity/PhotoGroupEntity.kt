package com.calvalio.photocleaner.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.calvalio.photocleaner.data.model.GroupType

/**
 * Entité Room pour les groupes de similarité
 */
@Entity(tableName = "photo_groups")
data class PhotoGroupEntity(
    @PrimaryKey(autoGenerate = true) 
    val groupId: Long = 0,               // Identifiant unique du groupe
    val groupType: GroupType,            // Type de groupe
    val photoIds: String,                // IDs séparés par des virgules
    val lastUpdated: Long                // Date de dernière mise à jour
)
