/*
 * Maps griditem_featuredcontent_cards_page_layout to a title TextView, a HorizontalScrollView, and
 * a WrapHeightLinearLayout from the pagelayout feature package. bind requires cards_scroll, then
 * cards_view_pager, then title, and throws with the first one that is missing. The inflate
 * overloads create the layout and pass its root to the same bind.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.vallenor.library.features.pagelayout.WrapHeightLinearLayout;

/**
 * Binds griditem_featuredcontent_cards_page_layout, a LinearLayout root.
 */
public final class GriditemFeaturedcontentCardsPageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalScrollView cardsScroll;

  /**
   * Typed as the custom WrapHeightLinearLayout, so the layout must declare that class under
   * cards_view_pager; a plain LinearLayout there would fail the cast.
   */
  @NonNull
  public final WrapHeightLinearLayout cardsViewPager;

  /**
   * Uses the same R.id.title ID as the video-detail layout, but each lookup searches only under
   * its own root.
   */
  @NonNull
  public final TextView title;

  private GriditemFeaturedcontentCardsPageLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull HorizontalScrollView cardsScroll, @NonNull WrapHeightLinearLayout cardsViewPager,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cardsScroll = cardsScroll;
    this.cardsViewPager = cardsViewPager;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GriditemFeaturedcontentCardsPageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemFeaturedcontentCardsPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the binding always wraps this layout's root, whether or not it is
    // attached below.
    View root = inflater.inflate(R.layout.griditem_featuredcontent_cards_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a root already inflated elsewhere too, provided it carries all three IDs.
   */
  @NonNull
  public static GriditemFeaturedcontentCardsPageLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.cards_scroll;
      HorizontalScrollView cardsScroll = ViewBindings.findChildViewById(rootView, id);
      if (cardsScroll == null) {
        break missingId;
      }

      id = R.id.cards_view_pager;
      // The inferred type makes a view of another class under this ID throw ClassCastException
      // here instead of reaching the null check.
      WrapHeightLinearLayout cardsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (cardsViewPager == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout, matching getRoot; any other type throws
      // ClassCastException after all three lookups have passed.
      return new GriditemFeaturedcontentCardsPageLayoutBinding((LinearLayout) rootView, cardsScroll,
          cardsViewPager, title);
    }
    // Reached only through a break, so id is the missing child, turned into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
