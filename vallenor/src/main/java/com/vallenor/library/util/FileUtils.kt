/*
 * File helpers for MIME types from extensions, Base64 encoding of file or stream contents,
 * resolving a content Uri to the MediaStore DATA path, and stripping file names to a safe
 * character set.
 */
package com.vallenor.library.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap

import com.google.common.io.ByteStreams

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Locale

object FileUtils {
    /**
     * Extension lookup is by the string form of the file. An extension with no known MIME type, or
     * no extension at all, returns fallback.
     */
    fun File.getMimeType(fallback: String = "image/jpeg"): String {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(this.toString())
        if (extension != null) {
            type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
        }
        return type ?: fallback
    }

    /** The file's MIME type from its extension, "image/jpeg" when the extension tells none. */
    fun getMimeType(file: File): String = file.getMimeType()

    @Throws(FileNotFoundException::class)
    fun fileToBase64(file: File) : String? = inputStreamToBase64(file.inputStream())

    /**
     * Returns null when the resolver gives no cursor or no rows. Otherwise it returns the first
     * row's DATA value, which may itself be null.
     */
    fun getPath(context: Context, uri: Uri): String? {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        val cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null)
        if (cursor == null) return null
        // Throws when the provider has no DATA column; returns null when the query returned no
        // rows.
        val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
        if (!cursor.moveToFirst()) {
            cursor.close()
            return null
        }
        val mediaPath: String? = cursor.getString(column_index)
        cursor.close()
        return mediaPath
    }
    /**
     * NO_WRAP gives one line without line breaks. An IOException yields "" rather than null, so
     * callers can't tell it from empty input by null alone.
     */
    fun inputStreamToBase64(input: InputStream) : String? = try {
        val attachmentBytes = ByteStreams.toByteArray(input)
        Base64.encodeToString(attachmentBytes, Base64.NO_WRAP)
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    }

    /**
     * Keeps only ASCII letters, digits, underscores, hyphens and dots. For example, "my
     * file(1).png" becomes "myfile1.png".
     */
    fun satinizeFilename(rawFilename : String) : String {
        val fileName = rawFilename.replace("[^a-zA-Z0-9_\\-\\.]".toRegex(), "")
        return fileName.replace("\\s+".toRegex(), "_")
    }
}
