package com.vallenor.library.area

import android.os.Bundle

import arrow.core.Either

import com.vallenor.library.ChurchActivity
import com.vallenor.library.externalapps.YouVersionBibleApp
import com.vallenor.library.features.bible.BibleFragment
import com.vallenor.library.features.bible.BibleRepository
import com.vallenor.library.model.BibleBook
import com.vallenor.library.model.BibleChapter
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.IndexedList

import java.util.HashMap

import org.w3c.dom.Element

/**
 * church must be non-null; the feed URL is empty because verses come from BibleRepository.
 */
class BibleArea(church: Church?, id: String) :
    AbstractFeedArea<BibleBook, BibleFragment>(church!!, AREA_TYPE, id, "") {

    private var openYouVersion = false

    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<BibleBook>, BibleBook> =
        BibleRepository() as FeedRepository<AbstractBasicFeedArea<BibleBook>, BibleBook>

    override val entries: BibleIndex = BibleIndex()

    override fun getFragment(): BibleFragment? =
        if (hasFragment()) BibleFragment.newInstance(arguments) else null

    /**
     * With a YouVersion bible the external app is opened instead of a fragment, and true reports
     * the area as handled.
     */
    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean =
        if (openYouVersion) {
            YouVersionBibleApp.getExternalApp(church).openApp(activity)
            true
        } else {
            super.activate(activity, extras)
        }

    fun getBookByOrder(order: Int) = entries.getBookByOrder(order)

    fun getMaxOrder() = entries.maxOrder

    /**
     * Mirrors activate: no in-app fragment when YouVersion is used, so getFragment returns null
     * then.
     */
    override fun hasFragment(): Boolean = !openYouVersion

    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        // Without the attribute the previous setting is kept; any value other than "youversion"
        // turns it off.
        if (e.hasAttribute("bibleType")) {
            openYouVersion = "youversion" == e.getAttribute("bibleType")
        }
    }

    /**
     * Errors pass through unchanged; on success the verses are appended to the given chapter,
     * which is marked loaded and returned.
     */
    suspend fun loadChapter(chapter: BibleChapter): Either<ErrorResult, BibleChapter> {
        val ret = (repository as BibleRepository).loadChapterVerses(chapter)
        val finalRet: Either<ErrorResult, BibleChapter> = when (ret) {
            is Either.Left<ErrorResult> -> ret
            is Either.Right<ListResult<BibleChapter.BibleVerse>> -> {
                val listResult = ret.value
                // Throws if a successful result carries null items.
                for (verse in listResult.items!!) {
                    chapter.addVerse(verse)
                }
                chapter.isLoaded = true
                Either.Right(chapter)
            }
        }
        return finalRet
    }

    override fun showAreaTitle(): Boolean {
        return false
    }

    /**
     * Keeps a book lookup by order alongside the list, plus the highest order seen.
     */
    class BibleIndex : IndexedList<BibleBook>() {
        private val indexByOrder = HashMap<Int, BibleBook>()
        var maxOrder: Int = 0

        // drops order entries of books that are no longer in the list
        override fun pruneIndex() {
            super.pruneIndex()
            indexByOrder.values.retainAll(this)
        }

        /**
         * A later book with the same order replaces the earlier one in the lookup.
         */
        override fun updateSecondaryIndexes(item: BibleBook) {
            super.updateSecondaryIndexes(item)
            indexByOrder.put(item.order, item)
            // maxOrder only grows here; removals leave it unchanged, and only clear resets it to
            // 0.
            maxOrder = maxOrder.coerceAtLeast(item.order)
        }

        /**
         * The book is read before removal so its order entry can be dropped.
         */
        override fun removeAt(index: Int): BibleBook {
            val item = this.get(index) as BibleBook
            indexByOrder.remove(item.order)
            return super.removeAt(index)
        }

        override fun remove(element: BibleBook): Boolean {
            indexByOrder.remove(element.order)
            return super.remove(element)
        }

        override fun clear() {
            super.clear()
            indexByOrder.clear()
            maxOrder = 0
        }

        /**
         * Returns null when no book has that order.
         */
        fun getBookByOrder(order: Int) = indexByOrder[order]
    }

    companion object {
        private val TAG = BibleArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_TYPE = "bible2"
        const val INITIAL_BOOK = "John"
        const val INITIAL_CHAPTER = 1
    }

}
