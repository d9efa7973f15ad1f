/*
 * Binds the media-player bar layout to typed fields. inflate builds the view tree from
 * include_mediaplayer_bar and passes it to bind. bind looks up each required child by ID and hands
 * them all to the private constructor. The root RelativeLayout appears twice, as the value of
 * getRoot and as mediaplayerBar. A missing child stops binding with a NullPointerException that
 * names its resource, so a returned binding has every field set.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class IncludeMediaplayerBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * This is the same object as rootView. bind fills it by casting the root rather than by
   * searching for it.
   */
  @NonNull
  public final RelativeLayout mediaplayerBar;

  @NonNull
  public final RelativeLayout mediaplayerContainer;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private IncludeMediaplayerBarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull RelativeLayout mediaplayerBar, @NonNull RelativeLayout mediaplayerContainer,
      @NonNull ImageButton playButton, @NonNull ImageButton stopButton,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.mediaplayerBar = mediaplayerBar;
    this.mediaplayerContainer = mediaplayerContainer;
    this.playButton = playButton;
    this.stopButton = stopButton;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeMediaplayerBarBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates with no parent, so the root's layout attributes have no parent to build layout
    // params from, and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeMediaplayerBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and attached by hand below, so bind receives the
    // inflated root and not the parent. When attachToParent is true, parent must be non-null,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.include_mediaplayer_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeMediaplayerBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // Each lookup stores its ID in id before the null check, so a break leaves id naming the first
    // missing child. For example, if play_button is absent, image and mediaplayer_container were
    // already found and the message names play_button.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the bar itself is taken by cast. A root
      // that is not a RelativeLayout throws ClassCastException here, after image has been found.
      RelativeLayout rootRelativeLayout = (RelativeLayout) rootView;

      id = R.id.mediaplayer_container;
      RelativeLayout mediaplayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaplayerContainer == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.stop_button;
      ImageButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new IncludeMediaplayerBarBinding((RelativeLayout) rootView, image,
          rootRelativeLayout, mediaplayerContainer, playButton, stopButton, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
