/*
 * Gives typed access to the email and phone TextViews of fragment_user_details_core_info. bind
 * works on a freshly inflated root or on the core_info view inside the user-details layout, as
 * that binding uses it. It checks core_info_email and then core_info_phone, and throws with the
 * first missing one.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_user_details_core_info, a LinearLayout root.
 */
public final class FragmentUserDetailsCoreInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView coreInfoEmail;

  @NonNull
  public final TextView coreInfoPhone;

  private FragmentUserDetailsCoreInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView coreInfoEmail, @NonNull TextView coreInfoPhone) {
    this.rootView = rootView;
    this.coreInfoEmail = coreInfoEmail;
    this.coreInfoPhone = coreInfoPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserDetailsCoreInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserDetailsCoreInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here; attaching happens separately
    // below, so the returned binding always wraps the inflated root.
    View root = inflater.inflate(R.layout.fragment_user_details_core_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If both IDs are absent, only core_info_email is reported, because the block is left at the
   * first failed check.
   */
  @NonNull
  public static FragmentUserDetailsCoreInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.core_info_email;
      TextView coreInfoEmail = ViewBindings.findChildViewById(rootView, id);
      if (coreInfoEmail == null) {
        break missingId;
      }

      id = R.id.core_info_phone;
      TextView coreInfoPhone = ViewBindings.findChildViewById(rootView, id);
      if (coreInfoPhone == null) {
        break missingId;
      }

      // Both children exist at this point; the cast still requires a LinearLayout root and throws
      // ClassCastException for any other root type.
      return new FragmentUserDetailsCoreInfoBinding((LinearLayout) rootView, coreInfoEmail,
          coreInfoPhone);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the exception names
    // the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
