/*
 * Shows one event in a detail screen. onCreateView inflates the layout, keeps the view references
 * and makes this fragment the click listener for both buttons. The base class stores the event
 * through setSelectedItem and then calls onItemSelected, which fills the views. When the event's
 * coordinates parse, onItemSelected places a GMapV2Fragment in the map container, and that
 * fragment calls back onMapReady, which reads the same event again to put down the marker.
 * getLatLng decides the map, the directions button and the marker alike, so they appear together
 * or not at all.
 */
package com.vallenor.library.features.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.EventsArea;
import com.vallenor.library.features.common.AbstractItemChurchFragment;
import com.vallenor.library.model.Event;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.util.VectorBitmapUtil;
import com.vallenor.library.util.maps.GMapV2Fragment;

/**
 * Shows one event: image, title, date, address, its place on a map with a directions button when
 * the feed gives its coordinates, description and, when the event has one, a registration button
 * that opens the registration page.
 */
public class EventDetailFragment extends AbstractItemChurchFragment<Event, EventsArea, ChurchActivity>
        implements View.OnClickListener, GMapV2Fragment.OnGoogleMapFragmentListener {
    private static final String TAG = "EventDetailFragment";
    private static final boolean DEBUG = false;

    private Event mEvent;
    private ImageView image;
    private TextView title;
    private TextView date;
    private TextView address;
    private View mapContainer;
    private Button directionsButton;
    private TextView summary;
    private Button registrationButton;

    @Override
    protected void setSelectedItem(@Nullable Event item) {
        this.mEvent = item;
    }

    @Override
    public Event getSelectedItem() {
        return mEvent;
    }

    @Override
    public boolean onItemSelected(Event item) {
        // Nothing is filled when the base rejects the item, no event is stored, or the views do
        // not exist yet (title stays null until onCreateView).
        if (!super.onItemSelected(item) || mEvent == null || title == null) {
            return false;
        }

        // The placeholder shows while the image loads; with no image URL the view is hidden, not
        // left empty.
        if (mEvent.hasImageURL()) {
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(mEvent.getImageURL()).placeholder(R.drawable.image_placeholder).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        title.setText(mEvent.getTitle());
        date.setText(EventsArea.Companion.formatEventStartDate(requireContext(), mEvent));

        if (StringUtils.isNotBlank(mEvent.getAddress())) {
            address.setVisibility(View.VISIBLE);
            address.setText(mEvent.getAddress());
        } else {
            address.setVisibility(View.GONE);
        }

        // The place as about us shows the church's: a map (centred in onMapReady) and directions.
        if (getLatLng(mEvent) != null) {
            mapContainer.setVisibility(View.VISIBLE);
            directionsButton.setVisibility(View.VISIBLE);
            // Each selection puts a fresh map fragment into the container. Allowing state loss
            // keeps this from throwing when it runs after the state was saved.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.event_map_container, new GMapV2Fragment())
                    .commitAllowingStateLoss();
        } else {
            mapContainer.setVisibility(View.GONE);
            directionsButton.setVisibility(View.GONE);
        }

        // The full content is preferred over the summary when the feed gives both.
        final CharSequence text = StringUtils.isNotBlank(mEvent.getContentText()) ? mEvent.getContentHTML() : mEvent.getSummaryHTML();
        // Both null and empty text hide the summary view.
        if (text != null && text.length() > 0) {
            summary.setVisibility(View.VISIBLE);
            summary.setText(text);
        } else {
            summary.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(mEvent.getRegistrationUrl())) {
            registrationButton.setVisibility(View.VISIBLE);
            getThemeHelper().setChurchButtonInverseTheme(registrationButton);
        } else {
            registrationButton.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The area's id, or null without an area, is passed along with the URL.
        if (v.getId() == R.id.event_registration_button && mEvent != null
                && StringUtils.isNotBlank(mEvent.getRegistrationUrl()) && owner != null) {
            owner.goUrl(mEvent.getRegistrationUrl(), getArea() != null ? getArea().getId() : null, getArea(), mEvent.getTitle(), false);
        } else if (v.getId() == R.id.event_directions_button && mEvent != null && owner != null) {
            // The raw coordinate strings are passed on; the button is only visible when getLatLng
            // could parse them.
            owner.openDirectionMap(mEvent.getLatitude(), mEvent.getLongitude(), mEvent.getTitle());
        }
    }

    /**
     * A fixed preview, as about us shows the church: no gestures, the event's marker at street-level
     * zoom 18.
     */
    @Override
    public void onMapReady(@Nullable GoogleMap map) {
        // The map can become ready before an event is stored or without valid coordinates; then it
        // stays untouched.
        final LatLng latLng = mEvent != null ? getLatLng(mEvent) : null;
        if (map == null || latLng == null) {
            return;
        }
        // With gestures and zoom controls off, the map cannot be moved or zoomed.
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.addMarker(new MarkerOptions().position(latLng)
                .icon(VectorBitmapUtil.getBitmapDescriptor(requireContext(), R.drawable.ic_map_marker)));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(18f).build()));
    }

    /** The event's place from the feed (the church's for a home-location event), or null without valid coordinates. */
    @Nullable
    private static LatLng getLatLng(@NonNull Event event) {
        // A blank latitude or longitude means no place.
        if (StringUtils.isBlank(event.getLatitude()) || StringUtils.isBlank(event.getLongitude())) {
            return null;
        }
        try {
            // Trimming lets " 51.5 " parse; text such as "abc" throws NumberFormatException and
            // gives null.
            return new LatLng(Double.parseDouble(event.getLatitude().trim()), Double.parseDouble(event.getLongitude().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The bundle becomes the fragment's arguments, where the base class finds the event.
     */
    public static EventDetailFragment newInstance(Bundle itemBundle) {
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(itemBundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_event_detail, container, false);
        image = root.findViewById(R.id.event_image);
        title = root.findViewById(R.id.event_title);
        date = root.findViewById(R.id.event_date);
        address = root.findViewById(R.id.event_address);
        mapContainer = root.findViewById(R.id.event_map_container);
        directionsButton = root.findViewById(R.id.event_directions_button);
        directionsButton.setOnClickListener(this);
        summary = root.findViewById(R.id.event_summary);
        registrationButton = root.findViewById(R.id.event_registration_button);
        registrationButton.setOnClickListener(this);
        // The base class's overload receives the inflated root and returns the view actually
        // shown.
        return onCreateView(root, inflater, container, savedInstanceState);
    }
}
