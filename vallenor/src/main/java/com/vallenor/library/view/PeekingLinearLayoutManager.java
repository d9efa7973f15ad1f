/*
 * Linear layout manager that sets every item's size along the scroll axis to 55% of the
 * RecyclerView's padded space. All three layout-params factories route through scaledLayoutParams.
 * Example: vertical, height 1000 and padding 50 at top and bottom give items 495 px tall, leaving
 * room for part of the next item.
 */
package com.vallenor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PeekingLinearLayoutManager extends LinearLayoutManager {

    private float getHorizontalSpace() {
        return getWidth() - getPaddingStart() - getPaddingEnd();
    }
    private float getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
    public PeekingLinearLayoutManager(Context context) {
        super(context);
    }

    public PeekingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PeekingLinearLayoutManager(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private static final float RATIO = .55f;

    /**
     * Overwrites whatever height or width the item declared, using the RecyclerView's size at the
     * moment the params are created.
     */
    private RecyclerView.LayoutParams scaledLayoutParams(
            RecyclerView.LayoutParams lp) {
        int orientation = getOrientation();
        switch (orientation) {
            case VERTICAL:
                lp.height = (int) (getVerticalSpace() * RATIO);
                break;
            case HORIZONTAL:
                lp.width = (int) (getHorizontalSpace() * RATIO);
                break;
        }
        return lp;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return scaledLayoutParams(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return scaledLayoutParams(super.generateLayoutParams(lp));
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return scaledLayoutParams(super.generateDefaultLayoutParams());
    }
}
