/*
 * Wraps fragment_user_details_personal_info_field, whose root is itself the TextView, so the
 * binding has no child fields and getRoot is the whole content.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;

/**
 * Binds fragment_user_details_personal_info_field, a TextView root.
 */
public final class FragmentUserDetailsPersonalInfoFieldBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private FragmentUserDetailsPersonalInfoFieldBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserDetailsPersonalInfoFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserDetailsPersonalInfoFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root only when attachToParent is true; a null parent
    // in that case fails at addView.
    View root = inflater.inflate(R.layout.fragment_user_details_personal_info_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserDetailsPersonalInfoFieldBinding bind(@NonNull View rootView) {
    // No IDs are looked up, so this bind never throws the missing-view exception. The only
    // requirement is a TextView root; any other view throws ClassCastException here.
    return new FragmentUserDetailsPersonalInfoFieldBinding((TextView) rootView);
  }
}
