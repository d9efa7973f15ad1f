package com.vallenor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A layout that intercepts every touch event except move events, which its
 * children may capture only while allowed.
 */
public class NoChildEventsLinearLayout extends LinearLayout {

    /**
     * Touch events are intercepted as described in the class comment.
     */
    private boolean mChildCanCaptureTouchEvent = true;

    public NoChildEventsLinearLayout(Context context) {
        super(context);
    }

    public NoChildEventsLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void ChildCanCaptureTouchEvent(boolean childCanCaptureTouchEvent) {
        mChildCanCaptureTouchEvent = childCanCaptureTouchEvent;
    }

    public boolean ChildCanCaptureTouchEvent() {
        return mChildCanCaptureTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Non-move events are always taken from the children; move events only when capture is
        // disallowed or the parent would intercept anyway.
        return ev.getAction() != MotionEvent.ACTION_MOVE ||
                !mChildCanCaptureTouchEvent || super.onInterceptTouchEvent(ev);
    }
}
