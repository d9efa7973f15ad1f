package com.vallenor.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallenor.library.util.ShowHideUtil;

/**
 * Keeps the audio mini-player bar (layout include_mediaplayer_bar) of each resumed activity in step
 * with the podcast player: the bar is shown only while MediaPlayerHelper reports something playing
 * or paused.
 */
public class AudioPlayerActivityCallback implements Application.ActivityLifecycleCallbacks {

    private final LibApplication application;

    public AudioPlayerActivityCallback(@NonNull LibApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        View bar = activity.findViewById(R.id.root_relative_layout);
        View container = activity.findViewById(R.id.mediaplayer_container);
        if (bar == null || container == null) {
            return;
        }
        ShowHideUtil showHideUtil = new ShowHideUtil();
        showHideUtil.setView(bar, container);
        if (MediaPlayerHelper.isPlayerActive()) {
            showHideUtil.showNow();
            View stopButton = container.findViewById(R.id.stop_button);
            if (stopButton != null) {
                stopButton.setOnClickListener(v -> {
                    MediaPlayerHelper.stopPlayer();
                    showHideUtil.hideNow();
                });
            }
        } else {
            showHideUtil.hideNow();
        }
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
