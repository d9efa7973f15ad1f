/*
 * Drives a full-screen audio player screen whose actual playback runs elsewhere and is controlled
 * only through broadcast intents (PLAY_MUSIC, PAUSE_MUSIC, SCRUB_MUSIC, FINISH_MUSIC_SCRUB,
 * SHOW_MINI_PLAYER, HIDE_MINI_PLAYER). State is shared with MainActivity through its static
 * fields: this fragment writes the scrub target and the paused position, and reads the duration,
 * the current position and the playing flag. onActivityCreated measures the screen, fills in
 * titles and artwork, installs the scrub touch handler and sends PLAY_MUSIC after a short delay.
 * From then on updateMusicPlayerTime redraws the time labels and the progress bar from
 * MainActivity's position. It skips this while the user drags, because the touch handler draws the
 * same views from the finger position. The timeline is the screen width minus 30dp on each side,
 * and every bar and indicator margin is derived from that span.
 */
package com.brilerex.revivechurch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Registered as several MediaPlayer and view listeners. Its own MediaPlayer is created in
 * onActivityCreated and released in onStop.
 */
public class MediaPlayerFragment extends Fragment implements AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, View.OnTouchListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Created or reset in onActivityCreated and released and set to null by destroyMediaPlayer.
     * Any code that reads it must allow for null after onStop.
     */
    MediaPlayer mediaPlayer;
    TextView currentTime, endTime;
    ImageView playButton, playPauseButton, playerProgressBar, playerProgressIndicator, slider;
    RelativeLayout.LayoutParams rlParams, playerProgressIndicatorParams;
    /**
     * Guard flags that make each scale or slide animation start only once per state change.
     * scaledUpIndicator and scaledUpSeriesImage record whether the indicator or the artwork is
     * currently enlarged. playedTimeDown and fullTimeDown record whether each time label is
     * currently shifted down. scrubbedPaused is set when a drag happens while paused.
     */
    boolean scaledUpIndicator, playedTimeDown, fullTimeDown, scaledUpSeriesImage, scrubbedPaused;
    boolean buffering;
    Animation scaleUpIndicator, scaleDownIndicator, scaleUpSeriesImage, scaleDownSeriesImage, scaleDownSeriesImageFast;
    ProgressBar preppingPodcastSpinner, loadingSpinner;

    /**
     * One buffer reused by getTimeString. Its toString gives a new String, so callers can keep the
     * result.
     */
    StringBuffer buf;
    String playTime, lengthTime;
    /**
     * movingSlider is true while a finger drags the timeline, and it blocks updateMusicPlayerTime.
     * preparing blocks touch scrubbing and the play and pause buttons until playback reports
     * progress or is prepared.
     */
    boolean fastForwardPressed, rewindPressed, movingSlider, preparing, wasPlaying, playingNow, timerCreated, fragmentHidden,
            movedSlider, portrait;
    /**
     * Measuredwidth holds the display dimension that is horizontal in portrait, whichever way the
     * device is held, and it is computed only once, in onActivityCreated. The timeline span used
     * throughout is Measuredwidth - 60 * pixelDensity.
     */
    int timelineWidth, Measuredheight, Measuredwidth;
    /**
     * Display density, used to turn the dp constants (30, 60, 4, 11, 10, 90) into pixels.
     */
    float pixelDensity;

    int progressInt = 0;
    int trackPosition = 0;
    int positionToSwitchTo = 0;
    int locationMovingTo = 0;
    int searchSpeed = 1000;
    int fastForwardIterations = 0;
    int rewindIterations = 0;

    Handler handler = new Handler();

    private Runnable onEverySecond = new Runnable() {
        public void run() {
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Music Player", "Creating");
        return inflater.inflate(R.layout.media_player_fragment, container, false);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
    }

    /**
     * Setup runs in this order: measure the screen, load the animations, fill in the text and
     * artwork, add the spinner, attach the scrub handler, then reset the player views and post
     * PLAY_MUSIC. The touch handler reads fields set in the earlier steps.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        } else {
            portrait = false;
        }
        pixelDensity = getActivity().getResources().getDisplayMetrics().density;

        // Starts true so that touches and button presses are ignored until updateMusicPlayerTime
        // or onPrepared clears it.
        preparing = true;

        Measuredwidth = 0;
        Measuredheight = 0;
        Point size = new Point();
        WindowManager w = getActivity().getWindowManager();
        // getSize needs API 13. Older devices use the Display getters. Both branches swap x and y
        // in landscape, so Measuredwidth stays the portrait width, for example 1080 on a 1080x1920
        // screen whether it is held upright or sideways.
        if (Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Measuredwidth = size.x;
                Measuredheight = size.y;
            } else {
                Measuredwidth = size.y;
                Measuredheight = size.x;
            }
        } else {
            Display d = w.getDefaultDisplay();
            if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Measuredwidth = d.getWidth();
                Measuredheight = d.getHeight();
            } else {
                Measuredwidth = d.getHeight();
                Measuredheight = d.getWidth();
            }
        }

        // Portrait height over portrait width. For example 1920/1080 is about 1.78, which keeps
        // the extra labels, while 1800/1080 is about 1.67, which hides them at the check below.
        float aspectRatio = Measuredheight / (float) Measuredwidth;

        // Each animation has fill-after enabled so that the view keeps its final scale when the
        // animation ends. Without it, the artwork and indicator would snap back to their normal
        // size.
        scaleUpIndicator = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_indicator);
        scaleUpIndicator.setFillAfter(true);
        scaleUpIndicator.setFillEnabled(true);
        scaleDownIndicator = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down_indicator);
        scaleDownIndicator.setFillAfter(true);
        scaleDownIndicator.setFillEnabled(true);
        scaleUpSeriesImage = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_series_image);
        scaleUpSeriesImage.setFillAfter(true);
        scaleUpSeriesImage.setFillEnabled(true);
        scaleDownSeriesImage = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down_series_image);
        scaleDownSeriesImage.setFillAfter(true);
        scaleDownSeriesImage.setFillEnabled(true);
        scaleDownSeriesImageFast = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down_series_image_fast);
        scaleDownSeriesImageFast.setFillAfter(true);
        scaleDownSeriesImageFast.setFillEnabled(true);

        ((RelativeLayout)getActivity().findViewById(R.id.playerProgressIndicatorContainer)).setClipChildren(false);

        // The series title, the sermon title and the secondary series label are each forced to one
        // line and end with an ellipsis when the text is too long.
        TextView seriesName = (TextView) getActivity().findViewById(R.id.musicPlayerTitle);
        seriesName.setSingleLine(true);
        seriesName.setEllipsize(TextUtils.TruncateAt.END);
        seriesName.setText(MainActivity.chosenSeries);

        TextView podcastName = (TextView) getActivity().findViewById(R.id.sermonName);
        podcastName.setSingleLine(true);
        podcastName.setVisibility(View.VISIBLE);
        podcastName.setEllipsize(TextUtils.TruncateAt.END);
        podcastName.setText(MainActivity.chosenSermonTitle);

        TextView podcastSeries = (TextView) getActivity().findViewById(R.id.seriesName);
        podcastSeries.setSingleLine(true);
        podcastSeries.setVisibility(View.VISIBLE);
        podcastSeries.setEllipsize(TextUtils.TruncateAt.END);
        podcastSeries.setText(MainActivity.chosenSeries);

        // On screens shorter than a 1.75 ratio, the sermon and series labels are removed from
        // layout (GONE), not just made invisible.
        if(aspectRatio < 1.75) {
            podcastSeries.setVisibility(View.GONE);
            podcastName.setVisibility(View.GONE);
        }

        ImageView seriesImage = (ImageView) getActivity().findViewById(R.id.albumArt);

        if (Build.VERSION.SDK_INT >= 21) {
            seriesImage.setClipToOutline(true);
        }

        // Downloaded series load their artwork from a file path. The path is the "bitmap" value of
        // the first entry under the key at chosenSeriesInt. Streamed series use element 1 of the
        // cached array entry, which already holds a Bitmap.
        if(MainActivity.inDownloaded) {
            seriesImage.setImageBitmap(BitmapFactory.decodeFile(MainActivity.downloadSeriesBitmapArray.get(MainActivity.downloadSeriesKeys.get(MainActivity.chosenSeriesInt)).get(0).get("bitmap")));
        } else {
            seriesImage.setImageBitmap((Bitmap) MainActivity.seriesBitmapArray.get(MainActivity.chosenSeriesInt)[1]);
        }

        // When nothing is playing, the artwork is shrunk quickly to the same reduced size that
        // onResume and the pause path use.
        if(!MainActivity.playingMusic) {
            seriesImage.startAnimation(scaleDownSeriesImageFast);
        }
        // The full player replaces the mini player, so it asks for the mini player to be hidden.
        // onPause sends the reverse request.
        if(MainActivity.showingMiniPlayer) {
            Intent intent = new Intent();
            intent.setAction("HIDE_MINI_PLAYER");
            getActivity().sendBroadcast(intent);
        }

        RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.playerButtonContainer);
        ContextThemeWrapper cw;
        // Picks a theme that exists at the running API level, so the spinner created below gets a
        // matching style. It is centred over the play/pause button's container.
        if (Build.VERSION.SDK_INT >= 11) {
            cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
        }
        preppingPodcastSpinner = new ProgressBar(cw);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(preppingPodcastSpinner, params);

        currentTime = (TextView) getActivity().findViewById(R.id.currentTime);
        endTime = (TextView) getActivity().findViewById(R.id.endTime);

        playPauseButton = (ImageView) getActivity().findViewById(R.id.playPauseButton);

        ((ImageView)getActivity().findViewById(R.id.playerBackgroundNew)).setOnTouchListener(new View.OnTouchListener() {
            // Converts finger positions on the background into scrub positions. Inside the
            // timeline, MOVE previews a position and UP commits it. Outside the timeline, only UP
            // is handled, and there the result is clamped.
            public boolean onTouch(View v, MotionEvent event) {
                float frameEndButtonWidth = 30;
                int eventaction = event.getAction();
                // Both halves of this test check the same range, so the test accepts any x
                // strictly between 30dp and Measuredwidth - 30dp. That is the same span as the
                // timeline.
                if((event.getX() > pixelDensity * frameEndButtonWidth && event.getX() < Measuredwidth - pixelDensity * frameEndButtonWidth && portrait) || (event.getX() > pixelDensity * frameEndButtonWidth && event.getX() < Measuredwidth - pixelDensity * frameEndButtonWidth && !portrait)) {
                    // Returning false leaves the gesture unconsumed. If that happens on
                    // ACTION_DOWN, Android sends no later events of that gesture to this listener,
                    // so no scrub can start while preparing.
                    if(preparing) {
                        return false;
                    }
                    switch (eventaction) {
                        case MotionEvent.ACTION_UP: {
                            // Release inside the timeline. It shrinks the indicator, ends the drag
                            // state, and slides any lowered time label back up before committing
                            // the position.
                            scaledUpIndicator = false;
                            playerProgressIndicator = (ImageView) getActivity().findViewById(R.id.playerProgressIndicator);
                            playerProgressIndicator.startAnimation(scaleDownIndicator);
                            movingSlider = false;
                            preppingPodcastSpinner.setVisibility(View.INVISIBLE);
                            if(playedTimeDown) {
                                playedTimeDown = false;
                                Animation a = new Animation() {
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)currentTime.getLayoutParams();
                                        // Moves the top margin from 10dp back to 0 over 200 ms.
                                        // The MOVE branch runs the opposite animation, from 0 to
                                        // 10dp.
                                        params.topMargin = (int) ((1 - interpolatedTime) * 10 * pixelDensity);
                                        currentTime.setLayoutParams(params);
                                    }
                                };
                                a.setDuration(200);
                                currentTime.startAnimation(a);
                            }
                            if(fullTimeDown) {
                                fullTimeDown = false;
                                Animation a = new Animation() {
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)endTime.getLayoutParams();
                                        params.topMargin = (int) ((1 - interpolatedTime) * 10 * pixelDensity);
                                        endTime.setLayoutParams(params);
                                    }
                                };
                                a.setDuration(200);
                                endTime.startAnimation(a);
                            }
                            float locationRatio;
                            if(portrait) {
                                // Maps the finger to milliseconds over the track span. For
                                // example, with density 2, Measuredwidth 1080 and a duration of
                                // 600000 ms, the span is 960px. x = 540 gives (540 - 60) * 600000
                                // / 960 = 300000, and a ratio of 0.5. Inside this range the ratio
                                // stays between 0 and 1, so no clamping is needed here.
                                MainActivity.musicPlayerScrubTo = (int) ((event.getX() - (30 * pixelDensity)) * MainActivity.musicPlayerDurationTime / (Measuredwidth - pixelDensity * 60));
                                Log.v("Scrubbing float", "Scrubbing Float: " + MainActivity.musicPlayerScrubTo + " with other details: " + MainActivity.musicPlayerDurationTime);
                                locationRatio = MainActivity.musicPlayerScrubTo / (float) MainActivity.musicPlayerDurationTime;
                            } else {
                                MainActivity.musicPlayerScrubTo = (int) ((event.getX() - (30 * pixelDensity)) * MainActivity.musicPlayerDurationTime / (Measuredwidth - pixelDensity * 60));
                                locationRatio = MainActivity.musicPlayerScrubTo / (float) MainActivity.musicPlayerDurationTime;
                            }
                            // The committed position is stored as both the scrub target and the
                            // paused position before FINISH_MUSIC_SCRUB is broadcast.
                            MainActivity.musicPlayerPausedTime = MainActivity.musicPlayerScrubTo;
                            // Only IllegalStateException is caught. The labels and margins below
                            // are skipped if the broadcast or a view update throws it.
                            try {
                                Intent intent = new Intent();
                                intent.setAction("FINISH_MUSIC_SCRUB");
                                getActivity().sendBroadcast(intent);
                                // The remaining time gets a leading minus sign. With the example
                                // above, both labels read 05:00.
                                endTime.setText("-" + getTimeString((long) (MainActivity.musicPlayerDurationTime * (1.0f - locationRatio))));
                                currentTime.setText(getTimeString((long) (MainActivity.musicPlayerDurationTime * locationRatio)));

                                if(portrait) {
                                    // The right margin shrinks the bar from the right. It is
                                    // -(span * ratio - span) = span * (1 - ratio), so a ratio of
                                    // 0.5 on a 960px span leaves 480px, and the bar covers the
                                    // left half. rlParams was set by the MOVE branch or by
                                    // onActivityCreated.
                                    rlParams.setMargins(0, (int) (3 * pixelDensity), -(int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (Measuredwidth - pixelDensity * 60)), 0);
                                } else {
                                    rlParams.setMargins(0, (int) (3 * pixelDensity), -(int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (Measuredwidth - pixelDensity * 60)), 0);
                                }
                                playerProgressBar.setLayoutParams(rlParams);
                                playerProgressIndicator = (ImageView) getActivity().findViewById(R.id.playerProgressIndicator);
                                playerProgressIndicatorParams = (RelativeLayout.LayoutParams) playerProgressIndicator.getLayoutParams();
                                // The indicator's left margin is span * ratio - 4dp and its right
                                // margin is its negative plus 8dp. Together they shift the view
                                // without changing its width and centre it on the bar's end, for
                                // example 472 and -488 at ratio 0.5 with density 2. The top margin
                                // of +11dp and bottom margin of -11dp likewise shift it down.
                                playerProgressIndicatorParams.setMargins((int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (int)(4 * pixelDensity)), (int) (11 * pixelDensity), -(int) (((Measuredwidth - 60 * pixelDensity) * locationRatio + (int)(4 * pixelDensity))), -(int) (11 * pixelDensity));
                                playerProgressIndicator.setLayoutParams(playerProgressIndicatorParams);
                                // The play/pause button comes back after the drag. If audio is
                                // playing, it shows pause and the artwork is enlarged again.
                                playPauseButton.setVisibility(View.VISIBLE);
                                if (MainActivity.playingMusic) {
                                    playPauseButton.setImageResource(R.drawable.audio_pause_button);
                                    if(!scaledUpSeriesImage) {
                                        scaledUpSeriesImage = true;
                                        ((ImageView) getActivity().findViewById(R.id.albumArt)).startAnimation(scaleUpSeriesImage);
                                    }
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        // Each drag step enlarges the indicator once, lowers a time label the
                        // finger comes near, previews the target position, and sends SCRUB_MUSIC.
                        case MotionEvent.ACTION_MOVE: {
                            if(!scaledUpIndicator) {
                                scaledUpIndicator = true;
                                playerProgressIndicator = (ImageView) getActivity().findViewById(R.id.playerProgressIndicator);
                                playerProgressIndicator.startAnimation(scaleUpIndicator);
                            }

                            // 90dp from either edge is the threshold for lowering a label, for
                            // example 180px at density 2. The flags make each slide run once per
                            // crossing rather than on every move event.
                            if(event.getX() < 90 * pixelDensity && !playedTimeDown) {
                                playedTimeDown = true;
                                Animation a = new Animation() {
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)currentTime.getLayoutParams();
                                        params.topMargin = (int) (10 * pixelDensity * interpolatedTime);
                                        currentTime.setLayoutParams(params);
                                    }
                                };
                                a.setDuration(200);
                                currentTime.startAnimation(a);
                            }
                            if(event.getX() > 90 * pixelDensity && playedTimeDown) {
                                playedTimeDown = false;
                                Animation a = new Animation() {
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)currentTime.getLayoutParams();
                                        params.topMargin = (int) ((1 - interpolatedTime) * 10 * pixelDensity);
                                        currentTime.setLayoutParams(params);
                                    }
                                };
                                a.setDuration(200);
                                currentTime.startAnimation(a);
                            }

                            if(event.getX() < Measuredwidth - 90 * pixelDensity && fullTimeDown) {
                                fullTimeDown = false;
                                Animation a = new Animation() {
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)endTime.getLayoutParams();
                                        params.topMargin = (int) ((1 - interpolatedTime) * 10 * pixelDensity);
                                        endTime.setLayoutParams(params);
                                    }
                                };
                                a.setDuration(200);
                                endTime.startAnimation(a);
                            }
                            if(event.getX() > Measuredwidth - 90 * pixelDensity && !fullTimeDown) {
                                fullTimeDown = true;
                                Animation a = new Animation() {
                                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)endTime.getLayoutParams();
                                        params.topMargin = (int) (10 * pixelDensity * interpolatedTime);
                                        endTime.setLayoutParams(params);
                                    }
                                };
                                a.setDuration(200);
                                endTime.startAnimation(a);
                            }

                            // While this is true, updateMusicPlayerTime leaves the labels and bar
                            // alone, so playback ticks do not overwrite the dragged position.
                            movingSlider = true;
                            if(preppingPodcastSpinner.getVisibility() == View.INVISIBLE) {
                                preppingPodcastSpinner.setVisibility(View.VISIBLE);
                            }
                            // The spinner takes the button's place while dragging. The button is
                            // reset to the play image and hidden until release.
                            playPauseButton.setImageResource(R.drawable.audio_play_button);
                            playPauseButton.setVisibility(View.INVISIBLE);
                            float locationRatio;
                            if(portrait) {
                                MainActivity.musicPlayerScrubTo = (int) ((event.getX() - (30 * pixelDensity)) * MainActivity.musicPlayerDurationTime / (Measuredwidth - pixelDensity * 60));
                                Log.v("Scrubbing float", "Scrubbing Float: " + MainActivity.musicPlayerScrubTo + " with other details: " + MainActivity.musicPlayerDurationTime);
                                locationRatio = MainActivity.musicPlayerScrubTo / (float) MainActivity.musicPlayerDurationTime;
                            } else {
                                MainActivity.musicPlayerScrubTo = (int) ((event.getX() - (30 * pixelDensity)) * MainActivity.musicPlayerDurationTime / (Measuredwidth - pixelDensity * 60));
                                locationRatio = MainActivity.musicPlayerScrubTo / (float) MainActivity.musicPlayerDurationTime;
                            }
                            Log.v("Where to?", "Where are we scrolling to here: " + MainActivity.musicPlayerScrubTo + " and location ratio: " + locationRatio);
                            Intent intent = new Intent();
                            intent.setAction("SCRUB_MUSIC");
                            getActivity().sendBroadcast(intent);
                            endTime.setText("-" + getTimeString((long) (MainActivity.musicPlayerDurationTime * (1.0f - locationRatio))));
                            currentTime.setText(getTimeString((long) (MainActivity.musicPlayerDurationTime * locationRatio)));
                            playTime = currentTime.getText().toString();
                            lengthTime = endTime.getText().toString();
                            // The bar and its params are fetched again on each move. This also
                            // makes sure rlParams and playerProgressBar are set before either
                            // release branch reuses them.
                            playerProgressBar = (ImageView) getActivity().findViewById(R.id.playerProgressBar);
                            rlParams = (RelativeLayout.LayoutParams) playerProgressBar.getLayoutParams();
                            if(portrait) {
                                rlParams.setMargins(0, (int) (3 * pixelDensity), -(int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (Measuredwidth - pixelDensity * 60)), 0);
                            } else {
                                rlParams.setMargins(0, (int) (3 * pixelDensity), -(int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (Measuredwidth - pixelDensity * 60)), 0);
                            }
                            playerProgressBar.setLayoutParams(rlParams);
                            playerProgressBar.setLayoutParams(rlParams);
                            playerProgressIndicator = (ImageView) getActivity().findViewById(R.id.playerProgressIndicator);
                            playerProgressIndicatorParams = (RelativeLayout.LayoutParams) playerProgressIndicator.getLayoutParams();
                            playerProgressIndicatorParams.setMargins((int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (int)(4 * pixelDensity)), (int) (11 * pixelDensity), -(int) (((Measuredwidth - 60 * pixelDensity) * locationRatio + (int)(4 * pixelDensity))), -(int) (11 * pixelDensity));
                            playerProgressIndicator.setLayoutParams(playerProgressIndicatorParams);
                            // A drag while playing shrinks the artwork, and the release enlarges
                            // it again. A drag while paused sets scrubbedPaused for
                            // playPressedMusic.
                            if(MainActivity.playingMusic) {
                                if(scaledUpSeriesImage) {
                                    scaledUpSeriesImage = false;
                                    ((ImageView) getActivity().findViewById(R.id.albumArt)).startAnimation(scaleDownSeriesImage);
                                }
                            } else {
                                scrubbedPaused = true;
                            }
                            return true;
                        }
                        // ACTION_DOWN and other actions inside the range fall through to return
                        // true. Consuming DOWN is what makes the later MOVE and UP events arrive.
                        default:
                            break;
                    }
                } else if(eventaction == MotionEvent.ACTION_UP) {
                    scaledUpIndicator = false;
                    playerProgressIndicator = (ImageView) getActivity().findViewById(R.id.playerProgressIndicator);
                    playerProgressIndicator.startAnimation(scaleDownIndicator);
                    if(playedTimeDown) {
                        playedTimeDown = false;
                        Animation a = new Animation() {
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)currentTime.getLayoutParams();
                                params.topMargin = (int) ((1 - interpolatedTime) * 10 * pixelDensity);
                                currentTime.setLayoutParams(params);
                            }
                        };
                        a.setDuration(200);
                        currentTime.startAnimation(a);
                    }
                    if(fullTimeDown) {
                        fullTimeDown = false;
                        Animation a = new Animation() {
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)endTime.getLayoutParams();
                                params.topMargin = (int) ((1 - interpolatedTime) * 10 * pixelDensity);
                                endTime.setLayoutParams(params);
                            }
                        };
                        a.setDuration(200);
                        endTime.startAnimation(a);
                    }
                    movingSlider = false;
                    preppingPodcastSpinner.setVisibility(View.INVISIBLE);
                    float locationRatio;
                    if(portrait) {
                        MainActivity.musicPlayerScrubTo = (int) ((event.getX() - (30 * pixelDensity)) * MainActivity.musicPlayerDurationTime / (Measuredwidth - pixelDensity * 60));
                        Log.v("Scrubbing float", "Scrubbing Float: " + MainActivity.musicPlayerScrubTo + " with other details: " + MainActivity.musicPlayerDurationTime);
                        locationRatio = MainActivity.musicPlayerScrubTo / (float) MainActivity.musicPlayerDurationTime;
                    } else {
                        MainActivity.musicPlayerScrubTo = (int) ((event.getX() - (30 * pixelDensity)) * MainActivity.musicPlayerDurationTime / (Measuredwidth - pixelDensity * 60));
                        locationRatio = MainActivity.musicPlayerScrubTo / (float) MainActivity.musicPlayerDurationTime;
                    }
                    // Released past the track edges: clamp to the valid range
                    if(MainActivity.musicPlayerScrubTo > MainActivity.musicPlayerDurationTime) {
                        MainActivity.musicPlayerScrubTo = MainActivity.musicPlayerDurationTime;
                    }
                    if(MainActivity.musicPlayerScrubTo < 0) {
                        MainActivity.musicPlayerScrubTo = 0;
                    }
                    MainActivity.musicPlayerPausedTime = MainActivity.musicPlayerScrubTo;
                    // The ratio was computed before the clamp, so it is clamped separately. For
                    // example, x = 20px at density 2 gives a negative target, so both the target
                    // and the ratio become 0.
                    if(locationRatio > 1.0) {
                        locationRatio = 1.0f;
                    }
                    if(locationRatio < 0.0) {
                        locationRatio = 0.0f;
                    }
                    try {
                        Intent intent = new Intent();
                        intent.setAction("FINISH_MUSIC_SCRUB");
                        getActivity().sendBroadcast(intent);
                        endTime.setText("-" + getTimeString((long) (MainActivity.musicPlayerDurationTime * (1.0f - locationRatio))));
                        currentTime.setText(getTimeString((long) (MainActivity.musicPlayerDurationTime * locationRatio)));

                        if(portrait) {
                            rlParams.setMargins(0, (int) (3 * pixelDensity), -(int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (Measuredwidth - pixelDensity * 60)), 0);
                        } else {
                            rlParams.setMargins(0, (int) (3 * pixelDensity), -(int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (Measuredwidth - pixelDensity * 60)), 0);
                        }
                        playerProgressBar.setLayoutParams(rlParams);
                        playerProgressIndicator = (ImageView) getActivity().findViewById(R.id.playerProgressIndicator);
                        playerProgressIndicatorParams = (RelativeLayout.LayoutParams) playerProgressIndicator.getLayoutParams();
                        playerProgressIndicatorParams.setMargins((int) ((Measuredwidth - pixelDensity * 60) * locationRatio - (int)(4 * pixelDensity)), (int) (11 * pixelDensity), -(int) (((Measuredwidth - 60 * pixelDensity) * locationRatio + (int)(4 * pixelDensity))), -(int) (11 * pixelDensity));
                        playerProgressIndicator.setLayoutParams(playerProgressIndicatorParams);
                        playPauseButton.setVisibility(View.VISIBLE);
                        if (MainActivity.playingMusic) {
                            playPauseButton.setImageResource(R.drawable.audio_pause_button);
                            if(!scaledUpSeriesImage) {
                                scaledUpSeriesImage = true;
                                ((ImageView) getActivity().findViewById(R.id.albumArt)).startAnimation(scaleUpSeriesImage);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // Resets the player views to a not-yet-playing state. It then asks for playback, which
        // updateMusicPlayerTime or onPrepared will reflect.
        try {
            preppingPodcastSpinner.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.INVISIBLE);
            // A player that already exists is stopped and reset rather than replaced, and
            // playingNow is cleared.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.stop();
                mediaPlayer.reset();
                playingNow = false;
            }

            currentTime.setText("00:00");
            endTime.setText("--:--");
            playTime = "00:00";
            lengthTime = "--:--";
            playerProgressBar = (ImageView) getActivity().findViewById(R.id.playerProgressBar);
            rlParams = (RelativeLayout.LayoutParams) playerProgressBar.getLayoutParams();
            // A right margin equal to the whole span gives the bar zero visible width, which means
            // position 0.
            if(portrait) {
                rlParams.setMargins(0, (int) (3*pixelDensity), (int) (Measuredwidth - 60 * pixelDensity), 0);
            } else {
                rlParams.setMargins(0, (int) (3*pixelDensity), (int) (Measuredwidth - 60 * pixelDensity), 0);
            }
            playerProgressBar.setLayoutParams(rlParams);
            playerProgressIndicator = (ImageView) getActivity().findViewById(R.id.playerProgressIndicator);
            playerProgressIndicatorParams = (RelativeLayout.LayoutParams) playerProgressIndicator.getLayoutParams();
            // Centres the 8dp-wide indicator offset at the start of the timeline, matching the
            // ratio-0 case of the formula in the touch handler.
            playerProgressIndicatorParams.setMargins((int) -(4*pixelDensity), (int)(11*pixelDensity), (int)(4*pixelDensity), -(int)(11*pixelDensity));
            playerProgressIndicator.setLayoutParams(playerProgressIndicatorParams);

            // PLAY_MUSIC is sent 400 ms later. The null check skips the send if the fragment has
            // been detached in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("PLAY_MUSIC");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                }
            }, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean  isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * If playback is not running on return, the button and the shrunk artwork are put back into
     * the paused look, and the enlarged flag is cleared so that a later play enlarges the artwork
     * again.
     */
    public void onResume() {
        super.onResume();
        Log.d("Hidden?", MediaPlayerFragment.this.getClass().getSimpleName() + " is on screen");
        if (!MainActivity.playingMusic) {
            scaledUpSeriesImage = false;
            playPauseButton.setImageResource(R.drawable.audio_play_button);

            ImageView seriesImage = (ImageView) getActivity().findViewById(R.id.albumArt);
            if (Build.VERSION.SDK_INT >= 21) {
                seriesImage.setClipToOutline(true);
            }
            seriesImage.startAnimation(scaleDownSeriesImageFast);
        }
    }
    /**
     * Leaving the screen while audio plays asks for the mini player, which undoes the hide request
     * sent in onActivityCreated.
     */
    public void onPause() {
        super.onPause();
        if(MainActivity.playingMusic) {
            Intent intent = new Intent();
            intent.setAction("SHOW_MINI_PLAYER");
            getActivity().sendBroadcast(intent);
        }
    }
    /**
     * Redraws labels, bar and indicator from MainActivity's current position. It also clears
     * preparing, hides the spinner and syncs the button and artwork with the playing flag.
     */
    public void updateMusicPlayerTime() {
        // && binds tighter than ||, so this reads as (not dragging and playing) or jumpedTimes. A
        // pending jump forces one redraw even while paused or dragging, and the flag is then
        // cleared.
        if (!movingSlider && MainActivity.playingMusic || MainActivity.jumpedTimes) {
            MainActivity.jumpedTimes = false;
            preparing = false;
            endTime.setText("-" + getTimeString(MainActivity.musicPlayerDurationTime - MainActivity.musicPlayerCurrentTime));
            currentTime.setText(getTimeString(MainActivity.musicPlayerCurrentTime));
            playTime = currentTime.getText().toString();
            lengthTime = endTime.getText().toString();
            playerProgressBar = (ImageView) getActivity().findViewById(R.id.playerProgressBar);
            rlParams = (RelativeLayout.LayoutParams) playerProgressBar.getLayoutParams();
            if(portrait) {
                // The same right-margin rule as the touch handler, with current / duration as the
                // ratio. For example, 150000 of 600000 ms on a 960px span puts the bar end at
                // 240px, which gives a right margin of 720px.
                rlParams.setMargins(0, (int) (3 * pixelDensity), -(int) ((MainActivity.musicPlayerCurrentTime * (Measuredwidth - pixelDensity * 60) / MainActivity.musicPlayerDurationTime) - (Measuredwidth - pixelDensity * 60)), 0);
            } else {
                rlParams.setMargins(0, (int) (3 * pixelDensity), -(int) ((MainActivity.musicPlayerCurrentTime * (Measuredwidth - pixelDensity * 60) / MainActivity.musicPlayerDurationTime) - (Measuredwidth - pixelDensity * 60)), 0);
            }
            playerProgressBar.setLayoutParams(rlParams);
            playerProgressIndicator = (ImageView) getActivity().findViewById(R.id.playerProgressIndicator);
            playerProgressIndicatorParams = (RelativeLayout.LayoutParams) playerProgressIndicator.getLayoutParams();
            // The indicator follows the bar's end with the same ±4dp centring and 11dp downward
            // shift used when scrubbing.
            playerProgressIndicatorParams.setMargins((int) (((MainActivity.musicPlayerCurrentTime * (Measuredwidth - pixelDensity * 60) / MainActivity.musicPlayerDurationTime) - (int) (pixelDensity * 4))), (int) (pixelDensity * 11), -(int) ((MainActivity.musicPlayerCurrentTime * (Measuredwidth - 60 * pixelDensity) / MainActivity.musicPlayerDurationTime) + (int) (4 * pixelDensity)), -(int) (11 * pixelDensity));
            playerProgressIndicator.setLayoutParams(playerProgressIndicatorParams);
            preppingPodcastSpinner.setVisibility(View.INVISIBLE);
            // Enlarges the artwork once when playback is seen running. scaledUpSeriesImage stops
            // the animation from restarting on every tick.
            if (MainActivity.playingMusic) {
                playPauseButton.setImageResource(R.drawable.audio_pause_button);
                if(!scaledUpSeriesImage) {
                    Log.v("ScaleUp", "Scale up series image auto");
                    scaledUpSeriesImage = true;
                    ((ImageView) getActivity().findViewById(R.id.albumArt)).startAnimation(scaleUpSeriesImage);
                }
            } else {
                playPauseButton.setImageResource(R.drawable.audio_play_button);
            }
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Formats milliseconds as mm:ss. For example, 3725000 ms (1 h 2 min 5 s) becomes "02:05"
     * because whole hours are discarded.
     */
    private String getTimeString(long proposedTime) {
        //convert milliseconds into mm:ss format (hours are dropped)
        if (buf == null) {
            buf = new StringBuffer();
        } else {
            buf.setLength(0);
        }

        long hours   = proposedTime / (60 * 60 * 1000);
        // Once hours are removed, minutes stay between 0 and 59, so two digits always fit.
        long remainder = (hours > 0) ? proposedTime % (60 * 60 * 1000) : proposedTime;
        long minutes = remainder / (60 * 1000);
        long seconds = (remainder % (60 * 1000)) / 1000;
        buf.append(String.format("%02d", minutes));

        buf.append(":").append(String.format("%02d", seconds));

        return buf.toString();
    }

    @Override
    public void onCompletion(MediaPlayer mP) {
        Log.v("Finished Podcast", "Well Looky There! Finished Music!");
    }

    /**
     * Releases this fragment's MediaPlayer on every stop. onActivityCreated creates a fresh one if
     * the fragment is set up again.
     */
    public void onStop() {
        destroyMediaPlayer();
        super.onStop();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.i("Prepared", "Prepared! " + String.valueOf(mediaPlayer.getDuration()));
        preparing = false;
        playerProgressBar = (ImageView) getActivity().findViewById(R.id.playerProgressBar);
        rlParams = (RelativeLayout.LayoutParams) playerProgressBar.getLayoutParams();
        if(portrait) {
            // -(int) -(x) works out to about +x, so the bar is shifted left by the whole span,
            // with the left margin at -span and the right margin at +span.
            rlParams.setMargins((int) -(Measuredwidth - 60 * pixelDensity), (int) (3 * pixelDensity), -(int) -(Measuredwidth - 60 * pixelDensity), 0);
        } else {
            rlParams.setMargins((int) -(Measuredwidth - 60 * pixelDensity), (int) (3 * pixelDensity), -(int) -(Measuredwidth - 60 * pixelDensity), 0);
        }
        playerProgressBar.setLayoutParams(rlParams);
        endTime.setText("-" + getTimeString(mediaPlayer.getDuration()));
        lengthTime = endTime.getText().toString();
        preppingPodcastSpinner.setVisibility(View.INVISIBLE);
        Intent intent = new Intent();
        intent.setAction("PLAY_MUSIC");
        getActivity().sendBroadcast(intent);
        playPauseButton.setImageResource(R.drawable.audio_pause_button);
        playPauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Releases and clears the player. A second call finds null and does nothing.
     */
    public void destroyMediaPlayer() {
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Toggles playback through broadcasts and updates MainActivity.playingMusic directly. It does
     * nothing while preparing.
     */
    public void playPressedMusic() {
        if(preparing) {
            return;
        }

        if(!MainActivity.playingMusic) {
            MainActivity.playingMusic = true;
            // Setting preparing blocks further presses and touch scrubbing until
            // updateMusicPlayerTime clears it on the next progress update.
            preparing = true;
            movingSlider = false;
            MainActivity.sameSong = true;
            Intent intent = new Intent();
            intent.setAction("PLAY_MUSIC");
            getActivity().sendBroadcast(intent);
            playPauseButton.setImageResource(R.drawable.audio_pause_button);
            // The spinner replaces the button for 200 ms before the artwork is enlarged. The two
            // branches differ only in whether the views are restored before or after the
            // null-checked animation.
            if(!scaledUpSeriesImage) {
                Log.v("ScaleUp", "Scale up series image press");
                scaledUpSeriesImage = true;
                if(scrubbedPaused) {
                    preppingPodcastSpinner.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((ImageView) getActivity().findViewById(R.id.albumArt)).startAnimation(scaleUpSeriesImage);
                            }
                            preppingPodcastSpinner.setVisibility(View.INVISIBLE);
                            playPauseButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                } else {
                    preppingPodcastSpinner.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preppingPodcastSpinner.setVisibility(View.INVISIBLE);
                            playPauseButton.setVisibility(View.VISIBLE);
                            if (getActivity() != null) {
                                ((ImageView) getActivity().findViewById(R.id.albumArt)).startAnimation(scaleUpSeriesImage);
                            }
                        }
                    }, 200);
                }
            }
        } else {
            // Pausing sends PAUSE_MUSIC, shows the play image and shrinks the artwork if it is
            // enlarged.
            MainActivity.playingMusic = false;
            Intent intent = new Intent();
            intent.setAction("PAUSE_MUSIC");
            getActivity().sendBroadcast(intent);
            playPauseButton.setImageResource(R.drawable.audio_play_button);
            if(scaledUpSeriesImage) {
                Log.v("ScaleUp", "Scale up series image DOWN");
                scaledUpSeriesImage = false;
                ((ImageView) getActivity().findViewById(R.id.albumArt)).startAnimation(scaleDownSeriesImage);
            }
        }
    }

    /**
     * Resets only the button and the artwork to their paused look. It neither changes
     * MainActivity.playingMusic nor sends a broadcast.
     */
    public void pauseFromBroadcastCleanup() {
        playPauseButton.setImageResource(R.drawable.audio_play_button);
        if(scaledUpSeriesImage) {
            Log.v("ScaleUp", "Scale up series image DOWN");
            scaledUpSeriesImage = false;
            ((ImageView) getActivity().findViewById(R.id.albumArt)).startAnimation(scaleDownSeriesImage);
        }
    }

    public void pausePressed() {
        if(preparing) {
            return;
        }

        // Returns early while preparing; a released (null) player counts as not playing.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            playingNow = false;
            Intent intent = new Intent();
            intent.setAction("PAUSE_MUSIC");
            getActivity().sendBroadcast(intent);
            playButton.setImageResource(R.drawable.play_unpressed);
        }
    }

    /**
     * Routes this call through the back button's own click handler, so both paths behave the same
     * way.
     */
    public void backIntercepted() {
        ((Button) getActivity().findViewById(R.id.backToSeriesButton)).performClick();
    }

    /**
     * Returns a square copy whose side equals the source height, with corners rounded by 5dp. The
     * rounded rectangle is drawn first, then SRC_IN keeps the bitmap's pixels only where that
     * rectangle is opaque. For example, a 200x150 source gives a 150x150 result taken from its
     * left part.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {

        float density = getActivity().getResources().getDisplayMetrics().density;

        Bitmap output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getHeight(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 5*density;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }
}
