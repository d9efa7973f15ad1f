package com.brilerex.revivechurch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The Media screens as the app joins them: launch, the services the screens start, and what they show. */
final class Sermons {
    /**
     * Holds static helpers only, so it has no instances.
     */
    private Sermons() {
    }

    /** Starts MainActivity with no sermon state left from other tests and storage permission granted; drops the services it starts. */
    static ActivityController<MainActivity> launch() {
        // These statics outlive each activity, so every launch resets them.
        MainActivity.seriesBitmapArray.clear();
        MainActivity.downloadSeriesBitmapArray = new HashMap<>();
        MainActivity.downloadSeriesKeys = new ArrayList<>();
        MainActivity.chosenSermonAudio = "";
        MainActivity.playingMusic = false;
        MainActivity.sameSong = false;
        MainActivity.inDownloaded = false;
        MainActivity.failedToGetPodcasts = false;
        AudioDownloadManager.downloadProgress = 0;
        // Any data source plays for two minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // As on a device, the public Downloads folder lies in the external storage that FileProvider
        // serves from; FileProvider keeps the roots it first saw, those of an earlier test's sandbox.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granted before the launch, so the app never has to ask.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 100 ms lets the launch's posted work run before its services are dropped.
        idle(100);
        // Drops the services started at launch, so run() sees only those started later.
        app.clearStartedServices();
        return controller;
    }

    /** Runs the next service the app started of this type (others started before it are dropped). */
    static <T extends Service> ServiceController<T> run(Class<T> type) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Intents ahead of the match are consumed and lost.
        for (Intent next; (next = app.getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                // The service gets the started intent, extras included.
                ServiceController<T> service = Robolectric.buildService(type, next).create().startCommand(0, 1);
                Host.settle();
                return service;
            }
        }
        fail(type.getSimpleName() + " was not started");
        // fail throws, so this line is never reached.
        return null;
    }

    /** Opens the Media tab and fetches the podcast feed and its four series images from the stand-in. */
    static void openMediaWithFeed(MainActivity activity) throws Exception {
        // The tab's tag is its index in tabList.
        tap(activity.findViewById(R.id.tabBarLinearLayout).findViewWithTag(activity.tabList.indexOf("Media")));
        // Counts taken before the fetch, so only new broadcasts satisfy the wait; exactly four new
        // images are expected.
        long feeds = sent("RSS_RETRIEVED");
        long images = sent("GOT_NEW_RSS_IMAGE");
        Robolectric.buildService(PodcastService.class).create().startCommand(0, 1);
        await(() -> sent("RSS_RETRIEVED") > feeds && sent("GOT_NEW_RSS_IMAGE") == images + 4);
    }

    /** Lets background work post its results and the main looper run them until the condition holds (20 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 20,000 ms at most.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // The sleep gives background threads time to run, and idle then runs what they posted.
            Thread.sleep(20);
            idle(20);
        }
    }

    /** From the Media tab: the series' tile, then the sermon's row, to its details. */
    static void openSermon(MainActivity activity, String series, String title) {
        tap(((View) MainActivity.mediaFragment.getView().findViewById(R.id.seriesGrid)).findViewWithTag(series));
        tap(text(MainActivity.mediaSermonsFragment.getView(), title));
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.replaceThisSilly);
    }

    /** Taps the view (or the clickable view holding it) and lets the screen change. */
    static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(100);
    }

    /** The shown view with exactly this text. */
    static View text(View root, String text) {
        View found = find(root, text);
        // On failure, the message lists the visible texts.
        assertNotNull("no \"" + text + "\" in " + texts(root), found);
        return found;
    }

    private static View find(View view, String text) {
        // Matches the whole text exactly; the first match, depth first, wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under root, in order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper for this much of its time, never longer. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How many times the app has sent this broadcast so far. */
    static long sent(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).count();
    }
}
