package com.vallenor.library.features.common;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.model.Entry;
import com.vallenor.library.util.BannerHelper;
import com.vallenor.library.util.NetworkState;
import com.vallenor.library.viewmodel.FeedAreaViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list of the entries of a feed area. The area comes from the church (or from the
 * FeedAreaViewModel under the fragment's area key); its entries are loaded with
 * loadEntriesAsync, reloaded on a pull, and shown through the adapter createAdapter returns.
 * Clicking an entry opens it through the area.
 *
 * @param <I>  The type of entries listed
 * @param <A>  The type of area the entries come from
 * @param <F>  The type of the fragment itself
 * @param <VH> The type of holders the adapter makes
 */
public abstract class AbstractPullToRefreshListAreaFragment<I extends Entry, A extends AbstractBasicFeedArea<I>,
		F, VH extends AreaItemHolder<I, ?, ?, ?>>
		extends AbstractFragment<A, ChurchActivity> {

	private static final boolean DEBUG = false;
	private static final String TAG = AbstractPullToRefreshListAreaFragment.class.getSimpleName();

	private static final String SAVEDSTATE_LAYOUT_MANAGER = "SAVEDSTATE_LAYOUT_MANAGER";

	/** The adapter, under the names the subclasses read it by. */
	protected AbstractAreaItemsAdapter<I, A, ? extends VH, ?> mAdapter;
	protected AbstractAreaItemsAdapter<I, A, ? extends VH, ?> adapter;
	protected AbstractAreaItemsAdapter<I, A, ? extends VH, ?> h0;

	protected LinearLayoutManager mLayoutManager;
	public RecyclerView mRecyclerView;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected View mEmptyView;

	private RecyclerView.ItemDecoration itemDecoration;
	private Bundle storedState;
	private BannerHelper bannerHelper;
	private FeedAreaViewModel areaViewModel;
	/** Area whose LiveData this view observes, so a second setArea with it observes nothing new. */
	private A observedArea;
	private int loadCount = 0;
	/** Paging of areas that support loading more: the next page, and whether the last one added nothing. */
	private int nextPage = 1;
	private boolean lastPageReached = false;

	/** Loads the next page when the list is scrolled to its last entry. */
	private final RecyclerView.OnScrollListener pagingListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			A area = getArea();
			// Pages are loaded only on a downward scroll that reaches the last row, for areas that
			// support loading more, while nothing is loading and before a page has come back
			// empty.
			if (dy <= 0 || !(area instanceof AbstractArea.SupportsLoadMore) || area.isLoading() || lastPageReached
					|| mLayoutManager == null || mAdapter == null
					|| mLayoutManager.findLastVisibleItemPosition() < mAdapter.getItemCount() - 1) {
				return;
			}
			// Example: 20 entries before the call, a page that adds 10 moves nextPage on; a page
			// that adds none marks the last page.
			int before = area.getEntriesCount();
			// The listener runs on the main thread, where the scroll listener also reads nextPage
			// and lastPageReached.
			area.loadPageAsync(nextPage).addListener(() -> {
				if (area.getEntriesCount() > before) {
					nextPage++;
				} else {
					lastPageReached = true;
				}
			}, ContextCompat.getMainExecutor(recyclerView.getContext()));
		}
	};

	//----- Adapter and layout

	/**
	 * @return the adapter of the list; none by default.
	 */
	protected AbstractAreaItemsAdapter<I, A, ? extends VH, ?> createAdapter(@Nullable Bundle savedInstanceState) {
		return null;
	}

	@LayoutRes
	protected int getLayoutId() {
		return R.layout.fragment_pulllist;
	}

	protected LinearLayoutManager createLayoutManager() {
		// A plain LinearLayoutManager that still exists is reused; any other kind is replaced by a
		// plain one.
		if (mLayoutManager == null || mLayoutManager.getClass() != LinearLayoutManager.class) {
			mLayoutManager = new LinearLayoutManager(owner != null ? owner : requireContext());
		}
		return mLayoutManager;
	}

	@Nullable
	protected RecyclerView.ItemDecoration getItemDecoration(A area) {
		return null;
	}

	//----- Swipe refresh

	/**
	 * @return whether pulling may refresh the list now.
	 */
	protected boolean canRefresh() {
		return getArea() != null;
	}

	/** Applies canRefresh to the refresh layout again. */
	protected void updateRefreshEnabled() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setEnabled(canRefresh());
		}
	}

	//----- Lifecycle

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		mRecyclerView = view.findViewById(R.id.list);
		mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
		mEmptyView = view.findViewById(R.id.empty_view);
		// A new view observes its area again even when the area itself is unchanged.
		observedArea = null;

		if (mRecyclerView != null) {
			// A new adapter is made for each view; it receives the saved state, which is null on a
			// first creation.
			setAdapter(createAdapter(savedInstanceState));
			mLayoutManager = createLayoutManager();
			if (mLayoutManager != null) {
				mRecyclerView.setLayoutManager(mLayoutManager);
			}
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.addOnScrollListener(pagingListener);
		}
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setOnRefreshListener(this::refresh);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applied once the subclasses have set up their views, which canRefresh may read.
		updateRefreshEnabled();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With an area key, the area may also arrive through the view model; onAreaLoaded passes
		// it to setArea.
		if (areaKey != null) {
			LiveData<?> areaLiveData = getAreaViewModel().getArea();
			areaLiveData.observe(getViewLifecycleOwner(), this::onAreaLoaded);
		}
		if (getArea() != null) {
			observeArea(getArea());
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}

	@Override
	public void onDestroyView() {
		if (bannerHelper != null && getView() != null) {
			ImageView banner = getView().findViewById(R.id.banner);
			if (banner != null) {
				bannerHelper.cancelBanner(banner);
			}
		}
		// A stored state that has not been applied yet is kept, so the position saved first is the
		// one restored.
		if (mLayoutManager != null && storedState == null) {
			// Kept for the next view: a layout manager cannot move to another RecyclerView.
			Bundle state = new Bundle();
			saveState(state);
			storedState = state;
		}
		// The list position is saved before the layout manager is dropped.
		super.onDestroyView();
		mLayoutManager = null;
		mRecyclerView = null;
		mSwipeRefreshLayout = null;
		mEmptyView = null;
		observedArea = null;
		itemDecoration = null;
	}

	private void setAdapter(AbstractAreaItemsAdapter<I, A, ? extends VH, ?> newAdapter) {
		mAdapter = newAdapter;
		adapter = newAdapter;
		h0 = newAdapter;
	}

	//----- Area

	public FeedAreaViewModel getAreaViewModel() {
		if (areaViewModel == null) {
			ViewModelProvider provider = new ViewModelProvider(this);
			// One view model per area key, so lists of different areas in the same fragment scope
			// do not share one.
			areaViewModel = areaKey != null
					? provider.get(areaKey, FeedAreaViewModel.class)
					: provider.get(FeedAreaViewModel.class);
		}
		return areaViewModel;
	}

	@SuppressWarnings("unchecked")
	private void onAreaLoaded(Object loaded) {
		// The area already set is not set again, so its LiveData is not handled twice.
		if (loaded instanceof AbstractBasicFeedArea && loaded != getArea()) {
			try {
				setArea((A) loaded);
			} catch (ClassCastException e) {
				// Not an area of this list.
			}
		}
	}

	@Override
	protected void handleChurchChanged(@Nullable Church newChurch) {
		super.handleChurchChanged(newChurch);
		if (newChurch != null && areaKey != null && getArea() == null) {
			// The church does not hold the area yet: the view model looks it up.
			getAreaViewModel().selectArea(newChurch, areaKey);
		}
	}

	@Override
	public void setArea(A area) {
		super.setArea(area);
		if (area != null) {
			if (getView() != null) {
				observeArea(area);
			}
		}
		// Refresh is enabled or disabled again after every change of area, including a change to
		// null.
		updateRefreshEnabled();
	}

	/** Called with the area each view shows; shows its banner, or hides the container when it has none. */
	protected void onAreaSet(@NonNull A area) {
		showBanner(area.getBannerURL(), null, true);
	}

	private void observeArea(@NonNull A area) {
		// Without a list there is nothing to fill, and the same area is not observed twice for one
		// view.
		if (area == observedArea || mRecyclerView == null) {
			return;
		}
		observedArea = area;
		onAreaSet(area);

		// The previous area's decoration is removed first, otherwise offsets from both areas would
		// add up.
		if (itemDecoration != null) {
			mRecyclerView.removeItemDecoration(itemDecoration);
		}
		itemDecoration = getItemDecoration(area);
		if (itemDecoration != null) {
			mRecyclerView.addItemDecoration(itemDecoration);
		}

		area.getEntriesLiveData().observe(getViewLifecycleOwner(), entries -> {
			// Observers of an earlier area stay attached until the view is destroyed, so their
			// updates are ignored here.
			if (getArea() == area) {
				showEntries(entries);
			}
		});
		area.getNetworkStatusLiveData().observe(getViewLifecycleOwner(), status -> {
			if (getArea() == area && mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setRefreshing(status == NetworkState.Status.RUNNING);
			}
		});

		// A loaded area is shown at once, because the observers may not fire for data that is
		// already there.
		if (area.isLoaded()) {
			showEntries(area.getEntries());
		} else {
			area.loadEntriesAsync();
		}
	}

	private void showEntries(@Nullable List<I> entries) {
		if (mAdapter != null) {
			// The adapter gets its own copy of the list; null is shown as an empty list.
			mAdapter.setItems(entries != null ? new ArrayList<>(entries) : new ArrayList<>());
			mAdapter.notifyDataSetChanged();
		}
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		// loadCount is passed before it is incremented, so the first load reports 0.
		onItemsLoadComplete(true, loadCount++);
	}

	/** Reloads the area's feed, after a pull. */
	protected void refresh() {
		A area = getArea();
		// Pulling with no area, or while refresh is not allowed, only stops the spinner.
		if (area == null || !canRefresh()) {
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			return;
		}
		// An unchanged feed keeps its entries (and pages); new entries start the paging again
		Entry firstBefore = area.getEntryAt(0);
		area.loadInitialAsync().addListener(() -> {
			// This is a reference comparison: the paging restarts only when a different object is
			// now first.
			if (area.getEntryAt(0) != firstBefore) {
				nextPage = 1;
				lastPageReached = false;
			}
		}, ContextCompat.getMainExecutor(requireContext()));
	}

	/**
	 * Called once the list shows the area's entries.
	 *
	 * @param updated   whether the entries changed
	 * @param loadCount how many loads completed before this one
	 */
	public void onItemsLoadComplete(boolean updated, int loadCount) {
		if (updated) {
			applyState();
		}
		updateEmptyView();
	}

	public void updateEmptyView() {
		if (mEmptyView != null) {
			boolean empty = mAdapter == null || mAdapter.getItemCount() == 0;
			A area = getArea();
			boolean loaded = area != null && area.isLoaded();
			// The empty view is shown only after the area has loaded, never during the first load.
			mEmptyView.setVisibility(empty && loaded ? View.VISIBLE : View.GONE);
		}
	}

	/** Opens the entry clicked in the list. */
	public void selectEntry(I entry) {
		A area = getArea();
		if (area != null && entry != null && isLiveFragment() && owner != null) {
			area.showEntry(owner, entry, null);
		}
	}

	//----- State

	protected void saveState(Bundle result) {
		// The live layout manager is saved when there is one; otherwise a stored state that has
		// not been applied is carried into the new bundle.
		if (result != null && mLayoutManager != null) {
			result.putParcelable(SAVEDSTATE_LAYOUT_MANAGER, mLayoutManager.onSaveInstanceState());
		} else if (result != null && storedState != null && storedState != result) {
			result.putParcelable(SAVEDSTATE_LAYOUT_MANAGER, storedState.getParcelable(SAVEDSTATE_LAYOUT_MANAGER));
		}
	}

	protected void restoreState(Bundle state) {
		storedState = state;
	}

	/** Gives the stored list position back to the layout manager, once. */
	protected void applyState() {
		// The state is applied once and then cleared, so later loads do not move the list back.
		if (storedState != null && mLayoutManager != null) {
			Parcelable layoutState = storedState.getParcelable(SAVEDSTATE_LAYOUT_MANAGER);
			if (layoutState != null) {
				mLayoutManager.onRestoreInstanceState(layoutState);
			}
			storedState = null;
		}
	}

	protected boolean hasStoredState() {
		return storedState != null;
	}

	//----- Look

	public void showBanner(@Nullable String url, @Nullable ClickTarget clickTarget, boolean animate) {
		View view = getView();
		if (view == null || owner == null) {
			return;
		}
		if (bannerHelper == null) {
			bannerHelper = new BannerHelper(owner);
		}
		View container = view.findViewById(R.id.banner_container);
		// The container is only made visible here, when a URL is given; hideBanner hides it.
		if (container != null && url != null) {
			container.setVisibility(View.VISIBLE);
		}
		bannerHelper.setBanner(this, view, url, clickTarget, null, animate);
	}

	public void hideBanner() {
		View view = getView();
		if (view != null) {
			View container = view.findViewById(R.id.banner_container);
			if (container != null) {
				container.setVisibility(View.GONE);
			}
		}
	}

	public void setBackgroundColor(int color) {
		if (mRecyclerView != null) {
			mRecyclerView.setBackgroundColor(color);
		} else if (getView() != null) {
			getView().setBackgroundColor(color);
		}
	}
}
