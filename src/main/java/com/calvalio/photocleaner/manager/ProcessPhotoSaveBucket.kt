/*
 * Saves one bucket row for a photo, holding the String in pathRef, the photo id in brackets and
 * the current time, through the manager's database DAO.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.db.entity.PhotoBucketEntity
import com.calvalio.photocleaner.data.model.Photo
import kotlin.jvm.internal.Ref

class ProcessPhotoSaveBucket(
    private val pathRef: Ref.ObjectRef<*>,
    private val photo: Photo,
    private val pool: PhotoScanManager
) {
    suspend fun run() {
        val entity = PhotoBucketEntity(
            pathRef.element as String,
            "[${photo.id}]",
            System.currentTimeMillis()
        )
        pool.photoDatabase.photoBucketDao().insert(entity)
    }
}
