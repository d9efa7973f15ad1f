package com.vallenor.library;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

/**
 * Slides a floating action button out of the screen (down) and back (up).
 */
public final class FabHelper {

    private static final long DURATION_MS = 200;

    private FabHelper() {
    }

    /**
     * Moves the button back to its place.
     */
    public static void animateFABUp(@Nullable Activity activity, @Nullable View fab) {
        if (fab == null) {
            return;
        }
        // Cancelling first lets a new slide take over from a running one, starting from the
        // current translation.
        fab.animate().cancel();
        fab.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(DURATION_MS)
                .start();
    }

    /**
     * Moves the button below the bottom edge of its parent.
     */
    public static void animateFABDown(@Nullable Activity activity, @Nullable View fab) {
        if (fab == null) {
            return;
        }
        int distance = fab.getHeight();
        if (fab.getParent() instanceof View) {
            // Parent height minus the button's top moves it just past the parent's bottom. For
            // example, a parent of 1920 and a top of 1700 give 220. The max with the button's own
            // height covers an unlaid-out parent reporting 0.
            distance = ((View) fab.getParent()).getHeight() - fab.getTop();
        }
        fab.animate().cancel();
        fab.animate()
                .translationY(Math.max(distance, fab.getHeight()))
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(DURATION_MS)
                .start();
    }
}
