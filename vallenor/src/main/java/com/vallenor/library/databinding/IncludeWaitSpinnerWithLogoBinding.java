/*
 * Binds the logo wait-spinner layout, rooted in a ConstraintLayout, to four required children: a
 * blur image, a guideline, a circular logo image and a text view. inflate builds
 * include_wait_spinner_with_logo and calls bind. bind resolves the children in field order and
 * builds the binding only when every lookup succeeds. The first missing child ends binding with a
 * NullPointerException naming its resource.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class IncludeWaitSpinnerWithLogoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView blur;

  /**
   * Guideline is a view in the tree, so it is required and looked up like the visible children.
   */
  @NonNull
  public final Guideline logoGuideline;

  @NonNull
  public final CircleImageView logoWaitSpinnerImage;

  @NonNull
  public final TextView logoWaitSpinnerText;

  private IncludeWaitSpinnerWithLogoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView blur, @NonNull Guideline logoGuideline,
      @NonNull CircleImageView logoWaitSpinnerImage, @NonNull TextView logoWaitSpinnerText) {
    this.rootView = rootView;
    this.blur = blur;
    this.logoGuideline = logoGuideline;
    this.logoWaitSpinnerImage = logoWaitSpinnerImage;
    this.logoWaitSpinnerText = logoWaitSpinnerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeWaitSpinnerWithLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeWaitSpinnerWithLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so bind receives the ConstraintLayout root. parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.include_wait_spinner_with_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeWaitSpinnerWithLogoBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // id holds the ID being sought when break runs. For example, with blur and logo_guideline
    // present but logoWaitSpinnerImage absent, the exception names logoWaitSpinnerImage, and
    // logoWaitSpinnerText is never checked.
    missingId: {
      id = R.id.blur;
      ImageView blur = ViewBindings.findChildViewById(rootView, id);
      if (blur == null) {
        break missingId;
      }

      id = R.id.logo_guideline;
      Guideline logoGuideline = ViewBindings.findChildViewById(rootView, id);
      if (logoGuideline == null) {
        break missingId;
      }

      id = R.id.logoWaitSpinnerImage;
      CircleImageView logoWaitSpinnerImage = ViewBindings.findChildViewById(rootView, id);
      if (logoWaitSpinnerImage == null) {
        break missingId;
      }

      id = R.id.logoWaitSpinnerText;
      TextView logoWaitSpinnerText = ViewBindings.findChildViewById(rootView, id);
      if (logoWaitSpinnerText == null) {
        break missingId;
      }

      // The root is cast last, so a wrong root type surfaces only after all four children have
      // been found.
      return new IncludeWaitSpinnerWithLogoBinding((ConstraintLayout) rootView, blur, logoGuideline,
          logoWaitSpinnerImage, logoWaitSpinnerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
