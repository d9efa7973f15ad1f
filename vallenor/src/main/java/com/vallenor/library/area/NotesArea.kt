/*
 * Defines a church's notes area, which builds the notes list and detail fragments and keeps its
 * notes in a list that is also indexed by alternate URL. Companion helpers store a per-church
 * notes email in the app settings, keyed by church id, and save a note's JSON into the saved-note
 * database. The email setter and the note saver each call AppsUserDataRepository.saveAppData only
 * when the stored value actually changes.
 */
package com.vallenor.library.area

import android.content.SharedPreferences
import android.os.Bundle
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.notes.NoteDetailFragment
import com.vallenor.library.features.notes.NotesFragment
import com.vallenor.library.features.notes.NotesRepository
import com.vallenor.library.features.notes.db.SavedNote
import com.vallenor.library.features.thub.AppsUserDataRepository
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.Note
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.util.IndexedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.w3c.dom.Element
import java.util.HashMap

class NotesArea(
    church: Church,
    id: String
) : AbstractFeedArea<Note, NotesFragment>(
    church, AREA_TYPE, id,
    LibApplication.getInstance().getString(R.string.default_church_notes_url, church.id)
), AbstractFeedArea.ItemDetailFragmentProvider<NoteDetailFragment> {

    override val entries = NotesIndex()

    override val repository: FeedRepository<AbstractBasicFeedArea<Note>, Note> =
        NotesRepository as FeedRepository<AbstractBasicFeedArea<Note>, Note>

    override fun getFragment(): NotesFragment? {
        return NotesFragment.newInstance(arguments)
    }

    override fun hasFragment(): Boolean {
        return true
    }

    override fun initFromXML(e: Element) {
        super.initFromXML(e)
    }

    /**
     * Each call returns a new provider that captures args and builds a fresh NoteDetailFragment
     * from them whenever getFragment is called.
     */
    override fun getItemDetailFragmentProvider(args: Bundle?): AbstractArea.FragmentProviderArea<NoteDetailFragment> {
        return object : AbstractArea.FragmentProviderArea<NoteDetailFragment> {
            override fun getFragment(): NoteDetailFragment {
                return NoteDetailFragment.newInstance(args)
            }
        }
    }

    fun getNoteByUrl(url: String): Note? {
        return entries.getNoteByUrl(url)
    }

    /**
     * Keeps indexByUrl in step with the list: entries are added when the base list updates
     * secondary indexes, and they are dropped on each removal path and on clear.
     */
    class NotesIndex : IndexedList<Note>() {
        private val indexByUrl = HashMap<String, Note>()

        // Drops url entries whose note is no longer in the list
        override fun pruneIndex() {
            super.pruneIndex()
            // Removing through the values view deletes the map entries themselves, so the urls of
            // notes no longer in the list disappear.
            indexByUrl.values.retainAll(this)
        }

        override fun updateSecondaryIndexes(element: Note) {
            super.updateSecondaryIndexes(element)
            // alternateURL must be non-null or the !! throws, and a later note with the same url
            // replaces the earlier one in the map.
            indexByUrl[element.alternateURL!!] = element
        }

        override fun removeAt(index: Int): Note {
            // The entry is read before super.removeAt so that its url is still known for the map
            // removal.
            val entry = get(index)
            indexByUrl.remove(entry.alternateURL)
            return super.removeAt(index)
        }

        override fun remove(element: Note): Boolean {
            indexByUrl.remove(element.alternateURL)
            return super.remove(element)
        }

        override fun clear() {
            super.clear()
            indexByUrl.clear()
        }

        fun getNoteByUrl(url: String): Note? {
            return indexByUrl.get(url)
        }
    }

    companion object {
        const val AREA_TYPE: String = "notedoc"
        private val TAG: String = NotesArea::class.java.getSimpleName()
        private const val DEBUG = false

        /**
         * If no email is stored for this church, this returns the identified THubManager user's
         * email, or an empty string when no user is identified. A null churchId is formatted as
         * the text null in the key.
         */
        fun getEmail(churchId: String?): String? {
            val app: LibApplication = LibApplication.getInstance()
            val manager: THubManager = THubManager

            var user: String? = ""
            if (manager.isIdentified) {
                user = manager.email
            }
            return app.getSettings().getString(
                String.format("PREFS_SERMON_NOTES_EMAIL_%1\$s", churchId),
                user
            )
        }

        fun setEmail(churchId: String?, username: String) {
            // Read before writing so that the sync below runs only on a real change; e.g. if the
            // stored email is a@x and a@x is set again, saveAppData is skipped.
            val original = getEmail(churchId)

            val app: LibApplication = LibApplication.getInstance()

            val editor = app.getSettings().edit()
            restoreEmail(editor, churchId, username)
            editor.apply()
            if (username != original) {
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        AppsUserDataRepository.saveAppData()
                    }
                }
            }
        }

        fun restoreEmail(edit: SharedPreferences.Editor, churchId: String?, email: String?) {
            // A null or blank email removes the key, so a later getEmail falls back to the
            // identified user's email again.
            if (email == null || email.isBlank()) {
                edit.remove(String.format("PREFS_SERMON_NOTES_EMAIL_%1\$s", churchId))
            } else {
                edit.putString(
                    String.format(
                        "PREFS_SERMON_NOTES_EMAIL_%1\$s",
                        churchId
                    ), email
                )
            }
        }

        fun saveNote(note: Note?, json: String) {
            // runBlocking waits for its launched child, so the caller is blocked until the
            // database check and write on the IO dispatcher finish; note.data is updated in memory
            // first.
            runBlocking {
                if (note == null) return@runBlocking
                note.data = json
                launch {
                    withContext(Dispatchers.IO) {
                        val db = LibApplication.getInstance().getDatabase()
                        val dao = db.savedNoteDao()
                        val saved = dao.loadById(note.alternateURL)
                        // Writes and syncs only when no row exists for this url or its stored JSON
                        // differs, so saving unchanged JSON costs one lookup.
                        if (saved == null || saved.note != json) {
                            dao.insertAll(SavedNote(note.alternateURL!!, json))
                            AppsUserDataRepository.saveAppData()
                        }
                    }
                }
            }
        }
    }
}
