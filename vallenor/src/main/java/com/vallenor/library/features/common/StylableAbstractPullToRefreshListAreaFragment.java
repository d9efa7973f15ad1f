package com.vallenor.library.features.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.area.AbstractStylableFeedArea;
import com.vallenor.library.model.Entry;

/**
 * Pull-to-refresh list whose look follows the list style of an AbstractStylableFeedArea: its
 * background colour and the margin around the rows.
 */
public abstract class StylableAbstractPullToRefreshListAreaFragment<I extends Entry, A extends AbstractBasicFeedArea<I>,
		F, VH extends AreaItemHolder<I, ?, ?, ?>>
		extends AbstractPullToRefreshListAreaFragment<I, A, F, VH> {

	@Nullable
	protected AbstractStylableFeedArea<?, ?> getStyledArea() {
		A area = getArea();
		return area instanceof AbstractStylableFeedArea ? (AbstractStylableFeedArea<?, ?>) area : null;
	}

	@Nullable
	@Override
	protected RecyclerView.ItemDecoration getItemDecoration(A area) {
		// Areas without a list style keep the default, which adds no decoration.
		if (!(area instanceof AbstractStylableFeedArea)) {
			return super.getItemDecoration(area);
		}
		final AbstractStylableFeedArea<?, ?> styled = (AbstractStylableFeedArea<?, ?>) area;
		return new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
									   @NonNull RecyclerView.State state) {
				// The style gives the margin in dp.
				int margin = (int) (styled.getMargin() * view.getResources().getDisplayMetrics().density);
				// Example: a margin of 8 dp at density 2.0 gives 16 px, and half is 8 px.
				int half = margin / 2;
				// Half a margin between rows, a full one at the outer edges.
				int position = parent.getChildAdapterPosition(view);
				outRect.left = margin;
				outRect.right = margin;
				outRect.top = position == 0 ? margin : half;
				outRect.bottom = half;
			}
		};
	}

	@Override
	protected void onAreaSet(@NonNull A area) {
		super.onAreaSet(area);
		// The style is applied as soon as the area is set, before any entries load.
		applyListStyle();
	}

	@Override
	public void onItemsLoadComplete(boolean updated, int loadCount) {
		// The style is loaded with the entries, so it is applied again after each load.
		applyListStyle();
		super.onItemsLoadComplete(updated, loadCount);
	}

	protected void applyListStyle() {
		AbstractStylableFeedArea<?, ?> styled = getStyledArea();
		if (styled != null) {
			// Only the background is set here; the margins come from getItemDecoration.
			setBackgroundColor(styled.getBackgroundColor());
		}
	}
}
