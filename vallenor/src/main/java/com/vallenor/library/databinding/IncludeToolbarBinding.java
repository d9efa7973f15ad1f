/*
 * Binds the toolbar layout, whose root is a CenteredToolBar, to typed fields. inflate builds
 * include_toolbar and calls bind, which casts the root and then finds the image and the
 * indeterminate progress bar beneath it. Both children must exist, or a NullPointerException names
 * the missing ID.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.vallenor.library.view.CenteredToolBar;

public final class IncludeToolbarBinding implements ViewBinding {
  @NonNull
  private final CenteredToolBar rootView;

  /**
   * This is the same object as rootView, set by the cast in bind.
   */
  @NonNull
  public final CenteredToolBar toolbar;

  @NonNull
  public final ImageView toolbarImage;

  @NonNull
  public final ProgressBar toolbarIndeterminateProgress;

  private IncludeToolbarBinding(@NonNull CenteredToolBar rootView,
      @NonNull CenteredToolBar toolbar, @NonNull ImageView toolbarImage,
      @NonNull ProgressBar toolbarIndeterminateProgress) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarImage = toolbarImage;
    this.toolbarIndeterminateProgress = toolbarIndeterminateProgress;
  }

  @Override
  @NonNull
  public CenteredToolBar getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that bind always gets the toolbar root. When
    // attachToParent is true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.include_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // The cast comes first, so a root of another type throws ClassCastException before any child
      // is checked. The root cannot be found with findChildViewById, which looks only at views
      // below it.
      CenteredToolBar toolbar = (CenteredToolBar) rootView;

      id = R.id.toolbarImage;
      ImageView toolbarImage = ViewBindings.findChildViewById(rootView, id);
      if (toolbarImage == null) {
        break missingId;
      }

      id = R.id.toolbarIndeterminateProgress;
      ProgressBar toolbarIndeterminateProgress = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIndeterminateProgress == null) {
        break missingId;
      }

      return new IncludeToolbarBinding((CenteredToolBar) rootView, toolbar, toolbarImage,
          toolbarIndeterminateProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
