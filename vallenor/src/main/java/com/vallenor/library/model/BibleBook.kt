/*
 * Represents one book of a Bible edition identified by damId, placed by its order within a
 * BibleArea. Assigning areaId resolves and caches that area, which next, getPrevious and isLast
 * then query, so areaId must be set before they are used. Chapters are created on demand and
 * cached in an array indexed from 1.
 */
package com.vallenor.library.model

import android.os.Bundle
import com.vallenor.library.area.BibleArea
import java.util.Comparator
import java.util.Date
import java.util.HashMap

class BibleBook(
    override val church: Church,
    val damId: String,
    override val id: String,
    override val title: String,
    val order: Int,
    val numberOfChapters: Int
) : Entry {

    private val chapters: Array<BibleChapter?>
    private var area: BibleArea? = null

    override var areaId: String? = null
        set(areaId) {
            field = areaId
            // The area found through the church is cast to BibleArea.
            area = church.getAreaById(this.areaId) as BibleArea?
        }
    override var imageURL: String? = null
        private set
    override var summary: String? = null
        private set
    override var videoURL: String? = null
        private set
    override var date: Date? = null
        private set

    override val arguments: Bundle
        get() {
            val b = Bundle()
            b.putString("com.vallenor.XTRA_ENTRY_ID", id)
            return b
        }

    private val isFirst: Boolean
        get() = order == 1
    /**
     * Scans upward from order + 1, skipping orders that have no book, up to the area's maximum
     * order; for example, from book 3 with no book 4 it returns book 5.
     */
    val next: BibleBook?
        get() {
            var next: BibleBook? = null
            if (!isLast) {
                var i = order + 1
                while (next == null && i <= (area!!.getMaxOrder())) {
                    next = area!!.getBookByOrder(i)
                    i++
                }
            }
            return next
        }

    override val statLogParamters: Map<String, String> = HashMap()

    /**
     * Scans downward to order 1, skipping gaps; the first book returns null at once.
     */
    fun getPrevious(): BibleBook? {
        var previous: BibleBook? = null
        if (!isFirst) {
            var i = order - 1
            while (previous == null && i > 0) {
                previous = area!!.getBookByOrder(i)
                i--
            }
        }
        return previous
    }

    val isLast: Boolean
        get() = order == (area!!.getMaxOrder())

    /**
     * Index 0 is never used, so with 50 chapters the array holds 51 slots; getChapter(0) and
     * getChapter(51) return null, and getChapter(3) creates chapter 3 once and then returns the
     * same object.
     */
    fun getChapter(chapterId: Int): BibleChapter? {
        var result: BibleChapter? = null
        if (chapterId in 1..numberOfChapters) {
            result = chapters[chapterId]
            if (result == null) {
                result = BibleChapter(church, this, chapterId)
                chapters[chapterId] = result
            }
        }
        return result
    }

    override fun hasVideoURL(): Boolean {
        return false
    }

    override fun hasImageURL(): Boolean {
        return false
    }

    init {
        chapters = arrayOfNulls(numberOfChapters + 1)
    }

    companion object {
        private val DEBUG = false
        private val TAG = RecentEntry::class.java.simpleName
        /**
         * Sorts books in ascending order.
         */
        val BOOK_COMPARATOR: Comparator<BibleBook> = java.util.Comparator { o1, o2 -> o1.order - o2.order }
    }
}
