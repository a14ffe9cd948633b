/*
 * Stand-in for the device's media provider (MediaStore), which is part of the device, not of the app.
 * Registered under the "media" authority in Robolectric, it serves the image files of one folder:
 * query of the images collection (selection, arguments and sort order run on the folder's rows),
 * delete of a photo's uri or of a selection, openFile for display and decoding, and the system delete
 * request (MediaStore.createDeleteRequest), whose confirmation deletes the files.
 */
package stubs

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.CursorWrapper
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.CRC32
import javax.imageio.ImageIO

class FolderMediaProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    /** The folder's image files as rows of an in-memory table, so SQL selections run as MediaStore runs them. */
    private fun rows(): SQLiteDatabase {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _size INTEGER, _data TEXT, mime_type TEXT, width INTEGER, height INTEGER, date_modified INTEGER, date_added INTEGER)")
        for (file in files()) {
            val size = try { ImageIO.read(file)?.let { it.width to it.height } } catch (e: Exception) { null }
            db.insert("images", null, ContentValues().apply {
                put("_id", idOf(file))
                put("_display_name", file.name)
                put("_size", file.length())
                put("_data", file.absolutePath)
                put("mime_type", MIME[file.extension.lowercase()])
                put("width", size?.first ?: 0)
                put("height", size?.second ?: 0)
                // date_added repeats the file's modified time in this stub; MediaStore records
                // when the item was added.
                put("date_modified", file.lastModified() / 1000)
                put("date_added", file.lastModified() / 1000)
            })
        }
        return db
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, args) = scoped(uri, selection, selectionArgs)
        val db = rows()
        return object : CursorWrapper(db.query("images", projection, where, args, null, null, sortOrder)) {
            override fun close() { super.close(); db.close() }
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = scoped(uri, selection, selectionArgs)
        rows().use { db ->
            db.query("images", arrayOf("_data"), where, args, null, null, null).use { c ->
                var deleted = 0
                while (c.moveToNext()) if (File(c.getString(0)).delete()) deleted++
                return deleted
            }
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = files().firstOrNull { idOf(it) == ContentUris.parseId(uri) } ?: throw FileNotFoundException(uri.toString())
        // Always opened read-only whatever mode is asked, unlike MediaStore, which honours write
        // modes.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /** MediaStore.createDeleteRequest: a PendingIntent for the confirmation; see [confirmDelete]. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "create_delete_request") return null
        val clip = extras!!.getParcelable<android.content.ClipData>("clip_data")!!
        val uris = ArrayList((0 until clip.itemCount).map { clip.getItemAt(it).uri })
        val intent = Intent(ACTION_CONFIRM_DELETE).putParcelableArrayListExtra(EXTRA_URIS, uris)
        val pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        return Bundle().apply { putParcelable("result", pending) }
    }

    /**
     * Every uri has no type here, and insert and update change nothing, unlike MediaStore.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    /** A photo's uri narrows the selection to its row. */
    private fun scoped(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) return selection to args
        val id = ContentUris.parseId(uri).toString()
        return (if (selection == null) "_id = ?" else "_id = ? AND ($selection)") to arrayOf(id) + (args ?: emptyArray())
    }

    companion object {
        const val ACTION_CONFIRM_DELETE = "stubs.media.CONFIRM_DELETE"
        const val EXTRA_URIS = "uris"
        private val MIME = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif", "bmp" to "image/bmp", "webp" to "image/webp")

        /** The folder served; set before the provider is registered. */
        lateinit var folder: File

        fun files(): List<File> = folder.listFiles().orEmpty().filter { it.isFile && it.extension.lowercase() in MIME }.sortedBy { it.name }

        /** A row id that stays the same for a file name across runs. */
        fun idOf(file: File): Long = CRC32().apply { update(file.name.toByteArray()) }.value

        /** The user confirmed the system delete request: the provider deletes what it names. */
        fun confirmDelete(resolver: android.content.ContentResolver, request: Intent): Int =
            request.getParcelableArrayListExtra<Uri>(EXTRA_URIS).orEmpty().sumOf { resolver.delete(it, null, null) }
    }
}
