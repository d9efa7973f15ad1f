/*
 * Gives typed access to the fragment_magic_link layout, whose only required child is an included
 * wait-spinner layout. inflate builds the view tree and delegates to bind, which wraps that child
 * in its own binding or throws a NullPointerException naming the missing ID.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_magic_link, a FrameLayout root.
 */
public final class FragmentMagicLinkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IncludeWaitSpinnerWithLogoBinding waitSpinnerLayout;

  private FragmentMagicLinkBinding(@NonNull FrameLayout rootView,
      @NonNull IncludeWaitSpinnerWithLogoBinding waitSpinnerLayout) {
    this.rootView = rootView;
    this.waitSpinnerLayout = waitSpinnerLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMagicLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches by itself. Attachment happens through addView only when
   * attachToParent is true, and parent must then be non-null.
   */
  @NonNull
  public static FragmentMagicLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_magic_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMagicLinkBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.wait_spinner_layout;
      View waitSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerLayout == null) {
        break missingId;
      }
      IncludeWaitSpinnerWithLogoBinding binding_waitSpinnerLayout = IncludeWaitSpinnerWithLogoBinding.bind(waitSpinnerLayout);

      // Casting the root to FrameLayout means bind accepts only a root of that type; any other
      // root throws a ClassCastException.
      return new FragmentMagicLinkBinding((FrameLayout) rootView, binding_waitSpinnerLayout);
    }
    // Here id can only be R.id.wait_spinner_layout, because that is the single lookup that can
    // break out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
