/*
 * Gives typed access to the LinearLayout root of podcast_image_item and its itemDescription1,
 * itemImage, itemTitle and playProgress children. inflate produces the tree and delegates to bind.
 * bind either finds all four children and returns the binding through the private constructor, or
 * throws, naming the first child it lacked.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds podcast_image_item, a LinearLayout root.
 */
public final class PodcastImageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemDescription1;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemTitle;

  /**
   * Must be a ProgressBar in the layout, since bind assigns the lookup result to this type.
   */
  @NonNull
  public final ProgressBar playProgress;

  private PodcastImageItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemDescription1, @NonNull ImageView itemImage, @NonNull TextView itemTitle,
      @NonNull ProgressBar playProgress) {
    this.rootView = rootView;
    this.itemDescription1 = itemDescription1;
    this.itemImage = itemImage;
    this.itemTitle = itemTitle;
    this.playProgress = playProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PodcastImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PodcastImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.podcast_image_item, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PodcastImageItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // The order is itemDescription1, itemImage, itemTitle, playProgress. With itemTitle and
    // playProgress both absent, the message names item_title.
    missingId: {
      id = R.id.item_description1;
      TextView itemDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription1 == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.play_progress;
      ProgressBar playProgress = ViewBindings.findChildViewById(rootView, id);
      if (playProgress == null) {
        break missingId;
      }

      // All four children exist here. The root must also be a LinearLayout for the cast to
      // succeed.
      return new PodcastImageItemBinding((LinearLayout) rootView, itemDescription1, itemImage,
          itemTitle, playProgress);
    }
    // Converts the int ID into its package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
