/*
 * Reads every image row from MediaStore's external images table, newest modification first, into
 * Photo objects whose URIs are built from each row id. If the query throws or returns no cursor,
 * the result is an empty list. If an error happens while rows are being read, the photos gathered
 * so far are returned.
 */
package com.calvalio.photocleaner.manager

import android.content.ContentUris
import android.provider.MediaStore
import com.calvalio.photocleaner.data.model.Photo

internal fun PhotoScanManager.queryMediaStorePhotos(): ArrayList<Photo> {
    val p = ArrayList<Photo>()
    val proj = arrayOf("_id", "_display_name", "date_added", "_size", "_data", "mime_type", "width", "height", "date_modified")
    val c = try {
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, "date_modified DESC")
    } catch (_: Exception) { null } ?: return p
    return try {
        c.use {
            // getColumnIndexOrThrow throws if a column is absent, and the outer catch then returns
            // the list while it is still empty.
            val idI = it.getColumnIndexOrThrow("_id")
            val dI = it.getColumnIndexOrThrow("_data")
            val ndI = it.getColumnIndexOrThrow("_display_name")
            val mI = it.getColumnIndexOrThrow("mime_type")
            val wI = it.getColumnIndexOrThrow("width")
            val hI = it.getColumnIndexOrThrow("height")
            val moI = it.getColumnIndexOrThrow("date_modified")
            val daI = it.getColumnIndexOrThrow("date_added")
            val sI = it.getColumnIndexOrThrow("_size")
            while (it.moveToNext()) {
                val id = it.getLong(idI)
                p.add(Photo(id, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), it.getString(dI), it.getString(ndI), it.getString(mI), it.getInt(wI), it.getInt(hI), it.getLong(moI), it.getLong(daI), it.getLong(sI)))
            }
            // processedCount is set only after every row has been read, so it stays unchanged when
            // reading fails partway.
            processedCount.value = p.size
            p
        }
    } catch (_: Exception) { p }
}
