package com.vallenor.library.features.podcasts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Host;
import com.vallenor.library.R;
import com.vallenor.library.model.Church;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.viewmodel.ChurchViewModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.vallenor.VallenorServer;

/**
 * The church screen (ChurchActivity with the real application) on the stand-in's sample church 42, as the media
 * areas' tests open it: areas selected as the app selects them, list rows read and tapped as a user sees them.
 */
public final class ChurchScreen {
    public final VallenorServer server;
    public final ActivityController<ChurchActivity> controller;
    public final ChurchActivity activity;
    public final Church church;

    private ChurchScreen(VallenorServer server, ActivityController<ChurchActivity> controller) {
        this.server = server;
        this.controller = controller;
        this.activity = controller.get();
        this.church = activity.getChurch();
    }

    /** Starts the stand-in and opens the church screen on its home area (a fresh load of the church). */
    public static ChurchScreen open() throws Exception {
        VallenorServer server = Host.server();
        // Robolectric keeps the repository's singletons from test to test: each test loads the church anew
        ChurchRepository.INSTANCE.clearChurchCache();
        Field loaded = ChurchViewModel.class.getDeclaredField("_church");
        loaded.setAccessible(true);
        ((MutableLiveData<?>) loaded.get(ChurchRepository.getChurchViewModel())).setValue(null);
        ActivityController<ChurchActivity> controller = Robolectric.buildActivity(ChurchActivity.class).setup();
        for (int i = 0; i < 10 && controller.get().getCurrentArea() == null; i++) {
            Host.settle();
        }
        return new ChurchScreen(server, controller);
    }

    public void close() {
        controller.close();
        Host.stop(server);
    }

    /** Selects the area as the bottom menu does and waits until its feed is shown. */
    public Fragment select(String areaId) throws InterruptedException {
        activity.selectArea(areaId);
        Host.settle();
        return content();
    }

    public Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** The next activity the screen started, or null. */
    public Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The list laid out on the screen's size, its rows' first texts in order. */
    public static List<String> rowTitles(RecyclerView list) {
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = firstText(list.getChildAt(i));
            titles.add(text == null ? null : text.getText().toString());
        }
        return titles;
    }

    /** Taps the list's row at the adapter position (laid out first). */
    public void tapRow(RecyclerView list, int position) throws InterruptedException {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        Host.settle();
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
