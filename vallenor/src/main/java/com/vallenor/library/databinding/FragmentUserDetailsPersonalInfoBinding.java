/*
 * Wraps fragment_user_details_personal_info and exposes one child, the personal_info_fields
 * LinearLayout. The user-details binding passes its personal_info view to bind. Inflating directly
 * also works.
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

import com.vallenor.library.R;

/**
 * Binds fragment_user_details_personal_info, a LinearLayout root.
 */
public final class FragmentUserDetailsPersonalInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout container; no children inside it are looked up or checked by bind.
   */
  @NonNull
  public final LinearLayout personalInfoFields;

  private FragmentUserDetailsPersonalInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout personalInfoFields) {
    this.rootView = rootView;
    this.personalInfoFields = personalInfoFields;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserDetailsPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserDetailsPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached by inflate itself, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_user_details_personal_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only one ID is checked, so any failure message names personal_info_fields.
   */
  @NonNull
  public static FragmentUserDetailsPersonalInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.personal_info_fields;
      LinearLayout personalInfoFields = ViewBindings.findChildViewById(rootView, id);
      if (personalInfoFields == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException here even after
      // the lookup succeeded.
      return new FragmentUserDetailsPersonalInfoBinding((LinearLayout) rootView,
          personalInfoFields);
    }
    // Reached only when personal_info_fields was absent, because that is the only break in the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
