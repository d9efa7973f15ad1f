/*
 * Gives typed, non-null access to the six children of the fragment_alert_detail tree: a banner and
 * its container, date, description and title text fields, and a link button. The inflate overloads
 * inflate the layout and hand the root to bind. bind resolves each child by ID and throws as soon
 * as one cannot be found, so the private constructor only ever receives complete sets of views.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_alert_detail, a NestedScrollView root.
 */
public final class FragmentAlertDetailBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button link;

  @NonNull
  public final TextView title;

  /**
   * Private so that bind, which has already rejected every null lookup, is the only route to an
   * instance.
   */
  private FragmentAlertDetailBinding(@NonNull NestedScrollView rootView, @NonNull ImageView banner,
      @NonNull FrameLayout bannerContainer, @NonNull TextView date, @NonNull TextView description,
      @NonNull Button link, @NonNull TextView title) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerContainer = bannerContainer;
    this.date = date;
    this.description = description;
    this.link = link;
    this.title = title;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlertDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the root gets no layout parameters from a
    // container. The caller places getRoot into a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlertDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only while inflating; attachment happens afterwards through addView. That
    // call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_alert_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlertDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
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

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.link;
      // link is held as a plain Button; any subclass placed at this ID in the layout also
      // satisfies the cast.
      Button link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The NestedScrollView cast runs only after all six lookups have succeeded, so a wrong root
      // type is reported only for an otherwise complete tree.
      return new FragmentAlertDetailBinding((NestedScrollView) rootView, banner, bannerContainer,
          date, description, link, title);
    }
    // Example: a tree with everything except title leaves id equal to R.id.title, and the message
    // reports that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
