/*
 * Shows one YouTube video in a fragment and keeps its playback position across pause and resume. A
 * static factory packs the video ID, start second and fullscreen flag into arguments, and
 * onCreateView reads them to pick a layout and wire up the player view. A tracker listener records
 * the player state and the current second. onPause saves those with a wall-clock time, and
 * onResume seeks to that second plus the elapsed time, then plays again if the video was playing.
 * The fromInitialization flag is set when the player becomes ready and cleared on pause, so
 * onResume does not seek over the first load.
 */
package com.vallenor.library.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vallenor.library.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YoutubeFragment extends Fragment {
    private static final String TAG = "YoutubeFragment";
    private static final boolean DEBUG = false;
    private static final String VIDEO_ID = TAG + ".VIDEO_ID";
    private static final String SEEK_TO = TAG + ".SEEK_TO";
    private static final String FULLSCREEN = TAG + ".FULLSCREEN";

    private String youtubeVideoId;
    private YouTubePlayerView youTubePlayerView;
    private boolean fromInitialization;
    private boolean autoPlay;
    private int seekTo;
    /**
     * Second taken from the tracker at the last pause. While this stays zero, getFinalSeekTime
     * falls back to seekTo, which includes a pause at the very start of the video.
     */
    private float seekRelativeTo;
    /**
     * Wall-clock milliseconds at the last pause, used to add the time spent paused to
     * seekRelativeTo.
     */
    private long seekToRelativeToTime;
    private YouTubePlayer youTubePlayer;
    /**
     * Whether the tracker reported PLAYING at the last pause; onResume uses it to decide whether
     * to call play.
     */
    private boolean playing;
    private YouTubePlayerTracker tracker;

    /**
     * Uses the fullscreen layout and starts at zero.
     */
    public static YoutubeFragment newInstance(String videoId) {
        return newInstance(videoId, 0L, 0, true);
    }

    /**
     * Uses the non-fullscreen layout and starts at seekTo seconds.
     */
    public static YoutubeFragment newInstance(String videoId, int seekTo) {
        return newInstance(videoId, 0L, seekTo, false);
    }

    public static YoutubeFragment newInstance(String videoId, long seekToRelativeToTime, int seekTo, boolean fullscreen) {
        Bundle args = new Bundle();
        args.putString(VIDEO_ID, videoId);
        args.putInt(SEEK_TO, seekTo);
        args.putBoolean(FULLSCREEN, fullscreen);
        YoutubeFragment youtubeFragment = new YoutubeFragment();
        youtubeFragment.setArguments(args);
        return youtubeFragment;
    }

    public static YoutubeFragment newInstance(String videoId, boolean fullscreen) {
        return newInstance(videoId, 0L, 0, fullscreen);
    }

    /**
     * Start position in seconds for loading or seeking. After a pause at 30 s followed by a resume
     * 2500 ms later, this returns 30 + 2.5 = 32.5. If no positive pause position exists, it uses
     * seekTo clamped at zero, so -5 becomes 0.
     */
    private float getFinalSeekTime() {
        if (seekRelativeTo > 0f) {
            return seekRelativeTo + (float) ((System.currentTimeMillis() - seekToRelativeToTime) / 1000.0f);
        } else {
            return Math.max(seekTo, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must have been set by a newInstance factory, because the next line
        // dereferences them directly.
        Bundle args = getArguments();
        autoPlay = true;
        youtubeVideoId = args.getString(VIDEO_ID);
        seekTo = args.getInt(SEEK_TO);
        // If the flag is missing, the fullscreen layout is chosen.
        int resId = args.getBoolean(FULLSCREEN, true) ? R.layout.mediaplayer_youtube_fullscreen : R.layout.mediaplayer_youtube;
        View rootView = inflater.inflate(resId, container, false);

        youTubePlayerView = rootView.findViewById(R.id.youtube_player_view);
        // This lets the player view receive the fragment view's lifecycle events.
        getViewLifecycleOwner().getLifecycle().addObserver(youTubePlayerView);
        // onPause reads this tracker's state and current second, so it must be listening from the
        // start.
        tracker = new YouTubePlayerTracker();
        youTubePlayerView.addYouTubePlayerListener(tracker);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // Marks the player as freshly loaded, so the next onResume does not seek on top of
                // this load.
                fromInitialization = true;
                YoutubeFragment.this.youTubePlayer = youTubePlayer;
                // autoPlay is set true in onCreateView, so this loads and plays from the start
                // point. The cue path would load the video paused at that point instead.
                if (autoPlay) {
                    youTubePlayer.loadVideo(youtubeVideoId, getFinalSeekTime());
                } else {
                    youTubePlayer.cueVideo(youtubeVideoId, getFinalSeekTime());
                }
            }
        });
        youTubePlayerView.addFullscreenListener(new FullscreenListener() {
            @Override
            public void onEnterFullscreen(@NonNull View view, @NonNull Function0<Unit> function0) {

            }

            @Override
            public void onExitFullscreen() {

            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        //Remember if playing or not
        playing = tracker.getState() == PlayerConstants.PlayerState.PLAYING;
        //Remember the time
        seekRelativeTo = tracker.getCurrentSecond();
        // Timestamp of the pause, so the time spent paused is added to the resume position.
        seekToRelativeToTime = System.currentTimeMillis();
        // The next onResume comes after a pause, so it restores the position.
        fromInitialization = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips a resume that comes before the player is ready (player still null) and any resume
        // right after onReady, where the load has already used the start position.
        if (youTubePlayer!=null && !fromInitialization) {
            fromInitialization = false;
            //Seek to position, accounting for time between
            youTubePlayer.seekTo(getFinalSeekTime());
            if (playing) {
                //Start playing again
                youTubePlayer.play();
            }
        }
    }
}
