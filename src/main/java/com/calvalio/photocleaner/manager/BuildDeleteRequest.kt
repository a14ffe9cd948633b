package com.calvalio.photocleaner.manager

import android.content.ContentUris
import android.os.Build
import android.provider.MediaStore

/**
 * Returns URIs on Android 10 and up, otherwise true if any row was deleted; any exception gives
 * false.
 */
internal fun PhotoScanManager.buildDeleteRequest(photoIds: Set<Long>): Any {
    return try {
        // From Android 10 on only the content URIs are returned; older versions delete the rows directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) photoIds.map { ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it) }
        else (context.contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id IN (${photoIds.joinToString(",")})", null) > 0)
    } catch (_: Exception) { false }
}
