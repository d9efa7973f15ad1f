/*
 * Wraps fragment_user_details_personal_info_separator, whose root is a plain View with no
 * children, so getRoot is the only thing the binding exposes.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;

/**
 * Binds fragment_user_details_personal_info_separator, a View root.
 */
public final class FragmentUserDetailsPersonalInfoSeparatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentUserDetailsPersonalInfoSeparatorBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserDetailsPersonalInfoSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserDetailsPersonalInfoSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Like the other inflate overloads, it inflates detached and attaches afterwards, so the
    // binding's root is never the parent.
    View root = inflater.inflate(R.layout.fragment_user_details_personal_info_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserDetailsPersonalInfoSeparatorBinding bind(@NonNull View rootView) {
    // Casting to View accepts any view, so bind checks nothing and cannot fail for any non-null
    // root.
    return new FragmentUserDetailsPersonalInfoSeparatorBinding((View) rootView);
  }
}
