/*
 * Turns a griditem_featuredcontent_horizontal_page_layout view tree into one object with direct
 * references to its five required children: a banner ImageView, a FrameLayout, a RecyclerView, a
 * title TextView and a MaterialButton. Both inflate overloads end in bind, which looks each child
 * up by ID once and throws if any is missing, so an instance exists only when every field is
 * non-null. bind can also wrap a view that was inflated by other means.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds griditem_featuredcontent_horizontal_page_layout, a LinearLayout root.
 */
public final class GriditemFeaturedcontentHorizontalPageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final RecyclerView horizontalViewPager;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialButton viewAllButton;

  private GriditemFeaturedcontentHorizontalPageLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView banner, @NonNull FrameLayout bannerContainer,
      @NonNull RecyclerView horizontalViewPager, @NonNull TextView title,
      @NonNull MaterialButton viewAllButton) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerContainer = bannerContainer;
    this.horizontalViewPager = horizontalViewPager;
    this.title = title;
    this.viewAllButton = viewAllButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GriditemFeaturedcontentHorizontalPageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so the width and
    // height set on the root in the layout are not applied until a container gives it params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemFeaturedcontentHorizontalPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that inflate returns the new root rather than parent; attaching, if asked
    // for, is done by hand below.
    View root = inflater.inflate(R.layout.griditem_featuredcontent_horizontal_page_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemFeaturedcontentHorizontalPageLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // Setting id before each lookup makes a break report the right child: with banner found but
      // banner_container absent, the exception names banner_container.
      id = R.id.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.horizontal_view_pager;
      RecyclerView horizontalViewPager = ViewBindings.findChildViewById(rootView, id);
      if (horizontalViewPager == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_all_button;
      MaterialButton viewAllButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      // Throws ClassCastException instead if rootView is not a LinearLayout, even when all five
      // children were found.
      return new GriditemFeaturedcontentHorizontalPageLayoutBinding((LinearLayout) rootView, banner,
          bannerContainer, horizontalViewPager, title, viewAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
