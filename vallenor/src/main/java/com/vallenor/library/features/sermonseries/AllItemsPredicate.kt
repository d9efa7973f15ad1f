/*
 * Accepts every sermon series area, so filtering with it keeps the whole list.
 */
package com.vallenor.library.features.sermonseries

import androidx.core.util.Predicate
import com.vallenor.library.area.SermonSeriesArea

/**
 * Keeps every sermon series.
 */
class AllItemsPredicate : Predicate<SermonSeriesArea> {
    override fun test(t: SermonSeriesArea): Boolean = true
}
