/*
 * Loads a remote image into a banner ImageView inside a banner container, sizes the view to a
 * configured width while keeping the image's aspect ratio, and hides the container when there is
 * no URL or the load fails. setBanner first cancels any earlier load for the same view and
 * registers a new BannerTarget in a map keyed by ImageView. It then runs a two-step Glide load:
 * the source Size is fetched and cached per URL, and only after that is the bitmap loaded into the
 * target. The bitmap is scaled down by KeepAspectRatioTransformation. The target either sizes the
 * view at once or grows its height with an animation, and reports to an optional BannerListener.
 * Its callbacks check a cancelled flag, and the animated path also checks that the target is still
 * the one mapped to its view, so a cancelled load stops before sizing or animating the view.
 */
package com.vallenor.library.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.vallenor.library.Config;
import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.R;
import com.vallenor.library.model.ClickTarget;
import com.google.android.material.appbar.AppBarLayout;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class BannerHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "BannerHelper";

    private final LibAbstractActivity owner;
    /**
     * Banner width and height are read from Config once, at construction; all later sizing uses
     * these stored values.
     */
    private final int bannerWidth;
    private final int bannerHeight;
    /**
     * Holds the one live target per image view. Entries are added in setBanner and removed by
     * release only while they still point at the releasing target, so an older target never
     * removes its replacement.
     */
    private final Map<ImageView, BannerTarget> targets = new HashMap<>();
    /**
     * Source dimensions per URL, written when the size step succeeds and dropped when it fails;
     * read back through getSourceImageSize.
     */
    private final Map<String, Size> sourceImageSize = new HashMap<>();
    /**
     * Options for the size-only request: it skips the memory cache and keeps the raw source data
     * in the disk cache.
     */
    private final RequestOptions sizeOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA);
    /**
     * One shared instance serves every request; the transformation keeps no per-request state and
     * all instances compare equal.
     */
    private final KeepAspectRatioTransformation keepAspectRatioTransformation = new KeepAspectRatioTransformation();

    /**
     * Callbacks a caller can pass to setBanner. onImageReceivedCheck can veto a decoded bitmap,
     * which then takes the error path; onImageReceived is called only by the animating target,
     * just before its grow animation; onFinish follows a successful display and onError follows a
     * failed load or a veto.
     */
    public interface BannerListener {
        public boolean onImageReceivedCheck(ImageView view, Bitmap bitmap, String url);

        public void onFinish(Bitmap bitmap);

        public void onImageReceived(ImageView view, Bitmap bitmap, int width, int height);

        public void onError(ImageView view, String url);
    }

    /**
     * Shared by every banner view; it reads the ClickTarget back from the view's tag, so it must
     * only be attached together with setTag(clickTarget), as both setImageViewSize and setBanner
     * do.
     */
    private final View.OnClickListener bannerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            owner.handleClick((ClickTarget) view.getTag());
        }
    };

    public BannerHelper(@NonNull final LibAbstractActivity owner) {
        this.owner = owner;
        this.bannerWidth = Config.getBannerViewWidth(owner);
        this.bannerHeight = Config.getBannerViewHeight(owner);
    }

    private void addSourceImageSize(@NonNull String url, @NonNull Size size) {
        sourceImageSize.put(url, size);
    }

    /**
     * Marks the view's current target cancelled and unregisters it; pending Glide callbacks for
     * that target see the flag and stop. Nothing happens when the view has no target.
     */
    public void cancelBanner(@NonNull ImageView view) {
        final BannerTarget target = targets.get(view);
        if (target != null) {
            target.release();
        }
    }

    /**
     * Shrinks the image view's height from its current layout height to 0 over 300 ms, and only at
     * the end sets the whole container GONE, so the surrounding layout collapses gradually.
     */
    private static void animateBannerHide(@NonNull final View container, @NonNull final ImageView imageView) {
        if (container != null && imageView != null) {
            final ValueAnimator heightAnimator =
                    ValueAnimator.ofInt(imageView.getLayoutParams().height, 0).setDuration(300);
            heightAnimator.addUpdateListener(valueAnimator -> {
                final Integer value = (Integer) valueAnimator.getAnimatedValue();
                final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = value;
                imageView.setLayoutParams(layoutParams);
            });

            // Create animation set
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(heightAnimator);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            // Listener to handle clearing things up afterward
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    container.setVisibility(View.GONE);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Height that keeps the bitmap's aspect ratio at the given width: a 1200x400 bitmap at width
     * 1080 gives 400 / 1200 * 1080 = 360. Callers truncate the float to int.
     */
    private static float calculateHeight(Bitmap bitmap, int bannerWidth) {
        float baseWidth = bitmap.getWidth();
        float bitmapRatio = bitmap.getHeight() / baseWidth;
        return bannerWidth * bitmapRatio;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    private void removeSourceImageSize(@NonNull String url) {
        sourceImageSize.remove(url);
    }

    /**
     * Returns null for a URL whose size step has not succeeded yet or has failed.
     */
    public Size getSourceImageSize(@NonNull String url) {
        return sourceImageSize.get(url);
    }

    /**
     * Shortcut with no click target and no listener; the banner is animated.
     */
    public boolean setBanner(@NonNull final Fragment fragment,
                             final View view,
                             final String originalImageUrl) {
        return setBanner(fragment, view, originalImageUrl, null, null, true);
    }

    /**
     * Shortcut with a listener but no click target; the banner is animated.
     */
    public boolean setBanner(@NonNull final Fragment fragment,
                             final View view,
                             final String originalImageUrl,
                             final BannerListener listener) {
        return setBanner(fragment, view, originalImageUrl, null, listener, true);
    }

    /**
     * Shortcut with a click target but no listener; the banner is animated.
     */
    public boolean setBanner(@NonNull final Fragment fragment,
                             final View view,
                             final String originalImageUrl,
                             final ClickTarget clickTarget) {
        return setBanner(fragment, view, originalImageUrl, clickTarget, null, true);
    }


    /**
     * Size the image view to the banner width, keeping the bitmap's aspect ratio
     *
     * @param imageView
     * @param bitmap
     * @param clickTarget
     */
    public void setImageViewSize(final ImageView imageView,
                                 final Bitmap bitmap,
                                 final ClickTarget clickTarget) {
        if (imageView != null) {
            // Only an actionable click target makes the view clickable; unlike setBanner, an
            // existing listener is not cleared here.
            if (clickTarget != null && clickTarget.getGotoItemType() != ClickTarget.GOTOITEMTYPE.None) {
                imageView.setTag(clickTarget);
                imageView.setClickable(true);
                imageView.setOnClickListener(bannerOnClickListener);
            }
            // This local height shadows the field: it is computed from the bitmap, not taken from
            // the configured banner height.
            int bannerHeight = (int) calculateHeight(bitmap, bannerWidth);
            // The cast requires the image view's parent to be a ConstraintLayout; layout params of
            // any other parent type throw ClassCastException.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // Layout params are reassigned only when a dimension changes, which avoids requesting
            // a new layout pass when the view already has the right size.
            if (layoutParams.height != bannerHeight || layoutParams.width != bannerWidth) {
                layoutParams.height = bannerHeight;
                layoutParams.width = bannerWidth;
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Returns false when view is null or lacks either the banner_container or the banner view,
     * true once a load has started for a non-blank URL, and for a blank URL whether the container
     * had been visible before it was hidden.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean setBanner(@NonNull final Fragment fragment,
                             final View view,
                             final String originalImageUrl,
                             final ClickTarget clickTarget,
                             final BannerListener listener,
                             final boolean animate) {
        if (view == null) {
            return false;
        }

        final View container = view.findViewById(R.id.banner_container);
        // The image view is looked up inside the container when one exists; otherwise the lookup
        // falls back to the whole view, but the next check still rejects a missing container.
        final ImageView imageView = (ImageView) (container != null ? container.findViewById(R.id.banner) : view.findViewById(R.id.banner));
        if (container == null || imageView == null) {
            return false;
        }

        // Any earlier load into this image view is cancelled first, so its late callbacks stop
        // before they resize or animate the view.
        cancelBanner(imageView);
        boolean wasVisible = container.getVisibility() == View.VISIBLE;
        if (StringUtils.isNotBlank(originalImageUrl)) {
            // The click state is reset on every call, so reusing a view for a banner without a
            // click target removes the previous listener.
            if (clickTarget != null && clickTarget.getGotoItemType() != ClickTarget.GOTOITEMTYPE.None) {
                imageView.setTag(clickTarget);
                imageView.setClickable(true);
                imageView.setOnClickListener(bannerOnClickListener);
            } else {
                imageView.setOnClickListener(null);
                imageView.setClickable(false);
            }
            // The container is shown before the load starts; the target hides it again on error.
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }

            final BannerHelper.BannerTarget newTarget;
            if (animate) {
                newTarget = new KeepAspectRatioBannerAnimatingTarget(container, imageView, originalImageUrl, clickTarget, listener);
            } else {
                newTarget = new KeepAspectRatioBannerTarget(container, imageView, originalImageUrl, clickTarget, listener);
            }
            // Registered before any load starts, so release and realAnimateBannerGrow can tell
            // whether this target is still current.
            targets.put(newTarget.imageView, newTarget);
            final BannerTarget loadTarget = newTarget;

            // This is a two-step load. First the source size is fetched and recorded, and only
            // after that the bitmap load into the target starts. If the size step fails, the
            // bitmap is never requested and the target's error path runs directly.
            Glide.with(fragment)
                    .as(Size.class)
                    .apply(sizeOptions)
                    .load(originalImageUrl)
                    .into(new CustomTarget<Size>() {
                        // On a failed size step the bitmap is never requested, so the target's
                        // error path is called here directly, unless the target was cancelled
                        // meanwhile.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            removeSourceImageSize(originalImageUrl);
                            if (!loadTarget.cancelled) {
                                loadTarget.onError(loadTarget.imageView, originalImageUrl);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // Nothing to do
                        }

                        @Override
                        public void onResourceReady(@NonNull Size size,
                                                    @Nullable Transition<? super Size> transition) {
                            // The size is recorded even for a cancelled target, since it describes
                            // the URL, not the view.
                            addSourceImageSize(originalImageUrl, size);
                            if (loadTarget.cancelled) {
                                return;
                            }

                            // Second step: decode the bitmap through the aspect-ratio
                            // transformation and deliver it to the target registered above.
                            Glide.with(fragment)
                                    .asBitmap()
                                    .load(originalImageUrl)
                                    .transform(keepAspectRatioTransformation)
                                    .addListener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onResourceReady(Bitmap resource,
                                                                       Object model,
                                                                       Target<Bitmap> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e,
                                                                    Object model,
                                                                    Target<Bitmap> target,
                                                                    boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(loadTarget);
                        }
                    });

            return true;
        } else {
            // Blank URL: no load is started and the container is hidden.
            if (container.getVisibility() != View.GONE) {
                container.setVisibility(View.GONE);
            }
            return wasVisible;
        }
    }

    /**
     * Glide transformation that scales a bitmap down to the requested width while keeping its
     * aspect ratio; it never scales up.
     */
    private static class KeepAspectRatioTransformation implements Transformation<Bitmap> {
        private static final String ID = "com.vallenor.library.util.BannerHelper.KeepAspectRatioTransformation";
        /**
         * These bytes feed the disk cache key, so cached transformed results are shared by all
         * instances.
         */
        private final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

        /**
         * outHeight is ignored; the height always follows from outWidth and the source ratio. A
         * 2000x1000 bitmap with outWidth 1080 gives ratio 0.5 and height 540, so it is scaled to
         * 1080x540; an 800x400 bitmap with outWidth 1080 is returned unchanged by the
         * narrower-than-target check.
         */
        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            float bitmapRatio = toTransform.getHeight() / (float) toTransform.getWidth();
            int bannerHeight = (int) (bitmapRatio * outWidth);
            // Returning the same bitmap object signals the caller to reuse the original resource.
            if (toTransform.getWidth() == outWidth && toTransform.getHeight() == bannerHeight) {
                return toTransform;
            }
            if (toTransform.getWidth() < outWidth) {
                return toTransform;
            }
            return Bitmap.createScaledBitmap(toTransform, outWidth, bannerHeight, true);
        }

        @NonNull
        @Override
        public final Resource<Bitmap> transform(
                @NonNull Context context,
                @NonNull Resource<Bitmap> resource,
                int outWidth,
                int outHeight) {
            // Rejects widths or heights of zero or less unless they are Target.SIZE_ORIGINAL.
            if (!Util.isValidDimensions(outWidth, outHeight)) {
                throw new IllegalArgumentException(
                        "Cannot apply transformation on width: "
                                + outWidth
                                + " or height: "
                                + outHeight
                                + " less than or equal to zero and not Target.SIZE_ORIGINAL");
            }
            BitmapPool pool = Glide.get(context).getBitmapPool();
            Bitmap toTransform = resource.get();
            // SIZE_ORIGINAL is replaced by the bitmap's own dimension.
            int targetWidth = outWidth == Target.SIZE_ORIGINAL ? toTransform.getWidth() : outWidth;
            int targetHeight = outHeight == Target.SIZE_ORIGINAL ? toTransform.getHeight() : outHeight;

            // When the requested box is larger than the bitmap in either dimension, both sides are
            // divided by the larger of the two ratios so the box fits inside the bitmap. With an
            // 800x400 bitmap and a 1080x1 request the ratios are 1.35 and 0.0025, so the box
            // becomes 800x0; the inner transform then sees width 800, computes height 400 and
            // returns the bitmap unchanged.
            if (targetWidth > toTransform.getWidth() || targetHeight > toTransform.getHeight()) {
                float widthPercentage = targetWidth * 1.0f / toTransform.getWidth();
                float heightPercentage = targetHeight * 1.0f / toTransform.getHeight();
                float shorterSidePercentage = Math.max(widthPercentage, heightPercentage);
                targetWidth = (int) (targetWidth / shorterSidePercentage);
                targetHeight = (int) (targetHeight / shorterSidePercentage);
            }

            Bitmap transformed = transform(pool, toTransform, targetWidth, targetHeight);
            // When the inner transform handed back the same bitmap, the original resource is
            // reused; otherwise the scaled copy is wrapped in a new pool-backed resource.
            return toTransform.equals(transformed) ? resource : BitmapResource.obtain(transformed, pool);
        }

        /**
         * All instances are equal and share one fixed hash code, matching the constant disk cache
         * key, so Glide treats every instance as the same transformation.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof KeepAspectRatioTransformation;
        }

        @Override
        public int hashCode() {
            return -1375242367;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }
    }

    /**
     * Base Glide target for one banner load into one image view. It implements BannerListener
     * itself, doing its own bookkeeping and then forwarding each callback to the optional caller
     * listener.
     */
    public abstract class BannerTarget extends BitmapImageViewTarget implements BannerListener {
        /**
         * Set by release; later callbacks check it and stop before sizing, animating or notifying.
         */
        protected boolean cancelled = false;
        protected final View container;
        protected final ImageView imageView;
        protected final String sourceUrl;
        protected final ClickTarget clickTarget;
        private final BannerListener listener;
        /**
         * The grow animation while it runs, kept so release can cancel it.
         */
        private AnimatorSet set;

        /**
         * Can run more than once; the map entry is removed only while it still points at this
         * target, so releasing a stale target leaves its replacement registered.
         */
        protected void release() {
            cancelled = true;
            if (set != null) {
                set.cancel();
                set = null;
            }
            if (targets.get(imageView) == this) {
                targets.remove(imageView);
            }
        }

        public BannerTarget(final View container,
                            final ImageView imageView,
                            final String sourceUrl,
                            final ClickTarget clickTarget,
                            final BannerListener listener) {
            super(imageView);

            this.container = container;
            this.imageView = imageView;
            this.sourceUrl = sourceUrl;
            this.clickTarget = clickTarget;
            this.listener = listener;

            waitForLayout();
        }

        /**
         * Does nothing unless this target is still mapped to the view and not cancelled. It shows
         * the bitmap at the given width with a matrix scale of bannerWidth / bitmap width, for
         * example 1080 / 1200 = 0.9, then animates the view height over 300 ms from its current
         * height to the aspect-ratio height.
         */
        private void realAnimateBannerGrow(final ImageView imageView,
                                           final int bannerWidth,
                                           final int bannerHeight,
                                           final Bitmap bitmap) {
            if (imageView != null) {
                final BannerTarget target = targets.get(imageView);
                if (target == this && !cancelled) {
                    float baseWidth = bitmap.getWidth();
                    float bitmapRatio = bitmap.getHeight() / baseWidth;
                    int targetHeight = (int) (bitmapRatio * bannerWidth);
                    final float bitmapScale = bannerWidth / baseWidth;

                    // The listener sees the final size before the animation begins.
                    onImageReceived(imageView, bitmap, bannerWidth, targetHeight);

                    final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // A view that has not been measured reports height 0; the bannerHeight
                    // argument is then used as the start, which from onResourceReady is already
                    // the target height, so the animation starts and ends at the same height.
                    int startHeight = imageView.getHeight();
                    if (startHeight == 0) {
                        startHeight = bannerHeight;
                    }
                    layoutParams.height = startHeight;
                    layoutParams.width = bannerWidth;
                    imageView.setLayoutParams(layoutParams);

                    imageView.setImageBitmap(bitmap);

                    // Scale up the passed in bitmap to the ImageView size
                    final Matrix matrix = new Matrix();
                    matrix.setScale(bitmapScale, bitmapScale);
                    // MATRIX scale type makes the view draw the bitmap with the scale set above,
                    // so the image keeps its width while the view's height is still animating.
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(matrix);

                    // Create animator to animate from start height to the target height
                    ValueAnimator animator = ValueAnimator.ofInt(startHeight, targetHeight).setDuration(300);
                    animator.addUpdateListener(valueAnimator -> {
                        Integer value = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams1 = imageView.getLayoutParams();
                        layoutParams1.height = value;
                        imageView.setLayoutParams(layoutParams1);
                    });

                    // Create animation set
                    set = new AnimatorSet();
                    set.play(animator);
                    set.setInterpolator(new AccelerateDecelerateInterpolator());

                    // Listener to handle clearing things up afterward
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            BannerTarget.this.set = null;
                            target.onFinish(bitmap);
                        }
                    });
                    set.start();
                }
            }
        }

        /**
         * Get and return the AppBarLayout that the last View belongs to
         *
         * @param view The starting View to find its AppBarLayout
         * @return AppBarLayout object if one is found, or null
         */
        private AppBarLayout getParentAppBarLayout(final View view) {
            // Recurses upward one parent at a time and returns the nearest AppBarLayout ancestor;
            // the walk ends at the first parent that is not a View, such as the view root.
            final ViewParent parent = view.getParent();

            if (parent instanceof AppBarLayout) {
                return (AppBarLayout) parent;
            } else if (parent != null && parent instanceof View) {
                return getParentAppBarLayout((View) parent);
            } else {
                return null;
            }
        }

        /**
         * A width or height of -1 means use the laid-out size of the image view.
         */
        public void animateBannerGrow(final ImageView imageView,
                                      final int bannerWidth,
                                      final int bannerHeight,
                                      final Bitmap bitmap) {
            final AppBarLayout appBarLayout = getParentAppBarLayout(imageView);

            if (imageView != null) {
                // Wait for a layout pass unless the image view is laid out and not inside an AppBarLayout
                boolean waitForLayout = !(imageView.isLaidOut() && appBarLayout == null);
                int width = bannerWidth;
                int height = bannerHeight;

                // When no wait is needed the view is already laid out, so a -1 is replaced
                // directly by its measured width or height.
                if (!waitForLayout && width == -1) {
                    if (imageView.isLaidOut()) {
                        width = imageView.getWidth();
                    } else {
                        waitForLayout = true;
                    }
                }
                if (!waitForLayout && height == -1) {
                    if (imageView.isLaidOut()) {
                        height = imageView.getHeight();
                    } else {
                        waitForLayout = true;
                    }
                }

                if (!waitForLayout) {
                    realAnimateBannerGrow(imageView, width, height, bitmap);
                } else {
                    // Set a listener to be notified when the layout is done so we can get
                    // new sizes of views in the hierarchy.
                    final int finalWidth = width;
                    final int finalHeight = height;
                    // The global layout listener removes itself on its first call, so the grow
                    // runs once, after the next layout pass, with any -1 replaced by the size
                    // measured then.
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int newBannerWidth = finalWidth == -1 ? imageView.getWidth() : finalWidth;
                            int newBannerHeight = finalHeight == -1 ? imageView.getHeight() : finalHeight;
                            realAnimateBannerGrow(imageView, newBannerWidth, newBannerHeight, bitmap);
                        }
                    });
                }
            }
        }

        /**
         * Reports bannerWidth by 1 to the size callback first, then lets the base view target
         * measure the view with the same callback. When the 1080x1-style size is used, the
         * transformation's fit step keeps the width and shrinks the height toward 0, so the result
         * is never wider than the banner width.
         */
        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {
            cb.onSizeReady(bannerWidth, 1);
            super.getSize(cb);
        }

        @Override
        public void onError(ImageView view, String url) {
            release();
            if (listener != null) {
                listener.onError(view, url);
            }
        }

        @Override
        public void onFinish(Bitmap bitmap) {
            release();
            if (listener != null) {
                listener.onFinish(bitmap);
            }
        }

        @Override
        public void onImageReceived(ImageView view, Bitmap bitmap, int width, int height) {
            if (listener != null) {
                listener.onImageReceived(view, bitmap, width, height);
            }
        }

        @Override
        public boolean onImageReceivedCheck(ImageView view, Bitmap bitmap, String url) {
            // Without a listener every bitmap is accepted.
            if (listener != null) {
                return listener.onImageReceivedCheck(view, bitmap, url);
            }
            return true;
        }

        /**
         * A failed bitmap load is routed through onError with the stored source URL.
         */
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            onError(imageView, sourceUrl);
        }
    }

    /**
     * Target that shows the bitmap at once and sizes the view without animation.
     */
    private class KeepAspectRatioBannerTarget extends BannerTarget {
        private static final String ID = "com.vallenor.library.util.BannerHelper.KeepAspectRatioBannerTarget";

        public KeepAspectRatioBannerTarget(final View container,
                                           final ImageView imageView,
                                           final String url,
                                           final ClickTarget clickTarget,
                                           final BannerListener listener) {
            super(container, imageView, url, clickTarget, listener);
        }

        /**
         * All instances of this class compare equal; the targets map keys on image views, so this
         * does not affect its lookups.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof KeepAspectRatioBannerTarget;
        }

        @Override
        public int hashCode() {
            return 239136341;
        }

        @Override
        public void onError(ImageView view, String url) {
            super.onError(view, url);
            // Hides the container immediately, after the listener has been told.
            container.setVisibility(View.GONE);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            // The base class displays the bitmap first; the cancelled check then only decides
            // whether sizing and callbacks follow.
            super.onResourceReady(bitmap, transition);
            if (cancelled) {
                release();
                return;
            }
            // A veto from the listener sends an already decoded bitmap down the error path, which
            // hides the container.
            if (onImageReceivedCheck(imageView, bitmap, sourceUrl)) {
                setImageViewSize(imageView, bitmap, clickTarget);
                onFinish(bitmap);
            } else {
                onError(imageView, sourceUrl);
            }
        }
    }

    /**
     * Target that grows the view's height with an animation when the bitmap arrives and shrinks it
     * away on error.
     */
    private class KeepAspectRatioBannerAnimatingTarget extends BannerTarget {
        private static final String ID = "com.vallenor.library.util.BannerHelper.KeepAspectRatioBannerAnimatingTarget";

        public KeepAspectRatioBannerAnimatingTarget(final View container,
                                                    final ImageView imageView,
                                                    final String url,
                                                    final ClickTarget clickTarget,
                                                    final BannerListener listener) {
            super(container, imageView, url, clickTarget, listener);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof KeepAspectRatioBannerAnimatingTarget;
        }

        @Override
        public int hashCode() {
            return -224683445;
        }

        @Override
        public void onError(ImageView view, String url) {
            super.onError(view, url);
            // Collapses the view height to 0 over 300 ms, then sets the container GONE.
            animateBannerHide(container, view);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            super.onResourceReady(bitmap, transition);
            if (cancelled) {
                release();
                return;
            }
            if (onImageReceivedCheck(imageView, bitmap, sourceUrl)) {
                // The aspect-ratio height becomes both the animation's end and the fallback start
                // height for an unmeasured view.
                int targetHeight = (int) calculateHeight(bitmap, bannerWidth);
                animateBannerGrow(imageView, bannerWidth, targetHeight, bitmap);
            } else {
                onError(imageView, sourceUrl);
            }
        }
    }
}
