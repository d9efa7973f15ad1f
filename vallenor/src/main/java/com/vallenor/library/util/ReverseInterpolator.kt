package com.vallenor.library.util

import android.view.animation.Interpolator

/** Runs [delegate] backwards: 1 at the start, 0 at the end. */
class ReverseInterpolator(private val delegate: Interpolator) : Interpolator {
    /**
     * With a linear delegate, input 0.25 gives 0.75.
     */
    override fun getInterpolation(input: Float): Float = 1f - delegate.getInterpolation(input)
}
