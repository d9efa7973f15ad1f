package com.vallenor.library.features.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;

import java.util.List;

/**
 * Detail screen of one entry of a feed area. The entry is named by the XTRA_ENTRY_ID argument;
 * once the area is set (and loaded) the entry is looked up in it and passed to onItemSelected.
 *
 * @param <I> The type of entry shown
 * @param <A> The type of area the entry belongs to
 * @param <O> The type of activity this fragment lives in
 */
public abstract class AbstractItemChurchFragment<I extends Entry, A extends AbstractBasicFeedArea<I>, O extends LibAbstractActivity<?>>
		extends AbstractFragment<A, O> {

	/**
	 * Argument key holding the id of the entry to show; it is looked up in the area once that area
	 * is set and the view exists.
	 */
	public static final String XTRA_ENTRY_ID = "com.vallenor.XTRA_ENTRY_ID";

	private static final boolean DEBUG = false;
	private static final String TAG = AbstractItemChurchFragment.class.getSimpleName();

	private I selectedItem;
	/** Area whose entries this view observes, so they are observed once per view. */
	private A observedArea;

	protected void setSelectedItem(@Nullable I item) {
		selectedItem = item;
	}

	public I getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Shows the given item. Subclasses fill their views after calling this one.
	 *
	 * @return false when there is nothing to show (no item, or the view is gone).
	 */
	public boolean onItemSelected(I item) {
		// A selection that arrives before the view exists or after it is gone is dropped, and
		// selectedItem keeps its old value.
		if (item == null || getView() == null) {
			return false;
		}
		setSelectedItem(item);
		return true;
	}

	/**
	 * Ends the subclasses' onCreateView with the root they inflated.
	 */
	protected View onCreateView(@NonNull View root, @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
								@Nullable Bundle savedInstanceState) {
		// Each new view starts with no observed area, so the area is looked up and observed again
		// for it.
		observedArea = null;
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArea() != null) {
			selectFromArea(getArea());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		observedArea = null;
	}

	@Override
	public void setArea(A area) {
		super.setArea(area);
		if (area != null && getView() != null) {
			selectFromArea(area);
		}
	}

	@Override
	public void setChurch(@Nullable Church church) {
		super.setChurch(church);
	}

	@Nullable
	protected String getEntryId() {
		Bundle args = getArguments();
		return args != null ? args.getString(XTRA_ENTRY_ID) : null;
	}

	private void selectFromArea(@NonNull A area) {
		// The same area is handled once per view, so repeated setArea calls add no second
		// observer.
		if (area == observedArea) {
			return;
		}
		// Recorded before the id check, so an area with no entry id is not handled again for this
		// view.
		observedArea = area;
		final String entryId = getEntryId();
		if (entryId == null) {
			return;
		}
		// An area that is already loaded is answered at once, with no observer.
		if (area.isLoaded()) {
			I entry = area.getEntryById(entryId);
			if (entry != null) {
				onItemSelected(entry);
				return;
			}
		}
		// Not there yet: the entry is selected when the area's entries arrive.
		area.getEntriesLiveData().observe(getViewLifecycleOwner(), (List<I> entries) -> {
			// Only the current area, and only while nothing is selected, so later emissions never
			// replace a selection.
			if (getArea() == area && getSelectedItem() == null) {
				I entry = area.getEntryById(entryId);
				if (entry != null) {
					onItemSelected(entry);
				}
			}
		});
		area.loadEntriesAsync();
	}
}
