package com.brilerex.revivechurch;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the fragment container. A horizontal move wider than 120dp broadcasts
 * SWIPED_LEFT (finger moved right to left) or SWIPED_RIGHT (left to right), the same rule the
 * fragments' own touch listeners use.
 */
public class ActivitySwipeDetector implements View.OnTouchListener
{
	private final Activity activity;
	private final int REL_SWIPE_MIN_DISTANCE;
	private float downX;

	public ActivitySwipeDetector(Activity activity)
	{
		this.activity = activity;
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		// 120dp in pixels, rounded: at 320 dpi, 120 * 320 / 160 + 0.5 = 240.5, so 240 px.
		REL_SWIPE_MIN_DISTANCE = (int)(120.0f * displayMetrics.densityDpi / 160.0f + 0.5);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				// true keeps this listener receiving the rest of the gesture.
				return true;
			case MotionEvent.ACTION_UP:
				// Positive when the finger moved left. For example, down at 400 and up at 100
				// gives 300, which is past a 240 px threshold, so this is SWIPED_LEFT.
				float deltaX = downX - event.getX();
				if (deltaX > REL_SWIPE_MIN_DISTANCE)
				{
					Intent intent = new Intent();
					intent.setAction("SWIPED_LEFT");
					activity.sendBroadcast(intent);
					return true;
				}
				else if (-deltaX > REL_SWIPE_MIN_DISTANCE)
				{
					Intent intent = new Intent();
					intent.setAction("SWIPED_RIGHT");
					activity.sendBroadcast(intent);
					return true;
				}
				// A move of exactly the threshold or less is not a swipe, and false leaves the
				// event unconsumed.
				return false;
			// Intermediate moves are ignored. Only the down and up positions count.
			default:
				return false;
		}
	}
}
