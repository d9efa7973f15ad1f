/*
 * Coordinator behavior that moves a ConstraintLayout child off the bottom of the screen and back.
 * It reacts to two signals: vertical movement of a SwipeRefreshLayout it depends on, and vertical
 * nested scrolls. Both call animate, which either translates the child down by its height plus its
 * bottom margin or returns it to translation 0. The first dependency Y seen is kept as the
 * reference that later positions are compared against.
 */
package com.vallenor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallenor.library.util.ThemeHelper;

/**
 * This Behavior slides the child ConstraintLayout out of sight when the dependent
 * SwipeRefreshLayout moves up past a threshold or the content is scrolled down, and
 * slides it back in otherwise.
 */
public class NestedScrollAwareBehavior extends CoordinatorLayout.Behavior<ConstraintLayout> {

    // CONSTANTS
    // ------------------------------------------------------------------------------------------------------------------------------
    private static final String TAG = NestedScrollAwareBehavior.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Half-width of the band around the starting Y, in pixels converted from 25 dp.
     */
    private final float threshold = ThemeHelper.dipToPixels(25);

    private final FastOutSlowInInterpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * First nonzero Y of the SwipeRefreshLayout. Because 0 means unset, a dependency that starts
     * at Y 0 is captured again on every change.
     */
    private int mStartYPosition;

    @Override
    public boolean layoutDependsOn(@NonNull final CoordinatorLayout parent, @NonNull final ConstraintLayout child,
                                   @NonNull final View dependency) {
        // We depend on changes that occur with the SwipeRefreshLayout
        return dependency instanceof SwipeRefreshLayout;
    }

    public NestedScrollAwareBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(@NonNull final CoordinatorLayout parent, @NonNull final ConstraintLayout child,
                                          @NonNull final View dependency) {

        if (mStartYPosition == 0) {
            mStartYPosition = (int) (dependency.getY());
        }

        final int currentYPosition = (int) (dependency.getY());

        // Positive when the dependency has moved up from its start. Example with a 75 px threshold
        // and a start of 300: Y 200 gives 100, so the child hides. Y 280 gives 20, so it shows. Y
        // 400 gives -100, which returns false and starts no animation.
        final float diff = mStartYPosition - currentYPosition;

        if (diff >= threshold) {
            // Then hide !!!
            animate(child, false);
            return true;
        } else if (diff >= -threshold) {
            animate(child, true);
            return true;
        }
        return false;
    }

    @Override
    public void onNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final ConstraintLayout child, @NonNull final View target,
                               final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, final int type,
                               @NonNull final int[] consumed) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        final boolean visible;
        // Only the consumed vertical distance counts. Scrolling toward later content hides the
        // child, scrolling back shows it, and zero leaves it as it is.
        if (dyConsumed > 0) {
            visible = false;
        } else if (dyConsumed < 0) {
            visible = true;
        } else {
            return;
        }
        animate(child, visible);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull final CoordinatorLayout coordinatorLayout, @NonNull final ConstraintLayout child,
                                       @NonNull final View directTargetChild, @NonNull final View target, final int axes, final int type) {
        // Any purely vertical nested scroll is accepted, so onNestedScroll receives it. Other axes
        // are left to the default behavior.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    private void animate(@NonNull final ConstraintLayout child, final boolean visible) {
        final ViewPropertyAnimator animator;
        if (visible) {
            animator = child.animate().translationY(0);
        } else {
            // The cast requires the child's layout params to be CoordinatorLayout params. Example:
            // height 200 and bottom margin 16 give translationY 216, which puts the child wholly
            // below its laid-out spot.
            final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int bottomMargin = layoutParams.bottomMargin;
            animator = child.animate().translationY(child.getHeight() + bottomMargin);
        }

        animator.setInterpolator(INTERPOLATOR).start();
    }
}
