package com.vallenor.library.features.notes

import arrow.core.Either

import com.vallenor.library.LibApplication
import com.vallenor.library.area.NotesArea
import com.vallenor.library.features.notes.db.SavedNote
import com.vallenor.library.features.thub.AppsUserDataRepository
import com.vallenor.library.model.Note
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.IOUtils
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.DateUtils
import com.vallenor.library.util.ISO8601DateParser

import java.util.Date

import org.json.JSONObject

/**
 * Loads notes from the area's JSON feed and merges in the text of notes the user saved earlier.
 */
object NotesRepository : FeedRepository<NotesArea, Note> {
    private val application: LibApplication = LibApplication.getInstance()
    /**
     * Upper bound for accepted pubDate values, refreshed on every initial load before items are
     * decoded.
     */
    private var firstSecondOfTomorrow : Long = 0

    /**
     * A coroutine suspend method to load the first entries of the feed
     *
     * @param area the [NotesArea] for this feed
     * @param lastUpdated the [Date] of the last update, so we can ask just for new content
     * @return a [ListResult] containing the first page entries/pagination/update date....
     */
    override suspend fun loadInitial(area: NotesArea, lastUpdated: Date?): Either<ErrorResult, ListResult<Note>> {
        val loader = application.loader
        val endpoint = area.feedURL
        return if (endpoint == null) {
            val result = ErrorResult("Error retrieving Notes",
                    "No endpoint defined.")
            Either.Left(result)
        } else {
            try {
                // latest content on first load, cached content (or network) otherwise
                val sourceType = if (lastUpdated == null) IOUtils.SOURCE.LATEST_CONTENT else IOUtils.SOURCE.VALID_CACHED_THEN_NETWORK_CONTENT
                val responseJSON = loader.getJSONContent(endpoint, sourceType)
                val updated = ISO8601DateParser.parse(responseJSON.getString("updated"))
                // Must be set before decodeItem runs, since decodeItem drops items dated after
                // this cut-off.
                firstSecondOfTomorrow = DateUtils.getNextDayPartInSeconds(Date())
                // Unchanged feed: returns a null list with count 0 so the caller keeps its current
                // entries.
                return if (lastUpdated != null && lastUpdated == updated) {
                    val result = ListResult<Note>(null, updated!!, 0)
                    Either.Right(result)
                } else {
                    val entries = ArrayList<Note>()
                    // create entries
                    val items = responseJSON.getJSONArray("items")
                    val length = items.length()
                    for (j in 0 until length) {
                        val itemObj = items.getJSONObject(j)
                        val item = decodeItem(area, itemObj)
                        if (item != null) {
                            entries.add(item)
                        }
                    }

                    // assign previously saved notes to the item.data field
                    val notesDao = application.database.savedNoteDao()
                    val prefs  = application.settings
                    val prefsEditor = prefs.edit()
                    val newStore = mutableListOf<SavedNote>()
                    for (item in entries) {
                        // Legacy preference key per item id, e.g. id "42" gives
                        // PREFS_SERMON_NOTES_DATA_42.
                        val key = String.format("PREFS_SERMON_NOTES_DATA_%1\$s", item.id)
                        val notes = prefs.getString(key, "")
                        // check if there are old stored notes in Shared Preferences and migrate them to SavedNote database
                        if (notes != null && notes.isNotBlank()) {
                            newStore.add(SavedNote(item.alternateURL!!, notes))
                            prefsEditor.remove(key)
                            item.data = notes
                        } else {
                            // Without legacy text, the database is looked up by alternateURL.
                            val savedNote = notesDao.loadById(item.alternateURL)
                            if (savedNote != null) item.data = savedNote.note
                        }
                    }

                    // The database insert, preference removal and app-data save happen only when
                    // something was migrated.
                    if (newStore.isNotEmpty()) {
                        notesDao.insertAll(*newStore.toTypedArray())
                        // Preference removals are applied only after the database insert, so a
                        // failing insert throws first and the old notes stay in preferences.
                        prefsEditor.apply()
                        AppsUserDataRepository.saveAppData()
                    }

                    val result = ListResult(entries, updated!!, entries.size)
                    Either.Right(result)
                }
            } catch (e: Exception) {
                Either.Left(ErrorResult("Error retrieving Notes",
                        e.localizedMessage))
            }
        }
    }

    /**
     * Pagination is not supported for notes, so this always returns an error
     *
     * @param area the [NotesArea] for this feed
     * @param page a number indicating the page we want to load
     * @return an [ErrorResult] stating that pagination is not supported
     */
    override suspend fun loadPage(area: NotesArea, page: Int): Either<ErrorResult, ListResult<Note>> {
        return Either.Left(
                ErrorResult("Not supported",
                        "This content type does not support pagination."))
    }

    /**
     * Returns null for items with a missing or unparsable pubDate, or one dated after
     * firstSecondOfTomorrow.
     */
    private fun decodeItem(area: NotesArea, itemObj: JSONObject) : Note? {
        val sermon = Note(area.church)
        var date : Date? = null
        if (itemObj.has("pubDate")) {
            try {
                date = ISO8601DateParser.parse(itemObj.getString("pubDate"))
            } catch (e: Exception) {
            }
        }
        // Dates are compared in whole seconds, so items dated any time today are kept and
        // future-dated ones are skipped.
        if (date != null && DateUtils.getDatePartInSeconds(date) < firstSecondOfTomorrow) {
            sermon.date = date
            // id and title are required; getString throws and the whole load fails if either is
            // absent.
            sermon.id = itemObj.getString("id")
            sermon.title = itemObj.getString("title")
            sermon.subtitle = itemObj.optString("subtitle")
            sermon.author = itemObj.optString("author")
            sermon.alternateURL = itemObj.optString("htmlUrl")
            sermon.imageURL = itemObj.optString("imageUrl")
            if (itemObj.has("updated")) {
                try {
                    // A bad updated value is ignored and leaves the field unset rather than
                    // rejecting the item.
                    sermon.updated = ISO8601DateParser.parse(itemObj.optString("updated"))
                } catch (ignore: Exception) {
                }
            }
            sermon.areaId = area.id
            return sermon
        } else {
            return null
        }

    }

    private val TAG = NotesRepository::class.java.simpleName
    private const val DEBUG = false
}
