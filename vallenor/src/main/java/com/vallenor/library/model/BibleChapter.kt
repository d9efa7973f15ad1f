/*
 * Holds one chapter of a BibleBook, numbered id from 1, together with the verses added to it.
 * Previous and next chapters come from the book's getChapter, so they are the book's cached
 * instances. isLoaded starts false and is left for callers to update.
 */
package com.vallenor.library.model

import android.os.Bundle

class BibleChapter(
    val church: Church,
    var book: BibleBook,
    var id: Int
) {

    private val word: MutableList<BibleVerse>
    var isLoaded = false // indicates chapter has been loaded

    val title: String
        get() = Integer.toString(id)
    /**
     * Puts each verse's number in a small superscript before its text. For example, verse 1
     * "In..." becomes " <sup><small>1</small></sup>&nbsp;In...".
     */
    val wordAsHTML: String
        get() {
            val sb = StringBuilder()
            for (b in word) {
                sb.append(" <sup><small>")
                sb.append(b.number)
                sb.append("</small></sup>&nbsp;")
                sb.append(b.verse)
            }
            return sb.toString()
        }

    /**
     * Uses the same entry-id key as BibleBook.arguments and adds the chapter number under the
     * index key.
     */
    val arguments: Bundle
        get() {
            val b = Bundle()
            b.putString("com.vallenor.XTRA_ENTRY_ID", book.id)
            b.putInt("com.vallenor.XTRA_ENTRY_INDEX", id)
            return b
        }

    /**
     * Returns null on the last chapter, so navigation stops at the end of the book.
     */
    val next: BibleChapter?
        get() = if (!isLast) {
            book.getChapter(id + 1)
        } else null

    val isLast: Boolean
        get() = id == book.numberOfChapters

    val previous: BibleChapter?
        get() = if (!isFirst) {
            book.getChapter(id - 1)
        } else null

    val isFirst: Boolean
        get() = id == 1

    /**
     * Verses are kept in the order they are added, and wordAsHTML outputs them in that order
     * without sorting.
     */
    fun addVerse(verse: BibleVerse) {
        word.add(verse)
    }

    init {
        word = ArrayList()
    }

    class BibleVerse(val number: String, var verse: String)

    companion object {
        private val DEBUG = false
        private val TAG = RecentEntry::class.java.simpleName
    }
}
