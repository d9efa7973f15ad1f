/*
 * Binds one podcast to a recycled row of the sermon series list: image, title, an author-and-date
 * line, and a progress bar fed by the podcast's download record. bindViewEntry fills the fixed
 * parts. When the fragment has a download source, bindViewEntry also subscribes to that record for
 * as long as the fragment's view lives. Each update goes to setupPlayStatus, which shows the bar
 * only for a partly played item.
 */
package com.vallenor.library.features.sermonseries

import android.view.View
import com.vallenor.library.databinding.ListitemSermonSerieItemBinding
import com.vallenor.library.downloadManager.db.DownloadItem
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.PodCast
import com.vallenor.library.util.DateUtils

/**
 * A podcast row of a sermon series: image, title, author and date, and how far it was played.
 */
class SermonSeriesPodcastHolder(binding: ListitemSermonSerieItemBinding, fragment: SermonSeriesFragment) :
    AreaItemHolder<PodCast, ListitemSermonSerieItemBinding, SermonSeriesAdapter, SermonSeriesFragment>(binding, fragment) {

    override fun bindViewEntry() {
        // A holder bound to no entry keeps whatever its views showed before.
        val podcast = entry ?: return
        loadImage(fragment, podcast.imageURL, binding.itemImage)
        binding.itemTitle.text = podcast.title

        val description = StringBuilder()
        // The author and the " | " separator are added together, so a row without an author shows
        // only the formatted date.
        if (!podcast.authorName.isNullOrBlank()) description.append(podcast.authorName).append(" | ")
        if (podcast.date != null) description.append(DateUtils.formatMediumDate(fragment.activity, podcast.date))
        binding.itemDescription1.text = description.toString()

        // The bar is hidden before any update arrives, so a recycled row never keeps the previous
        // podcast's progress; it stays hidden when there is no download source.
        binding.playProgress.visibility = View.INVISIBLE
        val source = fragment.downloadSource
        if (source != null) {
            podcast.observeDownload(source, fragment.viewLifecycleOwner) { item -> setupPlayStatus(podcast, item) }
        }
    }

    private fun setupPlayStatus(podcast: PodCast, item: DownloadItem?) {
        // A late update for an entry this holder no longer shows is ignored.
        if (entry !== podcast) return
        // The bar shows only when progress is strictly between 0 and the duration. For example, 30
        // of 120 draws a bar at 30/120, while 0 (not started) or 120 (played through) hides it.
        if (item == null || item.playProgress <= 0 || item.playProgress >= item.playDuration) {
            binding.playProgress.visibility = View.INVISIBLE
        } else {
            binding.playProgress.visibility = View.VISIBLE
            binding.playProgress.max = item.playDuration.toInt()
            binding.playProgress.progress = item.playProgress.toInt()
        }
    }

    companion object {
        private val TAG = SermonSeriesPodcastHolder::class.java.simpleName
        private const val DEBUG = false
    }
}
