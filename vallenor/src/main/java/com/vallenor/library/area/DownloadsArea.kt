package com.vallenor.library.area

import android.os.Environment

import com.vallenor.library.downloadManager.DownloadsFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Note
import com.vallenor.library.util.FileUtils

import java.io.File

import org.w3c.dom.Element

/**
 * church and key must be non-null, otherwise construction throws.
 */
class DownloadsArea(church: Church?, key: String?) :
    AbstractArea(
        church!!,
        AREA_TYPE,
        key!!
    ), AbstractArea.FragmentProviderArea<DownloadsFragment> {

    override fun getFragment()  =
        DownloadsFragment.newInstance(arguments)

    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        // Falls back to a fixed title only when the XML gave neither title nor long title.
        if (title == null && longTitle == null) {
            title = "Downloads"
        }
    }

    companion object {
        private val TAG = DownloadsArea::class.java.simpleName
        private const val DEBUG = false

        const val AREA_TYPE = "downloads"
        private const val SERMON_LOCAL_DIR = "podcasts"
        private const val SERMON_NOTES_LOCAL_DIR = "sermonNotes"

        @JvmStatic
        fun getSermonNotesLocalFile(note: Note?, url: String?): File? {
            var file: File? = null
            if (note != null) {
                val sermonNotesDownloadsDirectory: File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), SERMON_NOTES_LOCAL_DIR)
                if (!sermonNotesDownloadsDirectory.exists()) {
                    sermonNotesDownloadsDirectory.mkdirs()
                }

                val fileName = getSermonNoteLocalFilename(note)
                file = File(sermonNotesDownloadsDirectory, fileName)
            }
            return file
        }

        /**
         * Relative path under the public Downloads folder, matching the file built by
         * getSermonNotesLocalFile.
         */
        fun getSermonNoteLocalFullPath(note: Note): String {
            return "$SERMON_NOTES_LOCAL_DIR/${getSermonNoteLocalFilename(note)}"
        }

        /**
         * Title and id are joined so notes with equal titles still get distinct names.
         */
        private fun getSermonNoteLocalFilename(note: Note): String {
            return FileUtils.satinizeFilename(note.title + "_" + note.id) + ".txt"
        }

    }
}
