/*
 * A list row that hosts a nested horizontal RecyclerView of cards drawn from a provider area. Each
 * bind reuses one recycled-view pool and adds the spacing decoration once. It also sizes cards
 * from the banner width, creates the card adapter once and attaches it, then sets the row's height
 * and padding. The setters only store values, which take effect on the next bindView. The entry
 * passed to bindView is not used, because the cards come from providerArea.
 */
package com.vallenor.library.features.common;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Config;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.databinding.HorizontalCardListBinding;
import com.vallenor.library.model.Entry;
import com.vallenor.library.util.ThemeHelper;
import com.vallenor.library.view.recyclerView.HorizontalSpacingtemDecorator;

/**
 * Base Class for Horizontal cards (CARD_WIDTH% of screen width).
 *
 * @param <I> is the type of Entry this Item Holder holds
 * @param <A> The type of Adapter that this Holder is in control of
 * @param <F> The type of Fragment this Holder is used by
 */
public class HorizontalCardListHolder<I extends Entry, A extends AbstractAreaItemsAdapter<I, ?, ?, ?>,
		F extends AbstractPullToRefreshListAreaFragment<I, ?, ?, ?>>
		extends AreaItemHolder<I, HorizontalCardListBinding, A, F>  {

	/**
	 * Extend and Override onClick to do something with a card
	 */
	public interface OnClickListener {
		/**
		 * Gets the clicked card's entry. This can be null if a loading card is tapped.
		 */
		void onClick(Entry value);
	}

	/**
	 * This is the inner card adapter. It hides the outer adapter field inherited from
	 * AreaItemHolder.
	 */
	private HorizontalAreaItemsCardAdapter<?> adapter;
	private int backgroundColor = Color.WHITE;
	private RecyclerView.ItemDecoration horizontalItemOffsetDecoration;
	private RecyclerView.RecycledViewPool mRecycledViewPool;
	private int pageMargin;
	private int topMargin;

	private final AbstractBasicFeedArea<?> providerArea;
	private final OnClickListener onClickListener;

	private static final boolean DEBUG = false;
	private static final String TAG = HorizontalCardListHolder.class.getSimpleName();

	public HorizontalCardListHolder(HorizontalCardListBinding binding, F fragment, AbstractBasicFeedArea<I> providerArea,
									OnClickListener onClickListener) {
		super(binding, fragment);
		this.providerArea = providerArea;
		this.onClickListener = onClickListener;
		this.topMargin = 0;

		// Defaults to detail_margin. setPageMargin can replace it before binding.
		this.pageMargin = fragment.getResources().getDimensionPixelSize(R.dimen.detail_margin);
	}

	/**
	 * Hook for subclasses to supply a different card adapter. It is called at most once per
	 * holder, on the first bind.
	 */
	@NonNull
	protected HorizontalAreaItemsCardAdapter<?> createAdapter(ChurchActivity activity, AbstractPullToRefreshListAreaFragment<?,?,?,?> fragment, AbstractBasicFeedArea<?> providerArea,
															  OnClickListener onClickListener, int cardWidth, int cardHeight) {
		return new HorizontalAreaItemsCardAdapter<>(activity, fragment, onClickListener, cardWidth, cardHeight, providerArea);
	}

	/**
	 * The spacing is a quarter of detail_margin, for example 16px gives 8, then 4. It reads the
	 * resource rather than the pageMargin field, so setPageMargin does not change it.
	 */
	private RecyclerView.ItemDecoration getHorizontalItemOffsetDecoration() {
		if (horizontalItemOffsetDecoration == null) {
			int pageMargin = (fragment.getResources().getDimensionPixelSize(R.dimen.detail_margin));

			int pageOffsetPx = pageMargin/2;

			this.horizontalItemOffsetDecoration = new HorizontalSpacingtemDecorator(pageOffsetPx/2);

		}

		return horizontalItemOffsetDecoration;
	}

	@Override
	public void bindView(final I entry, int position) {
		RecyclerView horizontalViewPager = binding.horizontalViewPager;
		horizontalViewPager.setBackgroundColor(backgroundColor);
		horizontalViewPager.getLayoutManager();
		// The first bind records the pager's pool and later binds reattach it.
		if (mRecycledViewPool == null) {
			mRecycledViewPool = horizontalViewPager.getRecycledViewPool();
		} else {
			horizontalViewPager.setRecycledViewPool(mRecycledViewPool);
		}

		ViewGroup.LayoutParams layoutParams = horizontalViewPager.getLayoutParams();
		int offset = this.pageMargin/2;
		// The check stops repeat binds from stacking the spacing decoration.
		if (horizontalViewPager.getItemDecorationCount() == 0) {
			horizontalViewPager.addItemDecoration(getHorizontalItemOffsetDecoration());
		}
		// Example: a banner width of 1000 and a pageMargin of 32 give 550 - 16 = 534px wide. The
		// image height is then 534 * 9 / 16 ≈ 300. Text height and 10dp are added for the item
		// height.
		int width = (int)((Config.getBannerViewWidth(fragment.getActivity()) * AbstractHorizontalCardAdapter.CARD_WIDTH) - (pageMargin/2));
		float imageHeight = width * 9f / 16f;
		int itemHeight = (int)(imageHeight + fragment.getResources().getDimensionPixelSize(R.dimen.pagelayout_featuredcontent_horizontal_text_size) + ThemeHelper.dipToPixels(10));

		// The adapter keeps the card size from its first bind, so later width changes do not
		// resize the cards.
		if (adapter == null) {
			adapter = createAdapter((ChurchActivity) fragment.getActivity(), fragment, providerArea, onClickListener, width, itemHeight);
		}

		if (horizontalViewPager.getAdapter() != adapter) {
			horizontalViewPager.setAdapter(adapter);
		}

		// Leaves room for topMargin above and below, matching the vertical padding.
		layoutParams.height = itemHeight + topMargin +topMargin;
		horizontalViewPager.setLayoutParams(layoutParams);

		horizontalViewPager.setClipToPadding(false);
		// Side padding is pageMargin minus a quarter of it, for example 32 - 8 = 24. With
		// clipToPadding off, cards can scroll through the padding.
		horizontalViewPager.setPadding(pageMargin-(offset/2),
				topMargin,
				pageMargin-(offset/2),
				topMargin);

		horizontalViewPager.setHasFixedSize(true);
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Changes the card width and side padding on the next bind, but not the item spacing.
	 */
	public void setPageMargin(int pageMargin) {
		this.pageMargin = pageMargin;
	}

	/**
	 * Adds this amount above and below the cards on the next bind.
	 */
	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

}
