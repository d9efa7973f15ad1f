/*
 * Shows a page layout's menu items in a pull-to-refresh list and picks the list's layout manager
 * from the layout's menu type. The menu type can come from three places: setArea, a loaded area in
 * onItemsLoadComplete, or a restored bundle. createLayoutManager reads it, so it must be set
 * before the manager is rebuilt. Saving and restoring share one bundle: the superclass writes
 * first, then this class adds the menu type and the adapter adds its own state. Grid managers ask
 * the adapter for per-position spans through mSpanSizeLookup.
 */
package com.vallenor.library.features.pagelayout;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;
import com.vallenor.library.area.PageLayoutArea;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.model.MenuItem;
import com.vallenor.library.view.recyclerView.NpaGridLayoutManager;

public class PageLayoutFragment extends AbstractPullToRefreshListAreaFragment<MenuItem, PageLayoutArea, PageLayoutFragment, AbstractPageLayoutItemHolder<? extends ViewBinding>> {
	private static final boolean DEBUG = false;
	private static final String TAG = "PageLayoutFragment";

    /**
     * While this stays None, createLayoutManager returns null.
     */
    PageLayoutArea.MENUTYPE menuType = PageLayoutArea.MENUTYPE.None;

    private static final String SAVEDSTATE_PAGELAYOUT_MENUTYPE = "SAVEDSTATE_PAGELAYOUT_MENUTYPE";
	/**
	 * Replaced by the bundle given to saveState or restoreState, so the adapter stores into and
	 * restores from the same bundle as the superclass; after restoreState(null) it is null.
	 */
	private Bundle itemsStore = new Bundle();
	@Override
	protected void saveState(Bundle result) {
		super.saveState(result);
		
		if (result != null){
			itemsStore = result;
			itemsStore.putString(SAVEDSTATE_PAGELAYOUT_MENUTYPE, menuType.name());
		}
		if (mAdapter != null){
			((PageLayoutAdapter) mAdapter).storeState(itemsStore);
		}
	}
	
	@Override
	protected PageLayoutAdapter createAdapter(Bundle savedInstanceState) {
		return new PageLayoutAdapter(this, savedInstanceState);
	}

	@Override
	protected void onAreaSet(@NonNull PageLayoutArea area) {
	}

	@Override
	protected void applyState() {
		if (mAdapter != null){
			((PageLayoutAdapter) mAdapter).applyStoredState();
		}
		super.applyState();
	}

	/**
	 * Gives the adapter's span for each position, or 0 while no adapter exists.
	 */
	public final GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup(){
		@Override
		public int getSpanSize(int position) {
			return mAdapter != null ? ((PageLayoutAdapter) mAdapter).getItemSpan(position) : 0;
		}
	};
	
	/**
	 * @return null if this area does not support a layout manager. Otherwise the current layout manager
	 * when it still fits, or a new one
	 */
	@Override
	protected LinearLayoutManager createLayoutManager(){
		// None skips the switch and yields null; the three list-like types use the superclass
		// manager.
		if (menuType != PageLayoutArea.MENUTYPE.None)
		switch(menuType){
		case Thumbnail:
		case ListView:
		case FeaturedContent:
			return super.createLayoutManager();		
		case Square:{
			int numColumns = 2;
			
			GridLayoutManager layoutManager;
			// The current manager is reused only if its class is exactly NpaGridLayoutManager and
			// it has 2 spans; the cast and assignment run only after the first two checks pass.
			// For example, a 6-span manager left from Stacked is replaced by a new 2-column one.
			if (mLayoutManager == null 
				|| !NpaGridLayoutManager.class.equals(mLayoutManager.getClass())  
				|| (layoutManager = (GridLayoutManager) mLayoutManager).getSpanCount() != numColumns){
				NpaGridLayoutManager npalayoutManager = new NpaGridLayoutManager(owner, numColumns, 1, false);
				layoutManager = npalayoutManager;
				
			} else
				return mLayoutManager;
			
			// The lookup is set only on newly built managers; a reused one keeps the lookup it
			// already has.
			layoutManager.setSpanSizeLookup(mSpanSizeLookup);
			return layoutManager;
		}
		case Stacked :{
			// Items share six columns per row, so an item span of 3 puts two items in a row and 6
			// fills the row.
			int numColumns = 6; 
		
			GridLayoutManager layoutManager;
			// The current manager is reused when it is an NpaGridLayoutManager with the same
			// span count.
			if (mLayoutManager == null 
				|| !NpaGridLayoutManager.class.equals(mLayoutManager.getClass())  
				|| (layoutManager = (GridLayoutManager) mLayoutManager).getSpanCount() != numColumns){
				
				layoutManager = new NpaGridLayoutManager(owner, numColumns, 1, false);			
			} else
				return mLayoutManager;
			
			layoutManager.setSpanSizeLookup(mSpanSizeLookup);
			return layoutManager;			
		}


		// Any other menu type gets no layout manager.
		default:
		}
		return null;
	}
	
	/**
	 * Remembers the menu type of the new area before passing it on.
	 */
	@Override
	public void setArea(@Nullable PageLayoutArea pagelayout){
		// A null area keeps the previous menu type.
		if (pagelayout != null)
			menuType = pagelayout.getMenuType();
		
		super.setArea(pagelayout);
	}

	static public PageLayoutFragment newInstance(Bundle args){
		PageLayoutFragment f = new PageLayoutFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onItemsLoadComplete(boolean updated, int totalCount) {
		// Does nothing once the fragment is no longer live, not even the superclass handling.
		if (!isLiveFragment())
			return;
		
		if (updated){
			// The menu type is known once the layout document is loaded
			menuType = getArea().getMenuType();
			switch (getArea().getMenuType()) {
			case Square:
			case Thumbnail:
			case ListView:
			case FeaturedContent:
				// A banner is shown only when there is no stored state, so the last argument here
				// is always true.
				if (!hasStoredState()){
					PageLayoutArea md = getArea();
					// The first banner is the click target; with no banners the target is null.
					ClickTarget ct = md.getBanners().size() > 0 ? md.getBanners().get(0) : null;
					showBanner(getArea().getBannerURL(), ct, 
							!hasStoredState());
				}
				break;
			// Every other menu type hides the banner.
			default:
				hideBanner();
				break;
			}
			
			setBackgroundColor(getArea().getBackgroundScreenColor());
			
			// Button-style list views get the margin dimension as padding on all sides; otherwise
			// padding is reset to zero so padding from an earlier load does not remain.
			if (getArea().getMenuType() == PageLayoutArea.MENUTYPE.ListView 
				&& getArea().getListViewType() == PageLayoutArea.LISTVIEWTYPE.ButtonStyle){
					int pad = getResources().getDimensionPixelSize(R.dimen.pagelayout_listview_button_margin);
					mRecyclerView.setPadding(pad, pad, pad, pad);
			} else
				mRecyclerView.setPadding(0,0,0,0);
			
			owner.setTitle(getArea());

			// mLayoutManager takes the result even when it is null, while the RecyclerView keeps
			// its current manager in that case.
			LinearLayoutManager lm = mLayoutManager = createLayoutManager();
			if (lm != null)
				mRecyclerView.setLayoutManager(lm);
		}
		// Runs whether or not the load changed anything, and only after the layout above is
		// updated.
		super.onItemsLoadComplete(updated, totalCount);
		
		updateEmptyView();
	}
	@Override
	protected void restoreState(Bundle state) {
		itemsStore = state;
		
		if (state != null){
            // Falls back to None when no name was saved; a saved name that is not in the enum
            // makes valueOf throw IllegalArgumentException.
            menuType = PageLayoutArea.MENUTYPE.valueOf(state.getString(SAVEDSTATE_PAGELAYOUT_MENUTYPE, PageLayoutArea.MENUTYPE.None.name()));
		}
		super.restoreState(state);
		
		// The adapter restores from the same bundle, after the superclass has restored its state.
		if (mAdapter != null){
			((PageLayoutAdapter) mAdapter).restoreState(itemsStore);
		}

	}
}
