package com.vallenor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A layout that intercepts every touch event except the down event, which starts a child's
 * gesture, and move events, which its children may capture only while allowed.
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
        // The down event reaches the children, or they never get the gesture; other non-move events
        // are always taken from them; move events only when capture is disallowed or the parent
        // would intercept anyway.
        return ev.getAction() != MotionEvent.ACTION_DOWN && (ev.getAction() != MotionEvent.ACTION_MOVE ||
                !mChildCanCaptureTouchEvent || super.onInterceptTouchEvent(ev));
    }
}
