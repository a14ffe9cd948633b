/*
 * Produces a small bitmap for a photo, preferring the MediaStore mini thumbnail and otherwise
 * decoding the file at about 64 pixels on its longer side. load opens the file and turns every
 * Exception or OutOfMemoryError into null. decode reads the bounds, picks a power-of-two sample
 * size and decodes while holding a permit from the manager's concurrencyLimiter. Large images
 * first try a center-crop region decode. Hardware timeouts raise the manager's shared retryCount
 * under stateLock, and any successful decode resets it to zero.
 */
package com.calvalio.photocleaner.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.provider.MediaStore
import com.calvalio.photocleaner.data.model.Photo
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.roundToInt

class ProcessPhotoLoadBitmap(
    private val photo: Photo,
    private val manager: PhotoScanManager
) {
    fun load(): Bitmap? {
        val filePath = photo.path
        val image = photo.id

        val stream = try {
            val thumb = MediaStore.Images.Thumbnails.getThumbnail(
                manager.context.contentResolver, image, MediaStore.Images.Thumbnails.MINI_KIND, null
            )
            // A thumbnail returns at once, so the file checks and the decode below run only when
            // MediaStore has none.
            if (thumb != null) return thumb
            else {
                val file = File(filePath)
                // A missing or zero-length file gives null before any stream is opened.
                if (!file.exists()) return null
                if (file.length() == 0L) return null
            }
            FileInputStream(filePath)
        } catch (e: OutOfMemoryError) {
            // Running out of memory is reported as null after requesting a collection, not
            // rethrown.
            System.gc()
            return null
        } catch (e: Exception) {
            return null
        }

        return try {
            // use closes the stream whether decode returns or throws; a busy-limiter
            // IllegalStateException from decode is caught below and becomes null.
            stream.use { fis -> decode(fis) }
        } catch (e: OutOfMemoryError) {
            System.gc()
            null
        } catch (e: Exception) {
            null
        }
    }

    private fun decode(fis: FileInputStream): Bitmap? {
        val fd = fis.fd

        val options = BitmapFactory.Options().apply {
            // This first pass fills only outWidth and outHeight and allocates no pixels.
            inJustDecodeBounds = true
            inPreferredConfig = Bitmap.Config.RGB_565
            inScaled = true
            inDither = false
            inPreferQualityOverSpeed = false
            inTempStorage = ByteArray(16 * 4096)
        }
        BitmapFactory.decodeFileDescriptor(fd, null, options)

        val originalWidth = options.outWidth
        val originalHeight = options.outHeight

        val aspectRatio = originalWidth.toFloat() / originalHeight.toFloat()
        // For 4000x3000, aspectRatio is about 1.333, giving a 64x48 target; a 3000x4000 portrait
        // gives 48x64.
        val (targetWidth, targetHeight) = if (originalWidth > originalHeight) {
            Pair(64, (64 / aspectRatio).toInt())
        } else {
            Pair((64 * aspectRatio).toInt(), 64)
        }

        val widthRatio = originalWidth.toFloat() / targetWidth
        val heightRatio = originalHeight.toFloat() / targetHeight
        // Continuing 4000x3000: 62.5 and 62.5 both round to 63, highestOneBit gives 32, and
        // doubling yields a sample size of 64.
        var sampleSize = max(widthRatio.roundToInt(), heightRatio.roundToInt())
        sampleSize = Integer.highestOneBit(sampleSize) * 2

        options.apply {
            inJustDecodeBounds = false
            inSampleSize = sampleSize
            inScaled = true
            // The post-sampling scale is inTargetDensity/inDensity, here 4096/4000, which
            // stretches the roughly 62-pixel sampled width toward 64.
            inTargetDensity = targetWidth * sampleSize
            inDensity = originalWidth
        }

        // Waiting more than two seconds for a permit throws instead of decoding.
        val acquired = manager.concurrencyLimiter.tryAcquire(2, TimeUnit.SECONDS)
        if (!acquired) throw IllegalStateException("Decoder resource busy")

        try {
            // Region decoding is skipped once too many hardware decoder timeouts have occurred
            val shouldTryOptimized = manager.stateLock.withLock {
                manager.retryCount < manager.maxConcurrentTasks
            }

            // A region decode is attempted only above 16384 pixels; smaller images go straight to
            // the full decode.
            if (shouldTryOptimized && originalWidth.toLong() * originalHeight > 4096 * 4) {
                var bitmap: Bitmap? = null
                try {
                    bitmap = BitmapRegionDecoder.newInstance(fd, false)?.let { decoder ->
                        try {
                            val width = decoder.width
                            val height = decoder.height
                            if (width > 0 && height > 0) {
                                val rect = PhotoScanManager.createCenterCropRect(width, height)
                                decoder.decodeRegion(rect, options)
                            } else null
                        } finally {
                            // The decoder is recycled in finally, whether decodeRegion succeeds or
                            // throws.
                            decoder.recycle()
                        }
                    }
                } catch (e: Exception) {
                    // Only exceptions whose message contains the timeout text count toward
                    // retryCount; other failures fall through to the full decode.
                    if (e.message?.contains("hw failed timeout") == true) {
                        manager.stateLock.withLock { manager.retryCount++ }
                    }
                }

                if (bitmap != null) {
                    manager.stateLock.withLock { manager.retryCount = 0 }
                    return bitmap
                }
            }

            return try {
                // This runs when the region path was skipped or gave null, using the same sampled
                // options.
                BitmapFactory.decodeFileDescriptor(fd, null, options)?.also {
                    manager.stateLock.withLock { manager.retryCount = 0 }
                }
            } catch (e: Exception) {
                if (e.message?.contains("hw failed timeout") == true) {
                    manager.stateLock.withLock { manager.retryCount++ }
                }
                null
            }
        } finally {
            // The permit is released only after a successful tryAcquire, since the busy throw
            // happens before this try.
            manager.concurrencyLimiter.release()
        }
    }
}
