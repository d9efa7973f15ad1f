/*
 * Builds reusable view animations that run forwards or with a reversing interpolator. Each factory
 * in the companion object packs its animators into one AnimatorSet. The result is wrapped in an
 * Animation, whose hide() and show() only swap the set's interpolator and start it. Both
 * interpolators are lazily created singletons shared by every instance, and show() builds its
 * interpolator around the direct one. Every set lasts 200 ms.
 */
package com.vallenor.library.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.Property
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * Owns one AnimatorSet, so hide() and show() restart the same animators each time they are called.
 */
class Animation private constructor(private val anim : AnimatorSet) {
    fun hide() {
        anim.interpolator = directInterpolator
        anim.start()
    }

    fun show() {
        // ReverseInterpolator wraps directInterpolator, so this runs the same set with the same
        // timing base.
        anim.interpolator = reverseInterpolator
        anim.start()
    }

    companion object {
        private const val DEBUG = false
        @Suppress("unused")
        private val TAG = Animation::class.java.simpleName

        internal val directInterpolator : AccelerateDecelerateInterpolator by lazy {
            AccelerateDecelerateInterpolator()
        }
        private val reverseInterpolator : ReverseInterpolator by lazy {
            ReverseInterpolator(directInterpolator)
        }
        /**
         * Expresses translationY as a fraction of the view's height. For example, with a height of
         * 100, setting -0.5 gives translationY -50.
         */
        private val translateYProperty : Property<View, Float> = object : Property<View, Float>(Float::class.java, "translation_y_fraction") {
            override fun set(v: View, value: Float) { v.translationY = v.height * value }
            // A view that is not laid out yet, with a height of zero or less, reads as 0 so this
            // never divides by zero.
            override fun get(v: View): Float = if (v.height <= 0) { 0f } else { v.translationY / v.height }
        }

        /**
         * Under hide() the view collapses vertically, moves up by half its height and fades out.
         * All three animators are played with no ordering between them, so they run together.
         */
        fun showHide(v : View) : Animation {
            val set = AnimatorSet()
            set.play(ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f, 0f))
            set.play(ObjectAnimator.ofFloat(v, translateYProperty, 0f, -0.5f))
            set.play(ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f))
            set.duration = 200

            return Animation(set)
        }
        /**
         * Under hide() v1 narrows to zero width and fades out while v2 grows from zero width and
         * fades in. All four animators start together.
         */
        fun swap(v1 : View, v2 : View) : Animation {
            val set = AnimatorSet()

            set.play(ObjectAnimator.ofFloat(v1, View.SCALE_X, 1f, 0f))
            set.play(ObjectAnimator.ofFloat(v1, View.ALPHA, 1f, 0f))

            set.play(ObjectAnimator.ofFloat(v2, View.SCALE_X, 0f, 1f))
            set.play(ObjectAnimator.ofFloat(v2, View.ALPHA, 0f, 1f))

            set.duration = 200

            // both views must be visible while they cross-fade
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    v1.visibility = View.VISIBLE
                    v2.visibility = View.VISIBLE
                }
            })

            return Animation(set)
        }
    }
}
