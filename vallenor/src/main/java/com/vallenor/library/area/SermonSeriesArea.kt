package com.vallenor.library.area

import android.os.Bundle
import android.util.Log

import arrow.core.Either

import com.vallenor.library.features.podcasts.PodCastDetailFragment
import com.vallenor.library.features.sermonseries.SermonSeriesFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry
import com.vallenor.library.model.PodCast
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.ISO8601DateParser

import java.util.Date
import java.util.HashMap

import org.json.JSONObject

/**
 * One sermon series of an app feed: an area of its own (listing the series' podcasts) and, at the
 * same time, an entry of the feed's SermonSeriesListArea. The podcasts come with the series item
 * of the feed JSON, so nothing is fetched when the area loads.
 *
 * The area id is "appfeed/serieslist/series/<feedId>/<id>", the deep path AreaIndex resolves.
 */
class SermonSeriesArea(church: Church, id: String, feedId: String) :
    AbstractFeedArea<PodCast, SermonSeriesFragment?>(church, AREA_TYPE, buildAreaId(feedId, id), null), Entry,
    AbstractFeedArea.ItemDetailFragmentProvider<PodCastDetailFragment> {

    /**
     * The series id inside its feed, used by the list area's index.
     */
    var directId: String = id

    val appFeedId: String = feedId

    var hasDownloadedPodcasts: Boolean = false

    var squareImageURL: String? = null

    override var imageURL: String? = null

    override var summary: String? = null

    override var date: Date? = null

    override val videoURL: String?
        get() = null

    override val areaId: String?
        get() = id

    /**
     * The podcasts of the series as read by initFromJSON; loadInitial hands them to the entries.
     */
    private var podcasts: ListResult<PodCast>? = null

    /**
     * The cast is unchecked and erased at run time. SeriesRepository reads its argument as a
     * SermonSeriesArea, so it must only be called with instances of this class.
     */
    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<PodCast>, PodCast> =
        SeriesRepository as FeedRepository<AbstractBasicFeedArea<PodCast>, PodCast>

    override fun getFragment(): SermonSeriesFragment? = SermonSeriesFragment.newInstance(arguments)

    /**
     * A podcast of the series opens in the podcast detail, which shows the series title above it.
     */
    override fun getItemDetailFragmentProvider(args: Bundle?): AbstractArea.FragmentProviderArea<PodCastDetailFragment> {
        return object : AbstractArea.FragmentProviderArea<PodCastDetailFragment> {
            override fun getFragment(): PodCastDetailFragment = PodCastDetailFragment.newInstance(args)
        }
    }

    /**
     * Either image counts, so an area with only a square image still reports one.
     */
    override fun hasImageURL(): Boolean = !imageURL.isNullOrBlank() || !squareImageURL.isNullOrBlank()

    override fun hasVideoURL(): Boolean = false

    override val arguments: Bundle
        get() {
            val args: Bundle = super.arguments
            // Each read starts from super.arguments and adds the series id inside its feed
            // (directId), not the full area id.
            args.putString("com.vallenor.XTRA_ENTRY_ID", directId)
            return args
        }

    override val statLogParamters: Map<String, String>
        get() {
            val params: MutableMap<String, String> = HashMap()
            // Logs the full area id, e.g. "appfeed/serieslist/series/7/101". The title key is left
            // out while title is null.
            params["id"] = id
            title?.let { params["title"] = it }
            return params
        }

    /**
     * Reads one item of the feed's "series.items" array:
     * {"id", "title", "description", "imageUrl", "squareImageUrl", "updated",
     *  "media": [{"id", "title", "description", "author", "date", "imageUrl", "audioUrl", "videoUrl"}]}.
     * Missing keys leave the fields empty; a media item without an id is skipped.
     */
    fun initFromJSON(item: JSONObject) {
        // optString yields "" for a missing key. ifBlank turns that, and any whitespace-only
        // value, into null.
        title = item.optString("title").ifBlank { null }
        summary = item.optString("description").ifBlank { null }
        imageURL = item.optString("imageUrl").ifBlank { null }
        squareImageURL = item.optString("squareImageUrl").ifBlank { null }
        // An absent or unparsable "updated" leaves date null.
        date = parseDate(item.optString("updated"))

        val list = ArrayList<PodCast>()
        val media = item.optJSONArray("media")
        if (media != null) {
            for (i in 0 until media.length()) {
                val m = media.optJSONObject(i) ?: continue
                val mediaId = m.optString("id")
                // optString gives "" for a missing id, so such items are dropped. Repeated ids are
                // kept as separate podcasts.
                if (mediaId.isBlank()) continue
                val podcast = PodCast(church)
                podcast.id = mediaId
                // Podcasts point at the full series area id, not at directId.
                podcast.areaId = id
                podcast.title = m.optString("title").ifBlank { null }
                podcast.summary = m.optString("description").ifBlank { null }
                podcast.authorName = m.optString("author").ifBlank { null }
                podcast.date = parseDate(m.optString("date"))
                // A podcast without its own image falls back to the series image, so imageURL must
                // be set above this loop.
                podcast.imageURL = m.optString("imageUrl").ifBlank { imageURL }
                podcast.audioURL = m.optString("audioUrl").ifBlank { null }
                podcast.videoURL = m.optString("videoUrl").ifBlank { null }
                list.add(podcast)
            }
        }
        // The list is dated with the series' "updated" time, or the current time when that is
        // missing or invalid. clearEntries runs only after podcasts has been replaced.
        podcasts = ListResult(list, date ?: Date())
        clearEntries()
    }

    private fun parseDate(value: String?): Date? {
        if (value.isNullOrBlank()) return null
        return try {
            ISO8601DateParser.parse(value)
        } catch (e: Exception) {
            Log.w(TAG, "initFromJSON() invalid date: $value")
            null
        }
    }

    /**
     * Serves the podcasts read from the feed JSON.
     */
    private object SeriesRepository : FeedRepository<SermonSeriesArea, PodCast> {
        override suspend fun loadInitial(activity: SermonSeriesArea, lastUpdate: Date?): Either<ErrorResult, ListResult<PodCast>> {
            val data = activity.podcasts
            // Before initFromJSON has run there is nothing to serve, so the load fails with "No
            // content".
            return if (data != null) Either.Right(data) else Either.Left(ErrorResult("No content", "No content"))
        }

        /**
         * Every podcast arrives with the first load. Further pages are always empty and carry the
         * area's lastUpdate.
         */
        override suspend fun loadPage(activity: SermonSeriesArea, page: Int): Either<ErrorResult, ListResult<PodCast>> =
            Either.Right(ListResult(emptyList(), activity.lastUpdate))
    }

    companion object {
        private val TAG = SermonSeriesArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_TYPE = "sermonseries"
        private const val AREA_ID_PREFIX = "appfeed/serieslist/series/"

        /**
         * Feed "7" and series "101" give "appfeed/serieslist/series/7/101". An id containing "/"
         * would not split back into two parts in getSermonSeriesAreaIds.
         */
        private fun buildAreaId(feedId: String, id: String): String = "$AREA_ID_PREFIX$feedId/$id"

        /**
         * The feed id and the series id of a series area id ("appfeed/serieslist/series/7/101"
         * gives ["7", "101"]), or null for any other area id.
         */
        @JvmStatic
        fun getSermonSeriesAreaIds(areaId: String?): List<String>? {
            if (areaId == null || !areaId.startsWith(AREA_ID_PREFIX)) return null
            val parts = areaId.substring(AREA_ID_PREFIX.length).split("/")
            // Rejects ".../series/7" (one part), ".../series/7/101/x" (three parts) and
            // ".../series/7/" (blank series id).
            if (parts.size != 2 || parts[0].isBlank() || parts[1].isBlank()) return null
            return parts
        }
    }
}
