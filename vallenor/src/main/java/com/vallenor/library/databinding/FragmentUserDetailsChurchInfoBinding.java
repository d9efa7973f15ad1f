/*
 * Gives typed access to the two TextViews of fragment_user_details_church_info, either by
 * inflating that layout or by binding a root that already holds it. The user-details binding uses
 * the second path for its church_info_card view. bind checks church_info_campus and then
 * church_info_services, and builds the instance only when both are present.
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
 * Binds fragment_user_details_church_info, a LinearLayout root.
 */
public final class FragmentUserDetailsChurchInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView churchInfoCampus;

  @NonNull
  public final TextView churchInfoServices;

  private FragmentUserDetailsChurchInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView churchInfoCampus, @NonNull TextView churchInfoServices) {
    this.rootView = rootView;
    this.churchInfoCampus = churchInfoCampus;
    this.churchInfoServices = churchInfoServices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserDetailsChurchInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserDetailsChurchInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root afterwards if asked, so root is always this
    // layout's own root, never the parent.
    View root = inflater.inflate(R.layout.fragment_user_details_church_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When called from the user-details binding, rootView is the church_info_card view. A missing ID
   * here therefore aborts that outer bind too, and the message names the inner ID.
   */
  @NonNull
  public static FragmentUserDetailsChurchInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.church_info_campus;
      TextView churchInfoCampus = ViewBindings.findChildViewById(rootView, id);
      if (churchInfoCampus == null) {
        break missingId;
      }

      id = R.id.church_info_services;
      TextView churchInfoServices = ViewBindings.findChildViewById(rootView, id);
      if (churchInfoServices == null) {
        break missingId;
      }

      // The root must be a LinearLayout. For example, a church_info_card declared as a FrameLayout
      // would pass both lookups and then throw ClassCastException here.
      return new FragmentUserDetailsChurchInfoBinding((LinearLayout) rootView, churchInfoCampus,
          churchInfoServices);
    }
    // id holds whichever lookup broke out, so the message names the first of the two IDs that is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
