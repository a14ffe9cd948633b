@file:JvmName("PhotoDaoHelpers")

package com.calvalio.photocleaner.data.db.dao

import com.calvalio.photocleaner.data.model.GroupType
import app.db.generated.PhotoBucketDao
import app.db.generated.PhotoGroupDao

/**
 * Retire les photos spécifiées des groupes d'un type donné.
 * Un groupe qui garde moins de deux photos est supprimé.
 */
suspend fun PhotoGroupDao.deleteGroupsByPhotoIds(groupType: GroupType, photoIds : List<String>) {

    // Récupère tous les groupes d'un type donné
    val groups = this.getByType(groupType)

    // Supprimer toutes les photos trouvées dans les groups par ces IDs
    for (group in groups) {

        // Rien à retirer si la liste est vide
        if ( photoIds.isNotEmpty()) {
            for (photo in photoIds) {
                // This is a substring test, so id "12" also matches a group holding "123"; the
                // split and filter below compare whole ids.
                if (group.photoIds.contains(photo)) {
                    val updatedPhotoIds = group.photoIds.split(",")
                        .filter { it !in photoIds }
                        .joinToString(",")
                    // A group needs at least two photos to stay; one or zero left means it is
                    // deleted.
                    if (updatedPhotoIds.isNotEmpty() && updatedPhotoIds.split(",").size >= 2) {
                        // The old photoIds string is the key that identifies the row to update.
                        this.updateGroup(updatedPhotoIds, System.currentTimeMillis(), groupType, group.photoIds)
                    } else {
                        this.deleteGroup(groupType, group.photoIds)
                    }
                    // The filter already removed every listed id from this group, so further ids
                    // would find nothing new.
                    break
                }
            }
        }
    }
}


/**
 * Retire les photos des buckets qui les contiennent
 * IMPORTANT: Met à jour les photoIds des buckets !
 *
 * @param photoIds Liste des IDs de photos à supprimer
 */
suspend fun PhotoBucketDao.deletePhotosFromBuckets(photoIds: List<Long>) {

    // Pour chaque photo supprimée, retirer son ID des buckets concernés
    for (photoId in photoIds) {
        val photoIdString = photoId.toString()

        // Récupérer tous les buckets contenant cet ID
        val concernedBuckets = this.getBucketEntities(photoId)

        for (bucket in concernedBuckets) {
            // The four replaces cover a lone id, a middle id, a first id and a last id; for
            // example "[5,7]" minus 5 becomes "[7]".
            val cleanedPhotoIds = bucket.photoIds.replace("[${photoIdString}]", "").replace(",${photoIdString},", ",")
                .replace("[${photoIdString},", "[").replace(",${photoIdString}]", "]").replace(",,", ",")

            // A bucket emptied to "[]" has length 2 and is deleted.
            if (cleanedPhotoIds.contains("[") && cleanedPhotoIds.contains("]") && cleanedPhotoIds.length > 2) {
                // Il reste des IDs, mettre à jour le bucket
                this.updateBucket(cleanedPhotoIds, System.currentTimeMillis(), bucket.bucketPrefix)
            } else {
                // Plus d'IDs (cleanedPhotoIds = "[]"), supprimer le bucket
                this.deleteBucket(bucket.bucketPrefix)
            }
        }
    }
}
