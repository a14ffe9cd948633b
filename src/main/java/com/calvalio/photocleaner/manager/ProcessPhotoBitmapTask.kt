/*
 * Loads a photo's bitmap on the IO dispatcher and hands it back through a shared reference cell,
 * throwing IllegalStateException when the load yields nothing.
 */
package com.calvalio.photocleaner.manager

import android.graphics.Bitmap
import com.calvalio.photocleaner.data.model.Photo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class ProcessPhotoBitmapTask(
    private val resultRef: Ref.ObjectRef<Bitmap?>,
    private val photo: Photo,
    private val pool: PhotoScanManager
) {
    suspend fun run() {
        // The load runs on the IO dispatcher, and the caller resumes with the result.
        val loaded = withContext(Dispatchers.IO) {
            ProcessPhotoLoadBitmap(photo, pool).load()
        }
        // On null, resultRef keeps whatever it held before, and the exception message carries the
        // photo path.
        if (loaded != null) {
            resultRef.element = loaded
        } else {
            val failMsg = "Failed to load bitmap: ${photo.path}"
            throw IllegalStateException(failMsg)
        }
    }
}
