/*
 * Toolbar that shows either its title text or an image loaded from a URL, and centers that image
 * between the other visible children. The show and hide methods set three flags and call relayout;
 * onLayout then applies the flags to the title and image visibility and re-centers the image once
 * a URL has been set. setImageUrl sizes a reusable Glide target from the theme's action bar height
 * and the display width, and loads the bitmap into the image view. setBackgroundColor picks white
 * or black by the darkness of the color and tints the buttons, menu icons, title, navigation icon
 * and image. The layout must contain a child with id toolbarImage, because onLayout and
 * setImageUrl use imageView without a null check.
 */
package com.vallenor.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.vallenor.library.R;
import com.vallenor.library.util.ColorUtil;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.util.ThemeHelper;
import com.google.android.material.appbar.MaterialToolbar;

public class CenteredToolBar extends MaterialToolbar {

    /**
     * Glide target height: the action bar size minus 24 dp in pixels. It is computed once, and 0
     * means not computed yet.
     */
    private int mToolbarHeight;
    /**
     * Glide target width: the full display width in pixels, not the toolbar's own width.
     */
    private int mToolbarWidth = 0;
    private ImageView imageView;
    /**
     * Master switch: the title text or image is visible only while this flag and its own flag are
     * both true.
     */
    private boolean showTooolbarTitle = true;
    /**
     * Last color passed to setBackgroundColor. It chooses the contrast color and lets repeated
     * calls with the same color skip recoloring. A first call with 0 matches this initial value,
     * so it recolors nothing.
     */
    private int backgroundColor = 0;
    private boolean showTitleText = true;
    private boolean showTitleImage = true;
    /**
     * Created once in setImageUrl and reused for every later load, so each new into() call on it
     * replaces the previous request.
     */
    private Target<Bitmap> logoTarget;
    /**
     * Current logo URL; while it is non-null, onLayout re-centers the image after each layout
     * pass.
     */
    private String imageUrl;
    private static final boolean DEBUG = false;

    private static final String TAG = CenteredToolBar.class.getSimpleName();

    public CenteredToolBar(@NonNull Context context) {
        super(context);
    }


    public CenteredToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteredToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An added view that is visible takes part in calculateImageBoundLimits, so it can push the
     * centered image inward.
     */
    public void addToolbarViews(View view, ViewGroup.LayoutParams layoutParams) {
        this.addView(view, layoutParams);
    }

    /**
     * Only the master flag changes, so the text-or-image choice made earlier is restored.
     */
    public void showToolbarTitle() {
        showTooolbarTitle = true;
        relayout();
    }

    /**
     * Clears both the text and image flags, so the title text and image stay GONE even while the
     * master flag is true.
     */
    public void showToolbarViews() {
        showTitleText = false;
        showTitleImage = false;
        relayout();
    }

    public void showTitleImage() {
        showTitleText = false;
        showTitleImage = true;
        relayout();
    }

    /**
     * Unlike the other setters, this one does not call relayout, so the change shows only on the
     * next layout pass.
     */
    public void showTitleText() {
        showTitleText = true;
        showTitleImage = false;
    }

    public void hideToolbarTitle() {
        showTooolbarTitle = false;
        relayout();
    }

    /**
     * Applies the contrast color to image buttons, to the compound drawables of menu items, to the
     * title and subtitle, and to the navigation icon.
     */
    public void colorize() {

        // SRC_IN keeps each drawable's alpha and replaces its colors with the contrast color.
        final int contrastColor = (ColorUtil.isDarkColor(backgroundColor) ? Color.WHITE : Color.BLACK);
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(contrastColor, PorterDuff.Mode.SRC_IN);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof ImageButton) {
                ((ImageButton) child).getDrawable().setColorFilter(colorFilter);
            }
            if (child instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) child).getChildCount(); j++) {
                    final View grandchild = ((ActionMenuView) child).getChildAt(j);
                    if (grandchild instanceof ActionMenuItemView) {
                        for (int k = 0; k < ((ActionMenuItemView) grandchild).getCompoundDrawables().length; k++) {
                            final Drawable drawable = ((ActionMenuItemView) grandchild).getCompoundDrawables()[k];
                            if (drawable != null) {
                                // Menu item drawables are filtered in a runnable posted to the
                                // item view, so the tint lands after the current message finishes.
                                grandchild.post(() -> {
                                    drawable.setColorFilter(colorFilter);
                                });
                            }
                        }
                    }
                }
            }
            // The title, subtitle and navigation icon are set inside the child loop, once per
            // child, so a toolbar with no children leaves them unchanged.
            setTitleTextColor(contrastColor);
            setSubtitleTextColor(contrastColor);
            final Drawable navButtonIcon = getNavigationIcon();
            if (navButtonIcon != null) {
                // mutate() gives the icon its own state, so the filter does not reach other
                // drawables that share the same constant state.
                navButtonIcon.mutate().setColorFilter(colorFilter);
            }
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Runs after the parent has placed every child. The image visibility and position are decided
     * here, so they follow each layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        init();
        // The title view is found by its text: the first TextView child whose text equals
        // getTitle(). If none matches, the title's visibility is left unchanged.
        final TextView title = getTextView(this, getTitle());
        if (title != null) {
            title.setVisibility(showTooolbarTitle && showTitleText ? View.VISIBLE : View.GONE);
        }
        imageView.setVisibility(showTooolbarTitle && showTitleImage ? View.VISIBLE : View.GONE);
        if (imageUrl != null) {
            // Centering uses the final positions of the other children, so it must run after
            // super.onLayout.
            final Pair<Integer, Integer> limits = calculateImageBoundLimits(imageView);
            layoutImageCenteredHorizontally(imageView, limits);
        }
    }

    /**
     * Starts from the padded edges. Each visible child other than the image that lies wholly left
     * of center raises the start limit to its right edge, and each child wholly right of center
     * lowers the end limit to its left edge. Children that straddle the center are ignored.
     * Example: width 1080, no padding, a nav button ending at 168 and a menu starting at 936 give
     * (168, 936).
     */
    private Pair<Integer, Integer> calculateImageBoundLimits(@Nullable ImageView view) {
        final int width = getMeasuredWidth();
        final int center = width / 2;
        int startLimit = getPaddingLeft();
        int endLimit = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE && child != view) {
                if (child.getRight() < center) {
                    if (child.getRight() > startLimit) {
                        startLimit = child.getRight();
                    }
                }
                if (child.getLeft() > center) {
                    if (child.getLeft() < endLimit) {
                        endLimit = child.getLeft();
                    }
                }
            }
        }
        return new Pair<>(startLimit, endLimit);
    }

    /**
     * Returns null when no TextView child matches, for example before a title has been set.
     */
    @Nullable
    private static TextView getTextView(@NonNull final Toolbar toolbar, final CharSequence text) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                final TextView textView = (TextView) child;
                if (TextUtils.equals(textView.getText(), text)) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Lazy lookup; imageView stays null until onLayout or setImageUrl runs, which is why
     * setBackgroundColor checks it for null.
     */
    private void init() {
        if (imageView == null) {
            imageView = findViewById(R.id.toolbarImage);
        }
    }

    /**
     * Calculate the size available for the logo: the action bar height minus
     * padding, and the screen width.
     */
    private void initImageContainer() {

        // A nonzero height marks the size as already computed, so the theme lookup runs at most
        // once per successful result.
        if (mToolbarHeight != 0) {
            return;
        }

        // Calculating measurable width requires an attached theme object from the context,
        // so we encapsulate its use here.
        final Context context = getContext();
        final TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute to a resource id, then reads that dimension
        // from it. If it is missing, -1 is read.
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        final int[] abSzAttr = new int[]{android.R.attr.actionBarSize};

        final TypedArray actionBarSizeTypedArray;
        actionBarSizeTypedArray = context.obtainStyledAttributes(
                tv.resourceId, abSzAttr);

        mToolbarHeight = actionBarSizeTypedArray.getDimensionPixelSize(0, -1);
        // The TypedArray is recycled right after reading, since it must not be used once returned.
        actionBarSizeTypedArray.recycle();

        // total padding
        mToolbarHeight -= (int) ThemeHelper.dipToPixels(24);

        // Example: an action bar of 168 px, with 24 dp converting to 72 px, gives a target height
        // of 96 px.
        mToolbarWidth = this.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Will calculate the centering by taking into account the difference between toolbar's size and on-screen width
     *
     * @param view   The imageview associated with the {@link #imageView}
     * @param bounds The bounds calculated from the method {@link #calculateImageBoundLimits(ImageView)}
     */
    private void layoutImageCenteredHorizontally(View view, Pair<Integer, Integer> bounds) {
        // The image is centered on the toolbar's measured width, not on the space between the
        // limits.
        final int parentWidth = getMeasuredWidth();
        final int childWidth = view.getMeasuredWidth();

        int leftEdge = parentWidth / 2 - childWidth / 2;
        int rightEdge = leftEdge + childWidth;

        final int leftOverlap = bounds.first - leftEdge;
        final int rightOverlap = rightEdge - bounds.second;
        // The larger overlap is removed from both sides, so the image shrinks but stays centered.
        // Example: parent 1080 and child 600 give edges 240 and 840. Bounds (300, 936) give
        // overlaps 60 and -96, so the edges become 300 and 780 and the width becomes 480.
        int overlap = Math.max(Math.max(leftOverlap, 0), Math.max(rightOverlap, 0));
        if (overlap > 0) {
            leftEdge += overlap;
            rightEdge -= overlap;
            // The previous measured height and state is reused as the height spec, so only the
            // width changes.
            int height = view.getMeasuredHeightAndState();
            int adjustedWidth = rightEdge - leftEdge;
            // The image is remeasured at exactly the narrowed width so its content is scaled into
            // the reduced box before layout.
            view.measure(MeasureSpec.makeMeasureSpec(adjustedWidth, MeasureSpec.EXACTLY), height);
        }
        // The top and bottom from the current layout are kept, so only the horizontal position
        // changes.
        view.layout(leftEdge, view.getTop(), rightEdge, view.getBottom());
    }

    /**
     * super.setBackgroundColor always runs; recoloring happens only when the color differs from
     * the stored one.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (color != backgroundColor) {
            backgroundColor = color;

            // On a dark color the image becomes a white silhouette via SRC_IN; otherwise its own
            // colors are restored.
            final int titleColor = ColorUtil.isDarkColor(color) ? Color.WHITE : Color.BLACK;
            setNavigationIconTint(titleColor);
            colorize();
            if (imageView != null) {
                if (ColorUtil.isDarkColor(color)) {
                    imageView.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
                } else {
                    imageView.clearColorFilter();
                }
            }
        }
    }

    /**
     * Needs imageView, so it calls init first; if the layout has no toolbarImage child, imageView
     * stays null and the color filter call fails.
     */
    public void setImageUrl(String url) {

        init();

        // Setting the same URL again returns early, with no reload, resize or recolor.
        if (StringUtils.equals(url, this.imageUrl)) {
            return;
        }

        this.imageUrl = url;
        initImageContainer();
        // Recalculate size of the logo & set padding all around
        setContentInsetsAbsolute(0, this.getContentInsetRight()); // padding
        // Sets the start content inset to 0 and keeps the right inset, then filters the image just
        // as setBackgroundColor does.
        if (ColorUtil.isDarkColor(backgroundColor)) {
            // Create a color filter to convert black to white
            final PorterDuffColorFilter blackToWhiteFilter = new PorterDuffColorFilter(Color.WHITE,
                    PorterDuff.Mode.SRC_IN);
            imageView.setColorFilter(blackToWhiteFilter);
        } else {
            imageView.clearColorFilter();
        }

        // Guards the lazy creation of logoTarget, so only one target is built.
        synchronized (this) {
            if (logoTarget == null) {
                // The target size is fixed when it is built, from initImageContainer's values.
                // Later URLs load at that same size.
                logoTarget = new CustomTarget<Bitmap>(mToolbarWidth, mToolbarHeight) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // cropToPadding clips the bitmap to the image view's padding.
                        imageView.setImageBitmap(resource);
                        imageView.setCropToPadding(true);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                };
            }
        }

        // Glide.with(imageView) ties the request to the view's lifecycle, and the bitmap arrives
        // through logoTarget.
        Glide.with(imageView).asBitmap().load(imageUrl).into(logoTarget);
    }

    /**
     * Skips the call when a layout is already pending. A call made during a layout pass is posted
     * so it runs after that pass ends.
     */
    private void relayout() {
        if (isLayoutRequested()) {
            return;
        }
        if (isInLayout()) {
            post(this::relayout);
        } else {
            requestLayout();
        }
    }

}
