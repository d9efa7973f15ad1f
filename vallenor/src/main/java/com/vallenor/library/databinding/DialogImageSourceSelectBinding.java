/*
 * Wraps the inflated dialog_image_source_select tree so callers reach its two buttons through
 * typed fields instead of repeated lookups. The inflate overloads build the tree and pass it to
 * bind, and bind can also be called directly on a tree the caller already holds. bind looks up the
 * camera button, then the documents button, and creates the object only when it finds both.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds dialog_image_source_select, a LinearLayout root.
 */
public final class DialogImageSourceSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton cameraButton;

  @NonNull
  public final MaterialButton documentsButton;

  private DialogImageSourceSelectBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton cameraButton, @NonNull MaterialButton documentsButton) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.documentsButton = documentsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageSourceSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageSourceSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so it can supply layout parameters, but never attaches during inflation;
    // attaching is a separate addView call. When attachToParent is true, parent must be non-null,
    // or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_image_source_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageSourceSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.camera_button;
      MaterialButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.documents_button;
      MaterialButton documentsButton = ViewBindings.findChildViewById(rootView, id);
      if (documentsButton == null) {
        break missingId;
      }

      return new DialogImageSourceSelectBinding((LinearLayout) rootView, cameraButton,
          documentsButton);
    }
    // Example: if the camera button is found but the documents button is not, id still holds
    // R.id.documents_button, and that ID's full resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
