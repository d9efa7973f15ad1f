/*
 * Loads a church's Bible content on the IO dispatcher and returns an Either, with an ErrorResult
 * on the left or a ListResult on the right. loadInitial builds BibleBook objects from the book
 * list and sorts them, and loadChapterVerses builds the verses of one chapter. Both methods
 * resolve a relative path to a URL through the application loader and turn any exception into a
 * Connection Error result.
 */
package com.vallenor.library.features.bible

import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.vallenor.library.LibApplication
import com.vallenor.library.area.BibleArea
import com.vallenor.library.model.BibleBook
import com.vallenor.library.model.BibleChapter
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.IOUtils
import com.vallenor.library.repository.ListResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * Reads the Bible of a church from its content host: the book list (BOOKS_PATH, a JSON array of
 * BibleBookDTO) and the verses of one chapter (CHAPTER_PATH_TEMPLATE with dam id, book id and
 * chapter number, a JSON array of {verse_id, verse_text}).
 */
class BibleRepository : FeedRepository<BibleArea, BibleBook> {

    private val application: LibApplication = LibApplication.getInstance()

    override suspend fun loadInitial(activity: BibleArea, lastUpdate: Date?): Either<ErrorResult, ListResult<BibleBook>> =
        withContext(Dispatchers.IO) {
            try {
                val church = activity.church
                val url = application.loader.getImageURL(church.id, BOOKS_PATH)
                // A first load, with no lastUpdate, asks for the latest content; later loads
                // accept a valid cached copy before going to the network.
                val source = if (lastUpdate == null) IOUtils.SOURCE.LATEST_CONTENT else IOUtils.SOURCE.VALID_CACHED_THEN_NETWORK_CONTENT
                val array = application.loader.getJSONArrayContent(url, source)
                val books = mutableListOf<BibleBook>()
                for (i in 0 until array.length()) {
                    val jo = array.getJSONObject(i)
                    // Missing optional fields get defaults: the name becomes the book id, the
                    // order becomes the position plus one (the third object gets 3), and the
                    // chapter count becomes 0. A missing book_id throws and fails the whole load.
                    val dto = BibleBookDTO(
                        damId = jo.optString("dam_id"),
                        id = jo.getString("book_id"),
                        name = jo.optString("book_name", jo.getString("book_id")),
                        order = jo.optInt("book_order", i + 1),
                        numberOfChapters = jo.optInt("number_of_chapters", 0),
                        chapters = jo.optString("chapters")
                    )
                    val book = BibleBook(church, dto.damId, dto.id, dto.name, dto.order, dto.numberOfChapters)
                    // Tags each book with the area it was loaded for.
                    book.areaId = activity.id
                    books.add(book)
                }
                // The books are sorted by BibleBook.BOOK_COMPARATOR rather than kept in JSON
                // order.
                books.sortWith(BibleBook.BOOK_COMPARATOR)
                ListResult<BibleBook>(books, Date()).right()
            } catch (e: Exception) {
                // Any parse or network exception becomes a left value, so callers never receive it
                // as an exception.
                ErrorResult("Connection Error", e.localizedMessage).left()
            }
        }

    override suspend fun loadPage(activity: BibleArea, page: Int): Either<ErrorResult, ListResult<BibleBook>> {
        // The book list comes in one piece.
        return ErrorResult("Not supported", "This content type does not support pagination.").left()
    }

    suspend fun loadChapterVerses(chapter: BibleChapter): Either<ErrorResult, ListResult<BibleChapter.BibleVerse>> =
        withContext(Dispatchers.IO) {
            try {
                val book = chapter.book
                // For dam id D, book id B and chapter 3, the path is bible/D/B/3.json.
                val path = String.format(CHAPTER_PATH_TEMPLATE, book.damId, book.id, chapter.id)
                val url = application.loader.getImageURL(chapter.church.id, path)
                // Chapters always accept a valid cached copy first, unlike the first load of the
                // book list.
                val array = application.loader.getJSONArrayContent(url, IOUtils.SOURCE.VALID_CACHED_THEN_NETWORK_CONTENT)
                val verses = mutableListOf<BibleChapter.BibleVerse>()
                for (i in 0 until array.length()) {
                    val jo = array.getJSONObject(i)
                    // A missing verse_id falls back to the position plus one, so the first verse
                    // becomes "1"; missing text becomes an empty string.
                    verses.add(BibleChapter.BibleVerse(jo.optString("verse_id", (i + 1).toString()), jo.optString("verse_text")))
                }
                ListResult<BibleChapter.BibleVerse>(verses, Date()).right()
            } catch (e: Exception) {
                ErrorResult("Connection Error", e.localizedMessage).left()
            }
        }

    companion object {
        private val TAG = BibleRepository::class.java.simpleName
        private const val DEBUG = false
        const val BOOKS_PATH = "bible/books.json"
        /**
         * Positional format arguments: the first and second are strings, and the third is the
         * integer chapter number.
         */
        const val CHAPTER_PATH_TEMPLATE = "bible/%1\$s/%2\$s/%3\$d.json"
    }
}
