package com.vallenor.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.vallenor.library.databinding.IncludeMediaplayerBarBinding;
import com.vallenor.library.util.ShowHideUtil;
import com.vallenor.library.viewmodel.PlayingPodcastViewModel;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the audio mini-player bar (layout include_mediaplayer_bar) of each resumed activity in step
 * with the podcast player (PlayingPodcastViewModel): the bar shows the podcast while it plays or is
 * paused, its buttons pause, resume and stop it, and it hides when the player stops.
 */
public class AudioPlayerActivityCallback implements Application.ActivityLifecycleCallbacks {

    private final LibApplication application;
    private final Map<Activity, MiniPlayerBar> bars = new WeakHashMap<>();

    public AudioPlayerActivityCallback(@NonNull LibApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    /** Binds the activity's bar (if it has one) to the player; called again, it refreshes the bar. */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        View barView = activity.findViewById(R.id.root_relative_layout);
        MiniPlayerBar bar = bars.get(activity);
        if (bar != null && bar.binding.getRoot() != barView) {
            bar.unbind();
            bars.remove(activity);
            bar = null;
        }
        if (barView == null) {
            return;
        }
        if (bar == null) {
            bar = new MiniPlayerBar(activity, IncludeMediaplayerBarBinding.bind(barView));
            bars.put(activity, bar);
        }
        bar.bind();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        MiniPlayerBar bar = bars.get(activity);
        if (bar != null) {
            bar.unbind();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        MiniPlayerBar bar = bars.remove(activity);
        if (bar != null) {
            bar.unbind();
        }
    }

    /** One activity's bar, following the player while the activity is resumed. */
    private final class MiniPlayerBar implements MediaPlayerHelper.MediaPlayerListener {
        private final Activity activity;
        private final IncludeMediaplayerBarBinding binding;
        private final ShowHideUtil showHideUtil = new ShowHideUtil();
        private final MediaPlayerHelper helper;
        private final Observer<MediaMetadataCompat> metadataObserver = this::updateMetadata;
        private final Observer<PlaybackStateCompat> stateObserver = this::updatePlaybackState;
        private boolean bound;

        MiniPlayerBar(Activity activity, IncludeMediaplayerBarBinding binding) {
            this.activity = activity;
            this.binding = binding;
            this.helper = new MediaPlayerHelper(activity, this);
            showHideUtil.setView(binding.getRoot(), binding.mediaplayerContainer);
            binding.playButton.setOnClickListener(v -> {
                if (!helper.play()) {
                    helper.pause();
                }
            });
            binding.stopButton.setOnClickListener(v -> MediaPlayerHelper.stopPlayer());
        }

        void bind() {
            PlayingPodcastViewModel state = application.getPlayingPodcastViewModel();
            // on resume the bar takes the player's state at once, without animating
            if (state.isActive()) {
                showHideUtil.showNow();
            } else {
                showHideUtil.hideNow();
            }
            if (!bound) {
                bound = true;
                state.getMetadata().observeForever(metadataObserver);
                state.getPlaybackState().observeForever(stateObserver);
            } else {
                updateMetadata(state.getMetadata().getValue());
                updatePlaybackState(state.getPlaybackState().getValue());
            }
        }

        void unbind() {
            if (bound) {
                bound = false;
                PlayingPodcastViewModel state = application.getPlayingPodcastViewModel();
                state.getMetadata().removeObserver(metadataObserver);
                state.getPlaybackState().removeObserver(stateObserver);
            }
        }

        @Override
        public void onConnect() {
        }

        @Override
        public void updateMetadata(MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }
            binding.title.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            binding.subtitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            String imageUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI);
            if (imageUrl != null && !activity.isDestroyed()) {
                Glide.with(activity).load(imageUrl).into(binding.image);
            }
        }

        @Override
        public void updatePlaybackState(PlaybackStateCompat playbackState) {
            PlayingPodcastViewModel state = application.getPlayingPodcastViewModel();
            binding.playButton.setImageResource(state.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            if (state.isActive()) {
                showHideUtil.show();
            } else {
                showHideUtil.hideToLeft();
            }
        }
    }
}
