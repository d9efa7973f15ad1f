package com.vallenor.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Counts the started activities and remembers the resumed one, so the application knows the
 * current activity and whether the user has left the app.
 */
public class ActivityCounterActivityCallback implements Application.ActivityLifecycleCallbacks {

    private final LibApplication application;

    /**
     * Goes up on start and down on stop; zero means no activity is started.
     */
    private int startedActivities = 0;

    @Nullable
    private WeakReference<LibAbstractActivity> currentActivity;

    /**
     * Set by setExited when the user leaves the app on purpose; cleared when an activity is
     * created again.
     */
    private boolean exited = false;

    public ActivityCounterActivityCallback(@NonNull LibApplication application) {
        this.application = application;
    }

    /**
     * @return the last resumed activity, while it is not destroyed
     */
    @Nullable
    public LibAbstractActivity getCurrentActivity() {
        LibAbstractActivity activity = currentActivity != null ? currentActivity.get() : null;
        // A weak reference can still hold a destroyed activity until it is collected.
        if (activity != null && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public boolean isExited() {
        return exited;
    }

    public void setExited() {
        exited = true;
    }

    /**
     * @return the number of activities started and not yet stopped
     */
    public int getStartedActivities() {
        return startedActivities;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Creating any activity means the app is in use again.
        exited = false;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (activity instanceof LibAbstractActivity) {
            // Other activities are not kept, so the last resumed LibAbstractActivity stays
            // current.
            currentActivity = new WeakReference<>((LibAbstractActivity) activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Never drops below zero, even for a stop whose start was not counted.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the remembered activity is cleared; destroying any other leaves it in place.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }
    }
}
