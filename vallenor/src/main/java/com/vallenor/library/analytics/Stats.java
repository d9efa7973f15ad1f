/*
 * Records usage events as text lines in a static, size-capped, thread-safe list. The static log
 * methods and onActivityStarted all funnel into record. getEvents returns a snapshot of the list.
 * An instance holds the application and an optional key but does not use them when recording.
 */
package com.vallenor.library.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallenor.library.LibApplication;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Usage statistics recorder. The events are written to the log and kept in memory; no analytics
 * service is contacted.
 */
public class Stats implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = Stats.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Keeps at most this many events in memory; the oldest ones are dropped first.
     */
    private static final int MAX_EVENTS = 500;

    /**
     * Static, so every Stats instance and the static log methods share this one list.
     */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final LibApplication application;

    @Nullable
    private String apiKey;

    public Stats(@NonNull LibApplication application) {
        this.application = application;
    }

    /**
     * Sets the analytics key of the loaded church.
     */
    public void initAPIKey(@Nullable String key) {
        // Only stored for getApiKey; record does not read it.
        this.apiKey = key;
    }

    @Nullable
    public String getApiKey() {
        return apiKey;
    }

    /**
     * @return a copy of the events recorded so far, oldest first
     */
    @NonNull
    public static List<String> getEvents() {
        // Copying happens under the list's own lock, since iterating a synchronized list needs
        // manual synchronization.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(@NonNull String event) {
        // DEBUG is false, so events reach the log only through logError.
        if (DEBUG) Log.d(TAG, event);
        synchronized (events) {
            // The size check and the insertion share one lock. The 501st event removes the oldest
            // entry first, so the list never exceeds MAX_EVENTS.
            if (events.size() >= MAX_EVENTS) {
                events.remove(0);
            }
            events.add(event);
        }
    }

    private static String churchId(@Nullable Church church) {
        // A null church records an empty id, as in "church=" with nothing after it.
        return church != null ? church.getId() : "";
    }

    private static String areaId(@Nullable AbstractArea area) {
        return area != null ? area.getId() : "";
    }

    public static void logHomeChurch(@Nullable Church church) {
        record("HomeChurch church=" + churchId(church));
    }

    public static void logArea(@Nullable Church church, @Nullable AbstractArea area) {
        record("Area church=" + churchId(church) + " area=" + areaId(area));
    }

    public static void logItem(@Nullable Church church, @Nullable AbstractArea area, @Nullable Entry entry) {
        record("Item church=" + churchId(church) + " area=" + areaId(area)
                + " item=" + (entry != null ? entry.getId() : ""));
    }

    public static void logAction(@Nullable String churchId, @Nullable String areaId, @Nullable String action) {
        // Null ids become empty, but a null action is written as "null" by string concatenation.
        record("Action church=" + (churchId != null ? churchId : "") + " area=" + (areaId != null ? areaId : "")
                + " action=" + action);
    }

    public static void logError(@Nullable String errorId, @Nullable String message, @Nullable Exception e) {
        // Written to the log whatever DEBUG is set to.
        Log.w(TAG, "Error " + errorId + ": " + message, e);
        // The exception is recorded through its toString, not as a stack trace.
        record("Error id=" + errorId + " message=" + message + (e != null ? " exception=" + e : ""));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // This is the only lifecycle callback that records an event; the other callbacks do
        // nothing.
        record("ActivityStarted " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
