/*
 * Binds the griditem_featuredcontent_vertical_page_layout tree, whose LinearLayout root contains a
 * list LinearLayout, a title TextView, a title-bar LinearLayout and a view-all MaterialButton.
 * Either inflate overload produces the tree and passes it to bind. bind checks the four children
 * in order and constructs the binding only after all are found; otherwise it throws
 * NullPointerException carrying the resource name of the missing ID.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds griditem_featuredcontent_vertical_page_layout, a LinearLayout root.
 */
public final class GriditemFeaturedcontentVerticalPageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout list;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final MaterialButton viewAllButton;

  /**
   * Only bind calls this constructor, so each public field is non-null once an instance exists.
   */
  private GriditemFeaturedcontentVerticalPageLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout list, @NonNull TextView title, @NonNull LinearLayout titleBar,
      @NonNull MaterialButton viewAllButton) {
    this.rootView = rootView;
    this.list = list;
    this.title = title;
    this.titleBar = titleBar;
    this.viewAllButton = viewAllButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GriditemFeaturedcontentVerticalPageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemFeaturedcontentVerticalPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is false so inflate returns the inflated root; with
    // true it would return parent, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.griditem_featuredcontent_vertical_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GriditemFeaturedcontentVerticalPageLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.list;
      LinearLayout list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // title and title_bar are separate lookups, so a layout that keeps the bar but lacks the
      // title text still fails here with the title ID.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.view_all_button;
      MaterialButton viewAllButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      return new GriditemFeaturedcontentVerticalPageLayoutBinding((LinearLayout) rootView, list,
          title, titleBar, viewAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
