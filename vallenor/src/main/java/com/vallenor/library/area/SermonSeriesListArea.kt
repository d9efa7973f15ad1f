/*
 * Presents a list of sermon series and serves it from data set on the area instead of fetching a
 * feed. Child SermonSeriesArea entries live in SermonSeriesIndex, which keeps a map from directId
 * to area in step with the list on every add, remove, prune and clear. The private repository's
 * loadInitial returns whatever `data` holds when it runs, so `data` must be set before loading
 * starts. showEntry shows a SermonSeriesArea through the base class and hands a PodCast to the
 * first child that contains it.
 */
package com.vallenor.library.area

import android.os.Bundle
import android.util.Log

import arrow.core.Either

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.sermonseries.SermonSeriesListFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry
import com.vallenor.library.model.PodCast
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.IndexedList

import java.util.Date

import org.w3c.dom.Element

/**
 * The fourth base argument is a string resource formatted with this church's id.
 */
class SermonSeriesListArea(church: Church, id: String) :
    AbstractStylableFeedArea<SermonSeriesArea, SermonSeriesListFragment>(
        church,
        AREA_TYPE,
        id,
        LibApplication.getInstance().getString(R.string.default_church_photo_albums_url, church.id)
    ) {

    companion object {
        private val TAG = SermonSeriesListArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_TYPE: String = "sermonserielist"
    }

    /**
     * Held as SermonSeriesIndex, so the directId lookup changes whenever the list does.
     */
    override val entries = SermonSeriesIndex()
    /**
     * Read by the repository's loadInitial; while it is null, every initial load ends in an error
     * result.
     */
    var data: ListResult<SermonSeriesArea>? = null
    var appFeedId: String? = null

    // The area serves its preloaded data instead of fetching a feed
    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<SermonSeriesArea>, SermonSeriesArea> =
        DummyRepository(this) as FeedRepository<AbstractBasicFeedArea<SermonSeriesArea>, SermonSeriesArea>

    /**
     * A map lookup that returns null when no indexed child has this directId.
     */
    fun getSermonSerieByDirectId(directId: String) = entries.getSermonSerieByDirectId(directId)

    override fun getFragment(): SermonSeriesListFragment? =
        SermonSeriesListFragment.newInstance(arguments)

    override fun hasFragment(): Boolean = true

    /**
     * Uses the area passed to each call rather than the one given to its constructor.
     */
    private class DummyRepository(val area: SermonSeriesListArea) :
        FeedRepository<SermonSeriesListArea, SermonSeriesArea> {
        override suspend fun loadInitial(
            area: SermonSeriesListArea,
            lastUpdated: Date?
        ): Either<ErrorResult, ListResult<SermonSeriesArea>> {

            // Wraps the preloaded data in Right when it is set, otherwise Left with "No content"
            // as both ErrorResult fields.
            return when (area.data != null) {
                true -> Either.Right(area.data!!)
                false -> Either.Left(ErrorResult("No content", "No content"))
            }
        }

        override suspend fun loadPage(
            area: SermonSeriesListArea,
            page: Int
        ): Either<ErrorResult, ListResult<SermonSeriesArea>> {
            TODO("Not yet implemented")
        }
    }

    /**
     * Keeps a secondary map from directId to area beside the list, and each override below updates
     * both sides.
     */
    class SermonSeriesIndex : IndexedList<SermonSeriesArea>() {
        private val sermonSeriesAreasByDirectId: MutableMap<String, SermonSeriesArea> =
            mutableMapOf<String, SermonSeriesArea>()

        override fun pruneIndex() {
            super.pruneIndex()
            // After the base prune, drops any map value that is no longer an element of this list.
            sermonSeriesAreasByDirectId.values.retainAll(this)
        }

        override fun updateSecondaryIndexes(item: SermonSeriesArea) {
            super.updateSecondaryIndexes(item)
            // If two areas share a directId, the one indexed last replaces the earlier one in the
            // map.
            sermonSeriesAreasByDirectId[item.directId] = item
        }

        override fun removeAt(index: Int): SermonSeriesArea {
            // Read before removal so its directId is known; an out-of-range index throws here,
            // before the map changes.
            val area = get(index)
            area.let {
                sermonSeriesAreasByDirectId.remove(it.directId)
            }
            return super.removeAt(index)
        }

        override fun remove(element: SermonSeriesArea): Boolean {
            // The map entry is dropped by key first, then the element is removed from the list.
            sermonSeriesAreasByDirectId.remove(element.directId)
            return super.remove(element)
        }

        override fun clear() {
            super.clear()
            sermonSeriesAreasByDirectId.clear()
        }

        fun getSermonSerieByDirectId(directId: String) = sermonSeriesAreasByDirectId[directId]
    }

    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        // Runs after the base parse and reads the "directId" attribute of the same element.
        this.appFeedId = e.getAttribute("directId")
    }

    override fun <E : Entry, T> showEntry(activity: T, entry: E?, extraArgs: Bundle?)
            where T : LibAbstractActivity<LibApplication> {
        if (entry is SermonSeriesArea) {
            super<AbstractStylableFeedArea>.showEntry(activity, entry, extraArgs)
        } else if (entry is PodCast) {

            // Searches children in list order and stops at the first whose getEntryById finds the
            // podcast. Its areaId is then set to that child's id, so the child shows it in its own
            // context.
            for (area in entries) {
                if (area.getEntryById(entry.id) != null) {
                    entry.areaId = area.id
                    area.showEntry(activity, entry, extraArgs)
                    return
                }
            }
            // No child holds the podcast, so it is only logged and nothing is shown.
            Log.w(
                TAG,
                "showEntry() called with an PodCast with id ${entry.id} not belonging to any child SermonSeriesArea"
            )
        } else {
            // A null entry or any other type is only logged.
            Log.w(
                TAG,
                if (entry == null) {
                    "showEntry() called with NULL entry."
                } else {
                    "showEntry() called with an entry with class ${entry.javaClass.simpleName}"
                }
            )

        }
    }
}
