package com.vallenor.library.features.sermonseries

import androidx.core.util.Predicate
import com.vallenor.library.area.SermonSeriesArea

/**
 * Keeps the sermon series that have downloaded podcasts.
 */
class DownloadedItemsPredicate : Predicate<SermonSeriesArea> {
    /**
     * Reads the series' own flag; nothing is looked up here.
     */
    override fun test(t: SermonSeriesArea): Boolean = t.hasDownloadedPodcasts
}
