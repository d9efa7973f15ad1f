/*
 * Chooses a holder kind for each position from the area's menu type, or, for featured content,
 * from the item's group type. It also tells the grid how many of the six stacked columns each item
 * spans. It keeps a weak set of bound holders and a saved-state Bundle. onBindViewHolder hands the
 * Bundle to an item's holder the first time that item is bound. storeState, restoreState and
 * applyStoredState act on all bound holders at once. restoredIds links the two paths, so an item's
 * state is handed over once per restore.
 */
package com.vallenor.library.features.pagelayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.area.PageLayoutArea;
import com.vallenor.library.databinding.GriditemFeaturedcontentCardsPageLayoutBinding;
import com.vallenor.library.databinding.GriditemFeaturedcontentHorizontalPageLayoutBinding;
import com.vallenor.library.databinding.GriditemFeaturedcontentVerticalPageLayoutBinding;
import com.vallenor.library.databinding.GriditemListviewPageLayoutBinding;
import com.vallenor.library.databinding.GriditemSquarePageLayoutBinding;
import com.vallenor.library.databinding.GriditemStackedPageLayoutBinding;
import com.vallenor.library.databinding.GriditemThumbnailPageLayoutBinding;
import com.vallenor.library.features.common.AbstractAreaItemsAdapter;
import com.vallenor.library.model.MenuItem;
import com.vallenor.library.model.MenuItemGroupInfo;
import com.vallenor.library.util.ThemeHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Adapter of a page layout: the holder of each item follows the area's menu type (Stacked,
 * Square, Thumbnail, ListView) and, for featured content, the group type of the item (Cards,
 * Horizontal, Vertical). It also carries the holders' saved state (heights, scroll positions)
 * across recreation in one Bundle.
 */
public class PageLayoutAdapter extends AbstractAreaItemsAdapter<MenuItem, PageLayoutArea, AbstractPageLayoutItemHolder<? extends ViewBinding>, PageLayoutFragment> {
	private static final boolean DEBUG = false;
	private static final String TAG = "PageLayoutAdapter";

	private static final int VIEWTYPE_STACKED = 1;
	private static final int VIEWTYPE_SQUARE = 2;
	private static final int VIEWTYPE_THUMBNAIL = 3;
	private static final int VIEWTYPE_LISTVIEW = 4;
	private static final int VIEWTYPE_FEATURED_CARDS = 5;
	private static final int VIEWTYPE_FEATURED_HORIZONTAL = 6;
	private static final int VIEWTYPE_FEATURED_VERTICAL = 7;

	/** Columns of the stacked grid (PageLayoutFragment.createLayoutManager). */
	private static final int STACKED_COLUMNS = 6;

	/** Holders currently bound, so state can be stored or applied to all of them. */
	private final Set<AbstractPageLayoutItemHolder<? extends ViewBinding>> boundHolders = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * State still to be handed to holders; set from the constructor's savedInstanceState or by
	 * restoreState, and null when there is none.
	 */
	@Nullable
	private Bundle storedState;
	/** Ids of the items whose stored state was already applied, so a rebind does not reapply it. */
	private final Set<String> restoredIds = new HashSet<>();

	public PageLayoutAdapter(PageLayoutFragment fragment, @Nullable Bundle savedInstanceState) {
		super(fragment);
		this.storedState = savedInstanceState;
	}

	public ThemeHelper getThemeHelper() {
		return fragment.getThemeHelper();
	}

	private PageLayoutArea.MENUTYPE getMenuType() {
		PageLayoutArea area = getArea();
		// With no area loaded yet, the menu type is None, which falls to the list-view layout.
		return area != null ? area.getMenuType() : PageLayoutArea.MENUTYPE.None;
	}

	@Override
	public int getItemViewType(int position) {
		switch (getMenuType()) {
			case Stacked:
				return VIEWTYPE_STACKED;
			case Square:
				return VIEWTYPE_SQUARE;
			case Thumbnail:
				return VIEWTYPE_THUMBNAIL;
			case FeaturedContent: {
				// The group type is read per item, so one featured page can mix card, horizontal
				// and vertical groups.
				MenuItem item = getItem(position);
				MenuItemGroupInfo groupInfo = item != null ? item.getGroupInfo() : null;
				MenuItemGroupInfo.GROUPTYPE groupType = groupInfo != null ? groupInfo.getGroupType() : null;
				if (groupType == MenuItemGroupInfo.GROUPTYPE.Cards) return VIEWTYPE_FEATURED_CARDS;
				if (groupType == MenuItemGroupInfo.GROUPTYPE.Horizontal) return VIEWTYPE_FEATURED_HORIZONTAL;
				if (groupType == MenuItemGroupInfo.GROUPTYPE.Vertical) return VIEWTYPE_FEATURED_VERTICAL;
				// Featured items without a group are shown as plain rows.
				return VIEWTYPE_LISTVIEW;
			}
			case ListView:
			default:
				return VIEWTYPE_LISTVIEW;
		}
	}

	/**
	 * @return the number of grid columns the item at position takes.
	 */
	public int getItemSpan(int position) {
		// Every layout other than Stacked gives each item one column.
		if (getMenuType() != PageLayoutArea.MENUTYPE.Stacked) {
			return 1;
		}
		MenuItem item = getItem(position);
		MenuItem.STACKEDTILESIZE size = item != null ? item.getStackedTileSize() : null;
		// A missing size takes half the row, the same as Half.
		if (size == null) return STACKED_COLUMNS / 2;
		// With 6 columns, Third spans 2, Half and HalfSquare span 3, and every full-width size
		// spans 6.
		switch (size) {
			case Third:
				return STACKED_COLUMNS / 3;
			case Half:
			case HalfSquare:
				return STACKED_COLUMNS / 2;
			case Full:
			case Feature:
			case FullHalfTall:
			case FullThirdTall:
			default:
				return STACKED_COLUMNS;
		}
	}

	@NonNull
	@Override
	public AbstractPageLayoutItemHolder<? extends ViewBinding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case VIEWTYPE_STACKED:
				return new PageLayoutStackedHolder(GriditemStackedPageLayoutBinding.inflate(inflater, parent, false), fragment, this);
			case VIEWTYPE_SQUARE:
				return new PageLayoutSquareHolder(GriditemSquarePageLayoutBinding.inflate(inflater, parent, false), fragment, this);
			case VIEWTYPE_THUMBNAIL:
				return new PageLayoutThumbnailHolder(GriditemThumbnailPageLayoutBinding.inflate(inflater, parent, false), fragment, this);
			case VIEWTYPE_FEATURED_CARDS:
				// Cards and horizontal holders also receive the stored Bundle when they are
				// created.
				return new PageLayoutFeaturedContentCardsHolder(GriditemFeaturedcontentCardsPageLayoutBinding.inflate(inflater, parent, false), fragment, this, storedState);
			case VIEWTYPE_FEATURED_HORIZONTAL:
				return new PageLayoutFeaturedContentHorizontalHolder(GriditemFeaturedcontentHorizontalPageLayoutBinding.inflate(inflater, parent, false), fragment, this, storedState);
			case VIEWTYPE_FEATURED_VERTICAL:
				return new PageLayoutFeaturedContentVerticalHolder(GriditemFeaturedcontentVerticalPageLayoutBinding.inflate(inflater, parent, false), fragment, this);
			case VIEWTYPE_LISTVIEW:
			default:
				return new PageLayoutListViewHolder(GriditemListviewPageLayoutBinding.inflate(inflater, parent, false), fragment, this);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull AbstractPageLayoutItemHolder<? extends ViewBinding> holder, int position) {
		super.onBindViewHolder(holder, position);
		// The set is weak, so holders dropped by the list also leave it; onViewRecycled removes
		// them explicitly as well.
		boundHolders.add(holder);
		MenuItem item = holder.getEntry();
		// restoredIds.add returns false for an id already handled, so a rebind after scrolling
		// does not apply old state again. Here the holder both reads and applies the state,
		// because it was not bound when restoreState ran.
		if (storedState != null && item != null && restoredIds.add(item.getId())) {
			holder.restoreState(storedState);
			holder.applyStoredState();
		}
	}

	@Override
	public void onViewRecycled(@NonNull AbstractPageLayoutItemHolder<? extends ViewBinding> holder) {
		boundHolders.remove(holder);
		// Removed before the superclass call, so a recycled holder takes no part in storing or
		// applying state.
		super.onViewRecycled(holder);
	}

	/**
	 * Writes the state of every bound holder into outState.
	 */
	public void storeState(@Nullable Bundle outState) {
		// With no Bundle to write into, nothing is stored.
		if (outState == null) return;
		for (AbstractPageLayoutItemHolder<? extends ViewBinding> holder : boundHolders) {
			if (holder.getEntry() != null) {
				// Holders without an entry have nothing to save and are skipped.
				holder.storeState(outState);
			}
		}
	}

	/**
	 * Reads the state that bound holders (and holders bound later) will apply.
	 */
	public void restoreState(@Nullable Bundle state) {
		this.storedState = state;
		// Clearing restoredIds lets every item take the new state once. Bound holders read it now
		// and are marked, so their next bind does not read it again. They apply it only when
		// applyStoredState is called.
		restoredIds.clear();
		// A null state clears the pending state, so later binds restore nothing.
		if (state == null) return;
		for (AbstractPageLayoutItemHolder<? extends ViewBinding> holder : boundHolders) {
			if (holder.getEntry() != null) {
				holder.restoreState(state);
				restoredIds.add(holder.getEntry().getId());
			}
		}
	}

	/**
	 * Applies the restored state to the bound holders.
	 */
	public void applyStoredState() {
		// Unlike storeState and restoreState, this does not skip holders without an entry.
		for (AbstractPageLayoutItemHolder<? extends ViewBinding> holder : boundHolders) {
			holder.applyStoredState();
		}
	}
}
