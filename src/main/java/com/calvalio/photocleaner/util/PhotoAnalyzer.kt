package com.calvalio.photocleaner.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.calvalio.photocleaner.App
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import image.analysis.AnalysisContext
import image.analysis.PhotoAnalysis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The app's photo analyser: a 64-bit DCT pHash of a downsampled decode, the MD5 of the file's
 * bytes, a black-and-white test and the brightness mean and variance (0..255).
 */
class PhotoAnalyzer {

    /** Never throws; a photo that cannot be decoded comes back with isUnsupportedFormat. */
    suspend fun processPhoto(photo: Photo): PhotoProcessResult = withContext(Dispatchers.IO) {
        // The MD5 is taken before and apart from decoding, so an undecodable file still carries a
        // hash for duplicate matching; it is null only when the bytes cannot be read.
        val md5 = try { open(photo).use { md5Of(it) } } catch (e: Exception) { null }
        try {
            val decoded = decode(photo) ?: return@withContext PhotoProcessResult(photo, null, md5, isUnsupportedFormat = true)
            val analysis = analyse(decoded, md5)
            // analyse stores a missing MD5 as an empty string; ifEmpty turns it back into null.
            PhotoProcessResult(photo, analysis.pHash, analysis.md5Hash.ifEmpty { null }, analysis.isBlackWhite, analysis.brightnessAvg, analysis.brightnessVar)
        } catch (e: Exception) {
            PhotoProcessResult(photo, null, md5, isUnsupportedFormat = true)
        } catch (e: OutOfMemoryError) {
            PhotoProcessResult(photo, null, md5, isUnsupportedFormat = true)
        }
    }

    fun calculateSimilarity(a: PhotoProcessResult, b: PhotoProcessResult): Float = hashSimilarity(a.hash, b.hash).toFloat()

    /** The file at photo.path when it can be read, else the uri through the ContentResolver. */
    private fun open(photo: Photo): InputStream {
        val file = File(photo.path)
        // An empty path or an unreadable file falls back to the content uri.
        return if (photo.path.isNotEmpty() && file.canRead()) file.inputStream()
        else App.getInstance().contentResolver.openInputStream(photo.uri) ?: throw IllegalStateException("no stream: ${photo.uri}")
    }

    private fun md5Of(input: InputStream): String {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(64 * 1024)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            digest.update(buffer, 0, n)
        }
        // Always 32 lowercase hex characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Step 1: a bitmap sampled down to about MIN_SIDE pixels on its short side, as ARGB pixels. */
    private fun decode(photo: Photo): AnalysisContext? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The bounds-only pass consumes the stream, so the full decode opens it again; a failed
        // header leaves outWidth at -1.
        open(photo).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // sample stays a power of two keeping the short side at MIN_SIDE or more: 4000x3000 gives
        // 16, short side 187.
        while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MIN_SIDE) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample; inPreferredConfig = Bitmap.Config.ARGB_8888 }
        val bitmap = open(photo).use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val context = AnalysisContext(pixels, bitmap.width, bitmap.height)
        // The pixels were copied into the IntArray, so the bitmap can be recycled before the slow
        // analysis steps.
        bitmap.recycle()
        return context
    }

    private fun analyse(decoded: AnalysisContext, md5: String?): PhotoAnalysis {
        // Order matters: withGray needs the scaled pixels, while withStats works on the original
        // ones.
        val context = withStats(withGray(scaled(decoded)))
        // withStats and withGray set these fields just above, so the !! hold on this path.
        val (avg, variance) = context.brightnessStats!!
        return PhotoAnalysis(pHash(context.grayMatrix!!), md5 ?: "", isBlackWhite(context.originalPixels), avg, variance)
    }

    /** Step 2: area-average scaling to HASH_SIZE x HASH_SIZE, each source pixel weighted by its overlap. */
    private fun scaled(c: AnalysisContext): AnalysisContext {
        val out = IntArray(HASH_SIZE * HASH_SIZE)
        // Ratios can fall below 1 for small images; a width of 100 gives 3.125, so target column 1
        // takes source pixel 3 at 0.875, pixels 4 and 5 whole and pixel 6 at 0.25.
        val sx = c.width.toDouble() / HASH_SIZE
        val sy = c.height.toDouble() / HASH_SIZE
        for (ty in 0 until HASH_SIZE) for (tx in 0 until HASH_SIZE) {
            val fx0 = tx * sx; val fx1 = fx0 + sx; val fy0 = ty * sy; val fy1 = fy0 + sy
            var r = 0.0; var g = 0.0; var b = 0.0; var area = 0.0
            for (y in fy0.toInt() until minOf(c.height, ceil(fy1).toInt())) {
                val wy = minOf(fy1, y + 1.0) - maxOf(fy0, y.toDouble())
                for (x in fx0.toInt() until minOf(c.width, ceil(fx1).toInt())) {
                    val w = (minOf(fx1, x + 1.0) - maxOf(fx0, x.toDouble())) * wy
                    // Edge pixels touching the cell boundary give zero overlap and are skipped.
                    if (w <= 0) continue
                    val p = c.originalPixels[y * c.width + x]
                    r += ((p shr 16) and 0xff) * w; g += ((p shr 8) and 0xff) * w; b += (p and 0xff) * w; area += w
                }
            }
            // Alpha is forced opaque; each rounded weighted mean stays within 0..255.
            out[ty * HASH_SIZE + tx] = (0xff shl 24) or ((r / area).roundToInt() shl 16) or ((g / area).roundToInt() shl 8) or (b / area).roundToInt()
        }
        return c.copy(scaledPixels = out, scaledWidth = HASH_SIZE, scaledHeight = HASH_SIZE)
    }

    /** Step 3: luminance of the scaled pixels. */
    private fun withGray(c: AnalysisContext): AnalysisContext =
        c.copy(grayMatrix = Array(c.scaledHeight) { y -> IntArray(c.scaledWidth) { x -> luminance(c.scaledPixels!![y * c.scaledWidth + x]) } })

    /** Step 5: brightness mean and variance over every decoded pixel. */
    private fun withStats(c: AnalysisContext): AnalysisContext {
        var sum = 0.0; var sumSq = 0.0
        for (p in c.originalPixels) { val l = luminance(p).toDouble(); sum += l; sumSq += l * l }
        val mean = sum / c.originalPixels.size
        // The variance is E[l²] minus mean², which rounding can push slightly below zero, hence
        // the clamp.
        return c.copy(brightnessStats = mean to (sumSq / c.originalPixels.size - mean * mean).coerceAtLeast(0.0))
    }

    /**
     * Step 4: the 8x8 lowest frequencies of the 2-D DCT; a bit is set when a coefficient lies above
     * the mean of the 63 non-DC ones (steadier under re-encoding and resizing than their median).
     * 16 hex characters, most significant bit first.
     */
    private fun pHash(gray: Array<IntArray>): String {
        // n must equal HASH_SIZE, since the COS table holds HASH_SIZE columns.
        val n = gray.size
        val coef = DoubleArray(64)
        for (u in 0 until 8) for (v in 0 until 8) {
            var s = 0.0
            for (y in 0 until n) for (x in 0 until n) s += gray[y][x] * COS[u][y] * COS[v][x]
            // Orthonormal DCT-II scaling: sqrt(1/n) for the zero frequency, sqrt(2/n) otherwise.
            coef[u * 8 + v] = s * (if (u == 0) sqrt(1.0 / n) else sqrt(2.0 / n)) * (if (v == 0) sqrt(1.0 / n) else sqrt(2.0 / n))
        }
        // The DC term follows overall brightness, so it is left out of the mean but still gets a
        // bit.
        val mean = (coef.sum() - coef[0]) / 63
        var bits = 0L
        // Index u*8+v puts DC in the most significant bit; 64 shifts fill the Long exactly.
        for (c in coef) bits = (bits shl 1) or (if (c > mean) 1L else 0L)
        // %x prints a negative Long in two's complement, so the result is always 16 characters,
        // which parseUnsignedLong reads back.
        return "%016x".format(bits)
    }

    /** Grey when the channels differ by at most GREY_SPREAD; nearly every pixel must be grey. */
    private fun isBlackWhite(pixels: IntArray): Boolean {
        val grey = pixels.count { p ->
            val r = (p shr 16) and 0xff; val g = (p shr 8) and 0xff; val b = p and 0xff
            maxOf(r, g, b) - minOf(r, g, b) <= GREY_SPREAD
        }
        // With 1,000,000 pixels, 980,000 must be grey.
        return grey >= pixels.size * GREY_SHARE
    }

    /**
     * The weights sum to 1000, so white gives 255; +500 rounds to the nearest value.
     */
    private fun luminance(p: Int): Int = (299 * ((p shr 16) and 0xff) + 587 * ((p shr 8) and 0xff) + 114 * (p and 0xff) + 500) / 1000

    companion object {
        private const val HASH_SIZE = 32
        private const val MIN_SIDE = 128
        private const val GREY_SPREAD = 20
        private const val GREY_SHARE = 0.98
        private val COS = Array(8) { u -> DoubleArray(HASH_SIZE) { x -> cos((2 * x + 1) * u * PI / (2 * HASH_SIZE)) } }

        /** 1 - hamming / 64 of two 16-hex-character hashes: 1 is identical. */
        fun compareHashes(h1: String, h2: String): Double =
            1.0 - java.lang.Long.bitCount(java.lang.Long.parseUnsignedLong(h1, 16) xor java.lang.Long.parseUnsignedLong(h2, 16)) / 64.0

        /**
         * A photo without a hash, such as an undecodable one, scores 0 and never counts as
         * similar.
         */
        fun hashSimilarity(h1: String?, h2: String?): Double = if (h1 == null || h2 == null) 0.0 else compareHashes(h1, h2)
    }
}
