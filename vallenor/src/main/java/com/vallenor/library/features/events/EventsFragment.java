/*
 * A pull-to-refresh list of an events area. Loading, refresh and row handling come from the base
 * fragment; this class only supplies an EventsAdapter and a factory that attaches the arguments.
 */
package com.vallenor.library.features.events;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.vallenor.library.area.EventsArea;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.StylableAbstractPullToRefreshListAreaFragment;
import com.vallenor.library.model.Event;

/**
 * Pull-to-refresh list of an events area.
 */
public class EventsFragment extends StylableAbstractPullToRefreshListAreaFragment<Event, EventsArea, EventsFragment, AreaItemHolder<Event, ? extends ViewBinding, EventsAdapter, EventsFragment>> {
    private static final String TAG = "EventsFragment";
    private static final boolean DEBUG = false;

    @Override
    protected EventsAdapter createAdapter(Bundle savedInstanceState) {
        // The adapter keeps this fragment so its row holders can reach it.
        return new EventsAdapter(this);
    }

    public static EventsFragment newInstance(Bundle args) {
        EventsFragment fragment = new EventsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
