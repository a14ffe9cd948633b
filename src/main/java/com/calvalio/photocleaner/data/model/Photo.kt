/*
 * Serializable description of one image: id, Uri, path, name, MIME type, dimensions, timestamps
 * and size; the Uri is serialized through UriSerializer.
 */
package com.calvalio.photocleaner.data.model

import android.net.Uri
import kotlinx.serialization.Serializable

@Serializable
data class Photo(
    val id: Long,
    @Serializable(with = UriSerializer::class)
    val uri: Uri,
    val path: String,
    val name: String,
    val mimeType: String,
    val width: Int,
    val height: Int,
    val dateModified: Long,
    val dateAdded: Long,
    val size: Long
)
