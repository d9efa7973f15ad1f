/*
 * Touch handler for a movable, scalable view such as a sticker. One finger drags the view and
 * broadcasts STICKER_MOVED on down and STICKER_STOPPED on up. On release the view is removed from
 * its RelativeLayout parent if its centre is outside the parent's bounds. Two fingers scale it by
 * the ratio of the current finger distance to the distance at pinch start. Drag points, pinch
 * distance and the last touched view are per-instance state, so one instance follows one gesture
 * at a time.
 */
package com.brilerex.revivechurch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

public class MyScaleGestures implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener{

	private ScaleGestureDetector gestureScale;
    /**
     * Cumulative factor used only by onScale, kept at or above 0.5 and truncated to two decimals.
     */
    private float scaleFactor = 1f;
    public boolean inScale;
    /**
     * Set when a second finger lands or a scale gesture begins. It blocks single-finger dragging
     * until the next single-pointer ACTION_UP clears it.
     */
    public boolean inScaleTouch;
    public boolean inMovingSticker;
    public Context thisContext;
    private View v;
    /**
     * Finger distance in dp at pinch start, divided by the view's scale then; 0 means the next
     * move must capture it.
     */
    public double originalDistance;
    public boolean scaleTrackingOn;
    /**
     * Finger position at touch-down and the view's position before the latest move, both relative
     * to the view's parent or the view.
     */
    PointF DownPT = new PointF();
    PointF StartPT = new PointF();
    
	public MyScaleGestures(Context context) {
		this.thisContext = context;
		gestureScale = new ScaleGestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The last touched view is kept so the pinch code and onScale can resize it.
		this.v = view;
		if (event.getPointerCount() == 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Intent in;
				if (inScaleTouch == false) {
					DownPT.x = event.getX();
					DownPT.y = event.getY();
					StartPT = new PointF(view.getX(), view.getY());
					in = new Intent();
					in.setAction("STICKER_MOVED");
					thisContext.sendBroadcast(in);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (inScaleTouch == false) {
					// Touch coordinates are relative to the view, so the finger's offset from
					// DownPT is the movement since the last event. Adding it to the stored
					// position and saving the result keeps the view under the finger.
					PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
					view.setX((int) (StartPT.x + mv.x));
					view.setY((int) (StartPT.y + mv.y));
					StartPT = new PointF(view.getX(), view.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				inScaleTouch = false;
				in = new Intent();
				in.setAction("STICKER_STOPPED");
				thisContext.sendBroadcast(in);
				RelativeLayout parent = (RelativeLayout) v.getParent();
				// The view's centre in parent coordinates is tested against the parent's size;
				// e.g. x=950 with width 200 gives a centre of 1050, outside a 1000 px wide parent,
				// so the view is removed.
				if (isViewContained(parent, (int) (view.getX() + view.getWidth()/2), (int) (view.getY() + view.getHeight()/2)) == false) {
					parent.removeView(view);
				}
				break;
			default:
				break;
			}
		} else {
			double finalDistance;
			final float scale = thisContext.getResources().getDisplayMetrics().density;
			switch (event.getAction()) {
			// A second finger landing resets originalDistance to 0 so the first following move
			// records a fresh baseline.
			case MotionEvent.ACTION_POINTER_2_DOWN:
			Log.v("lots of stuff", "Here is the Scale Down");
                scaleTrackingOn = true;
                originalDistance = 0;
                inScaleTouch = true;
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
            Log.v("lots of stuff", "Here is the Scale Up");
			scaleTrackingOn = false;
				break;
            default:
			if (scaleTrackingOn)
            {
                if (originalDistance == 0)
                {
                    // Dividing by the current scaleX lets scaling continue from the current size.
                    // E.g. at scale 2 with fingers 200 dp apart, the baseline is 100, and
                    // spreading to 300 dp gives scale 3.
                    originalDistance = getScreenDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / scale / (double)v.getScaleX();
                }
                else
                {
                    finalDistance = getScreenDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / scale;
                    // Ratios of 0.6 or less are ignored, so a pinch cannot shrink the view below
                    // 0.6 of its baseline size.
                    if ((float)(finalDistance / originalDistance) > 0.6)
                    {
                        v.setScaleX((float)(finalDistance / originalDistance));
                        v.setScaleY((float)(finalDistance / originalDistance));
                    }
                }
            }
				break;
            }
		}
        return true;
	}
	
	 /**
	  * Mutable float pair for the drag points; inside this class it shadows
	  * android.graphics.PointF.
	  */
	 public class PointF {
			public float x = 0f;
			public float y = 0f;
			public PointF() { }
			public PointF(float x, float y) {
				this.x = x;
				this.y = y;}
			}
		 
	 public double getScreenDistance(double x1, double y1, double x2, double y2) {
			return Math.sqrt(Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2));
		}
	
	/**
	 * The x and y arguments are in the parent's own coordinates, so they are compared against
	 * 0..width and 0..height; the screen location read first does not affect the result.
	 */
	private boolean isViewContained(RelativeLayout parent, int x, int y) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int px = location[0];
        int py = location[1];
        int w = parent.getWidth();
        int h = parent.getHeight();

        if (x >= 0 && x <= w && y >= 0 && y <= h) {
            return true;
        }
        return false;
    }
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		scaleFactor *= detector.getScaleFactor();
        // don't let the object get too small.

        scaleFactor = (scaleFactor < 0.5f ? 0.5f : scaleFactor);

        // Truncate the scale to two decimals
		scaleFactor = (int)(scaleFactor * 100.0f) / 100.0f;
		v.setScaleX(scaleFactor);
		v.setScaleY(scaleFactor);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		inScale = true;
		// Also sets inScaleTouch so single-finger dragging stops during the scale gesture;
		// onScaleEnd clears only inScale.
		inScaleTouch = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		inScale = false;
		
	}
}
