/*
 * Static hooks for a panel change, each taking a listener, the animation utility and the old and
 * new panel indices. The skip check returns false whatever it is given, and the cancel, start and
 * end notifications have empty bodies.
 */
package com.vallenor.library.util;

public final class PanelsAnimationCallbacks {

    public static boolean shouldSkipPanelsAnimation(PanelsAnimationUtils.PanelsAnimationListener listener,
                                                   PanelsAnimationUtils panelsAnimationUtils,
                                                   int oldPanel, int newPanel) {
        // The animation is never skipped.
        return false;
    }

    /**
     * None of the three notify methods reads its arguments, so a null listener or utility passes
     * through without effect.
     */
    public static void notifyPanelsAnimationCancel(PanelsAnimationUtils.PanelsAnimationListener listener,
                                                  PanelsAnimationUtils panelsAnimationUtils,
                                                  int oldPanel, int newPanel) {
    }

    public static void notifyPanelsAnimationStart(PanelsAnimationUtils.PanelsAnimationListener listener,
                                                 PanelsAnimationUtils panelsAnimationUtils, int oldPanel, int newPanel) {
    }

    public static void notifyPanelsAnimationEnd(PanelsAnimationUtils.PanelsAnimationListener listener,
                                               PanelsAnimationUtils panelsAnimationUtils, int oldPanel, int newPanel) {
    }

}
