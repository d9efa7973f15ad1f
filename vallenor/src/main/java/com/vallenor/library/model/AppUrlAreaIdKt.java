package com.vallenor.library.model;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

/**
 * Looks up the area id that an app URL points to, or null if there is none.
 */
public final class AppUrlAreaIdKt {

    @JvmStatic
    @Nullable
    public static String areaIdFromAppUrl(@Nullable String appUrl) {
        // Forwards to the Kotlin companion so Java callers get a plain static call; a null URL is
        // passed through unchanged.
        return ClickTarget.Companion.getAreaIdFromAppUrl(appUrl);
    }
}
