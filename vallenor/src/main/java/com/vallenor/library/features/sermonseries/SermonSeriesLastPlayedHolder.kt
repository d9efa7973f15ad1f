/*
 * Binds the list's "last played" row from the fragment's lastPlayed item, not from the entry it is
 * given, which is only stored. The row hides itself when nothing is playing; otherwise it takes
 * the series title and image by looking the item's area up in the church and shows progress when a
 * duration is known. A tap reads the item again and asks the activity to open that area at the
 * item's id.
 */
package com.vallenor.library.features.sermonseries

import android.os.Bundle
import android.view.View
import com.vallenor.library.area.AbstractBasicFeedArea
import com.vallenor.library.area.SermonSeriesArea
import com.vallenor.library.databinding.ListitemSermonserieslistLastplayedBinding
import com.vallenor.library.features.common.AreaItemHolder

/**
 * The "last played" row of the sermon series list: the podcast still being listened to, with its
 * progress. It is bound without an entry; tapping it opens the podcast in its series.
 */
class SermonSeriesLastPlayedHolder(binding: ListitemSermonserieslistLastplayedBinding, fragment: SermonSeriesListFragment) :
    AreaItemHolder<SermonSeriesArea, ListitemSermonserieslistLastplayedBinding, SermonSeriesListAdapter, SermonSeriesListFragment>(binding, fragment) {

    override fun bindView(entry: SermonSeriesArea?, position: Int) {
        this.entry = entry
        this.position = position
        val item = fragment.lastPlayed
        // Clearing the listener as well keeps the hidden row from reacting to taps.
        if (item == null) {
            itemView.visibility = View.GONE
            itemView.setOnClickListener(null)
            return
        }
        itemView.visibility = View.VISIBLE
        binding.itemTitle.text = item.title

        val series = fragment.church?.getAreaById(item.areaId) as? SermonSeriesArea
        binding.itemDescription.text = series?.title ?: ""
        // Prefers the wide image and falls back to the square one; both are null when the area is
        // not a sermon series.
        loadImage(fragment, series?.imageURL ?: series?.squareImageURL, binding.itemImage)

        // A duration of 1800 with progress 600 fills a third of the bar; INVISIBLE keeps the bar's
        // space in the layout.
        if (item.playDuration > 0) {
            binding.playProgress.visibility = View.VISIBLE
            binding.playProgress.max = item.playDuration.toInt()
            binding.playProgress.progress = item.playProgress.toInt()
        } else {
            binding.playProgress.visibility = View.INVISIBLE
        }
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Read again at tap time, so the item playing now is opened even if it changed after
        // binding.
        val item = fragment.lastPlayed ?: return
        val area = fragment.church?.getAreaById(item.areaId)
        if (area is AbstractBasicFeedArea<*>) {
            val extras = Bundle()
            extras.putString("com.vallenor.XTRA_ENTRY_ID", item.itemId)
            activity?.selectArea(area, extras)
        }
    }

    companion object {
        private val TAG = SermonSeriesLastPlayedHolder::class.java.simpleName
        private const val DEBUG = false
    }
}
