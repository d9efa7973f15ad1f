package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView is not served), as PhotosViewerActivity,
 * ChatImageViewerActivity and the zoomable-image layout use it: an image view that reports a single tap on
 * the shown photo (with the place as a share of its width and height) or beside it, and zooms by pinching
 * (the whole view scales between 1x and 3x around the pinch).
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_ZOOM = 3f;

    private OnPhotoTapListener onPhotoTapListener;
    private OnOutsidePhotoTapListener onOutsidePhotoTapListener;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Unlike PhotoView, which zooms the image matrix inside the view, this scales the
                // view itself, so there is no panning and no double-tap zoom.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        onOutsidePhotoTapListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    private void onTap(float x, float y) {
        RectF photo = displayRect();
        if (photo == null) {
            return;
        }
        if (photo.contains(x, y)) {
            if (onPhotoTapListener != null) {
                onPhotoTapListener.onPhotoTap(this, (x - photo.left) / photo.width(), (y - photo.top) / photo.height());
            }
        } else if (onOutsidePhotoTapListener != null) {
            onOutsidePhotoTapListener.onOutsidePhotoTap(this);
        }
    }

    /** Where the photo is drawn, in the view's coordinates; null while there is none. */
    private RectF displayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // the drawable's own size, placed by the scale type's matrix
            rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
        } else {
            // no size of its own (a colour): it fills the content area
            rect = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
        }
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
