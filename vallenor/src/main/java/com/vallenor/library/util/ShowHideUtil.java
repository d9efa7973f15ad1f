/*
 * Shows and hides a bar view, either at once or with animation. A hide slides a container left by
 * its own width, then shrinks the bar's layout height to zero and marks the bar GONE. A show grows
 * the height from zero back to the bar's layout height. All methods share one AnimatorSet field
 * and cancel it before acting. Cancelling still runs the end listeners, so a hide that is cut
 * short still ends with the bar GONE and its height and translation restored. setView must be
 * called first with both views, since the container is used without a null check.
 */
package com.vallenor.library.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ShowHideUtil {
    private static final String TAG = ShowHideUtil.class.getSimpleName();
    private static final boolean DEBUG = false;

    private View mediaplayerBar;
    private View mediaplayerContainer;
    /**
     * The one animation in flight, shared by every method; the hide end listener clears it once
     * the bar is GONE.
     */
    private AnimatorSet mediaplayerBarAnimatorSet;

    /**
     * Set the views you want to adjust
     *
     * @param mediaplayerBar - the media player bar layout
     * @param mediaplayerContainer - the container that slides out when hiding
     */
    public void setView(View mediaplayerBar, View mediaplayerContainer) {
        this.mediaplayerBar = mediaplayerBar;
        this.mediaplayerContainer = mediaplayerContainer;
        // Stops any animation started before the views were replaced.
        if (mediaplayerBarAnimatorSet != null) {
            mediaplayerBarAnimatorSet.cancel();
            mediaplayerBarAnimatorSet = null;
        }
    }

    /**
     * Show now without animate
     */
    public void showNow() {
        // Cancelling a running hide runs its end listener, which sets the bar GONE and restores
        // its height and translation, so the check below finds GONE and shows it.
        if (mediaplayerBarAnimatorSet != null) {
            mediaplayerBarAnimatorSet.cancel();
            mediaplayerBarAnimatorSet = null;
        }
        if (mediaplayerBar != null && mediaplayerBar.getVisibility() == View.GONE) {
            mediaplayerBar.setVisibility(View.VISIBLE);
            mediaplayerContainer.setTranslationX(0);

        }
    }

    public void show() {
        // Cancel any running hide first. Its end listener fires on cancel and sets the bar GONE, so
        // the bar it was hiding is shown again.
        if (mediaplayerBarAnimatorSet != null) {
            mediaplayerBarAnimatorSet.cancel();
        }
        if (mediaplayerBar != null && mediaplayerBar.getVisibility() == View.GONE) {
            ViewGroup.LayoutParams mediaplayerBarLayoutParams = mediaplayerBar.getLayoutParams();
            // Example: a layout height of 120 px gives values from 0 to 120 over 200 ms; the
            // equality check skips setLayoutParams when a frame repeats a value, avoiding a
            // needless relayout.
            int originalHeight = mediaplayerBarLayoutParams.height;
            ValueAnimator mediaplayerBarValueAnimator = ValueAnimator.ofInt(0, originalHeight).setDuration(200);
            mediaplayerBarValueAnimator.addUpdateListener(animation -> {
                Integer integer = (Integer) animation.getAnimatedValue();
                if (mediaplayerBarLayoutParams.height != integer) {
                    mediaplayerBarLayoutParams.height = integer;
                    mediaplayerBar.setLayoutParams(mediaplayerBarLayoutParams);
                }
            });
            mediaplayerBarAnimatorSet = new AnimatorSet();
            mediaplayerBarAnimatorSet.playSequentially(mediaplayerBarValueAnimator);
            mediaplayerBarAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The bar becomes visible as the set starts so the growing height is seen, and
                    // the translation reset undoes any slide left by a hide.
                    if (mediaplayerBar.getVisibility() != View.VISIBLE) {
                        mediaplayerBar.setVisibility(View.VISIBLE);
                        mediaplayerContainer.setTranslationX(0);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs on cancel as well as on a normal end, so a show that is cut short still
                    // leaves the bar at its full height.
                    if (mediaplayerBarLayoutParams.height != originalHeight) {
                        mediaplayerBarLayoutParams.height = originalHeight;
                        mediaplayerBar.setLayoutParams(mediaplayerBarLayoutParams);
                    }
                }
            });
            mediaplayerBarAnimatorSet.start();
        }
    }

    /**
     * hide now without animate
     */
    public void hideNow() {
        if (mediaplayerBarAnimatorSet != null) {
            mediaplayerBarAnimatorSet.cancel();
            mediaplayerBarAnimatorSet = null;
        }
        // A running hide, cancelled above, has already set the bar GONE, so this branch is skipped
        // and the bar stays hidden.
        if (mediaplayerBar != null && mediaplayerBar.getVisibility() == View.VISIBLE) {
            mediaplayerBar.setVisibility(View.GONE);
            mediaplayerContainer.setTranslationX(0);
        }
    }

    /**
     * Hide to left + height
     */
    public void hideToLeft() {
        // A running hide, cancelled, ends with the bar GONE, so a second hide leaves it be.
        if (mediaplayerBarAnimatorSet != null) {
            mediaplayerBarAnimatorSet.cancel();
        }
        if (mediaplayerBar != null && mediaplayerBar.getVisibility() == View.VISIBLE) {
            // Slides the container left by its own width, for example from 0 to -1080 for a 1080
            // px container, moving it fully off the left edge; the width is read now, so a
            // container not yet laid out has width 0 and does not move.
            ObjectAnimator mediaplayerBarObjectAnimator = ObjectAnimator.ofFloat(mediaplayerContainer, View.TRANSLATION_X, 0, -mediaplayerContainer.getWidth()).setDuration(300);

            ViewGroup.LayoutParams mediaplayerBarLayoutParams = mediaplayerBar.getLayoutParams();
            int originalHeight = mediaplayerBarLayoutParams.height;
            ValueAnimator mediaplayerBarValueAnimator = ValueAnimator.ofInt(originalHeight, 0).setDuration(200);
            mediaplayerBarValueAnimator.addUpdateListener(animation -> {
                Integer integer = (Integer) animation.getAnimatedValue();
                if (mediaplayerBarLayoutParams.height != integer) {
                    mediaplayerBarLayoutParams.height = integer;
                    mediaplayerBar.setLayoutParams(mediaplayerBarLayoutParams);
                }
            });

            mediaplayerBarAnimatorSet = new AnimatorSet();
            // The 300 ms slide runs first and the 200 ms height collapse after it, 500 ms in all.
            mediaplayerBarAnimatorSet.playSequentially(mediaplayerBarObjectAnimator, mediaplayerBarValueAnimator);
            mediaplayerBarAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // This cleanup runs once and restores translation and height on the GONE bar,
                    // so a later show or showNow starts from the original height.
                    if (mediaplayerBar.getVisibility() != View.GONE) {
                        mediaplayerBar.setVisibility(View.GONE);
                        mediaplayerBarAnimatorSet = null;    //set animation null only once
                        mediaplayerContainer.setTranslationX(0);

                        //Set the height back
                        mediaplayerBarLayoutParams.height = originalHeight;
                        mediaplayerBar.setLayoutParams(mediaplayerBarLayoutParams);
                    }
                }
            });
            mediaplayerBarAnimatorSet.start();
        }
    }

}
