/*
 * Binds the LinearLayout root of listitem_generic_image to typed references for itemDescription1,
 * itemDescription2, itemImage and itemTitle. inflate creates the view tree and hands it to bind.
 * bind looks up each child and builds the binding through the private constructor only when all
 * four are present.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds listitem_generic_image, a LinearLayout root.
 */
public final class ListitemGenericImageBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; the view that bind receives becomes this root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemDescription1;

  @NonNull
  public final TextView itemDescription2;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemTitle;

  private ListitemGenericImageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemDescription1, @NonNull TextView itemDescription2,
      @NonNull ImageView itemImage, @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.itemDescription1 = itemDescription1;
    this.itemDescription2 = itemDescription2;
    this.itemImage = itemImage;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemGenericImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemGenericImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the explicit addView below rather than by the inflater, and it
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.listitem_generic_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemGenericImageBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // The label lets any failed lookup skip the constructor call and fall through to the error
    // code, with id already set to the missing child.
    missingId: {
      id = R.id.item_description1;
      TextView itemDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription1 == null) {
        break missingId;
      }

      id = R.id.item_description2;
      TextView itemDescription2 = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription2 == null) {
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

      // Runs only when all four lookups returned views. A root that is not a LinearLayout makes
      // this cast throw.
      return new ListitemGenericImageBinding((LinearLayout) rootView, itemDescription1,
          itemDescription2, itemImage, itemTitle);
    }
    // The resulting message is "Missing required view with ID: " followed by the package-qualified
    // name of the first absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
