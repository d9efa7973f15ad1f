/*
 * Builds the rows of an events list, choosing the row type from the area's settings. When the area
 * shows thumbnails, each row is an EventImageHolder; otherwise it is an EventDetailHolder with the
 * date box. The rest of the list handling comes from the base adapter.
 */
package com.vallenor.library.features.events;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.area.EventsArea;
import com.vallenor.library.databinding.ListitemEventDateBinding;
import com.vallenor.library.databinding.ListitemEventImageBinding;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.StylableAreaItemsAdapter;
import com.vallenor.library.model.Event;

/**
 * List adapter of an events area: rows with the event image when the area shows thumbnails,
 * otherwise rows with a month/day box.
 */
public class EventsAdapter extends StylableAreaItemsAdapter<Event, EventsArea, AreaItemHolder<Event, ? extends ViewBinding, EventsAdapter, EventsFragment>, EventsFragment> {
    private static final String TAG = "EventsAdapter";
    private static final boolean DEBUG = false;

    public EventsAdapter(EventsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public AreaItemHolder<Event, ? extends ViewBinding, EventsAdapter, EventsFragment> onCreateListViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Without an area the date rows are used, because the thumbnail check needs the area.
        if (getArea() != null && getArea().isShowThumbnails()) {
            return new EventImageHolder(ListitemEventImageBinding.inflate(inflater, parent, false), fragment);
        }
        return new EventDetailHolder(ListitemEventDateBinding.inflate(inflater, parent, false), fragment);
    }
}
