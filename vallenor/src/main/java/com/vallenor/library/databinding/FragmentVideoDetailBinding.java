/*
 * Maps fragment_video_detail, whose root is a NestedScrollView, to three TextSwitchers, a
 * RecyclerView and a FrameLayout. bind checks date, horizontal_view_pager, mediaContainer, summary
 * and title in that order, and builds the instance only when all five exist. Otherwise it throws
 * with the first missing ID. The inflate overloads create the layout and route its root through
 * the same bind.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_video_detail, a NestedScrollView root.
 */
public final class FragmentVideoDetailBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextSwitcher date;

  /**
   * A RecyclerView despite the name; it is the view a caller would give an adapter and layout
   * manager.
   */
  @NonNull
  public final RecyclerView horizontalViewPager;

  /**
   * Typed as a FrameLayout, so any view a caller adds to it follows FrameLayout stacking.
   */
  @NonNull
  public final FrameLayout mediaContainer;

  @NonNull
  public final TextSwitcher summary;

  @NonNull
  public final TextSwitcher title;

  private FragmentVideoDetailBinding(@NonNull NestedScrollView rootView, @NonNull TextSwitcher date,
      @NonNull RecyclerView horizontalViewPager, @NonNull FrameLayout mediaContainer,
      @NonNull TextSwitcher summary, @NonNull TextSwitcher title) {
    this.rootView = rootView;
    this.date = date;
    this.horizontalViewPager = horizontalViewPager;
    this.mediaContainer = mediaContainer;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached; attaching happens below only on request.
    View root = inflater.inflate(R.layout.fragment_video_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.date;
      // A TextSwitcher is required here, and a plain TextView under this ID would throw
      // ClassCastException rather than count as missing; summary and title have the same
      // requirement.
      TextSwitcher date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.horizontal_view_pager;
      RecyclerView horizontalViewPager = ViewBindings.findChildViewById(rootView, id);
      if (horizontalViewPager == null) {
        break missingId;
      }

      // The ID is mediaContainer exactly as spelled, unlike the snake_case IDs around it; the
      // layout must declare it with that name.
      id = R.id.mediaContainer;
      FrameLayout mediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaContainer == null) {
        break missingId;
      }

      id = R.id.summary;
      TextSwitcher summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.title;
      TextSwitcher title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, matching getRoot's return type; any other root throws
      // ClassCastException here.
      return new FragmentVideoDetailBinding((NestedScrollView) rootView, date, horizontalViewPager,
          mediaContainer, summary, title);
    }
    // Names the first absent ID, so a layout missing both date and title reports only date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
