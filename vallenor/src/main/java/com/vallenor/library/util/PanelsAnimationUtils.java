package com.vallenor.library.util;

/**
 * The panel-transition helper that {@link PanelsAnimationCallbacks} hands to its hooks, and the
 * listener those hooks are told about.
 */
public class PanelsAnimationUtils {

    /** Told when a panel transition starts, ends or is cancelled. */
    public interface PanelsAnimationListener {
    }
}
