package com.vallenor.library.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * A {@link com.google.android.material.appbar.AppBarLayout.Behavior} that blocks
 * scrolling and dragging of the app bar when there's not enough content in the
 * RecyclerView to be able to scroll through it.
 *
 * Everywhere else, default scrolling behavior is used
 */
public class AppBarLayoutNoEmptyScrollBehavior extends AppBarLayout.Behavior {

    private final AppBarLayout mAppBarLayout;
    private final RecyclerView mRecyclerView;
    private static final String TAG = "AppBarLayoutNoEmptyScrollBehavior";
    private static final boolean DEBUG = false;


    /**
     * Both dragging and nested scrolling are gated by the same scrollability test, so the bar
     * cannot collapse over short content either way.
     */
    public AppBarLayoutNoEmptyScrollBehavior(final AppBarLayout appBarLayout, final RecyclerView recyclerView) {
        mAppBarLayout = appBarLayout;
        mRecyclerView = recyclerView;

        setDragCallback(new AppBarLayout.Behavior.DragCallback() {

            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // Uses the constructor argument, not the field; both refer to the same view.
                return isRecylerViewScrollable(recyclerView);
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final AppBarLayout child,
                                       @NonNull final View directTargetChild, final View target, final int nestedScrollAxes, final int type) {
        // Returning false declines the nested scroll, so the app bar never reacts to flings on
        // short lists.
        if ( isRecylerViewScrollable(mRecyclerView) ) {
            return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
        } else {
            return false;
        }
    }

    /**
     * An empty or adapterless list is never scrollable. Otherwise the content range must exceed
     * the view height minus the app bar height; e.g. 1200 px view, 200 px bar, range 1000 gives
     * false, range 1001 gives true.
     */
    public boolean isRecylerViewScrollable(final RecyclerView recyclerView) {
        boolean isRecyclerViewScrollable = false;
        // if the recyclerview has data
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0) {
            // Scrollable only when the content is higher than the space left beside the app bar
            final int recyclerviewTotalHeight = recyclerView.getHeight();
            // A null app bar subtracts nothing, so the full view height is the limit.
            final int recyclerviewAdjustedHeight = recyclerviewTotalHeight - (mAppBarLayout != null ? mAppBarLayout.getHeight() : 0);

            // defines the scrollable range of the content
            final int recyclerViewScrollRange = (recyclerView.computeVerticalScrollRange());

            if (recyclerViewScrollRange > recyclerviewAdjustedHeight) {
                // Scrollable.
                isRecyclerViewScrollable = true;
            }
        }

        return isRecyclerViewScrollable;
    }
}
