package com.vallenor.library.features.sermonseries

import androidx.core.util.Predicate
import com.vallenor.library.model.PodCast

/**
 * Keeps every podcast of a series.
 */
class AllPodCastsPredicate : Predicate<PodCast> {
    /**
     * Always true, so every podcast of the series is kept.
     */
    override fun test(t: PodCast): Boolean = true
}
