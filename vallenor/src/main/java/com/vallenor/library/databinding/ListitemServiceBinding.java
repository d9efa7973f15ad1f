/*
 * Binds the LinearLayout root of listitem_service to its serviceDay, serviceStart and serviceTitle
 * TextViews. Instances come only from bind, which is reached directly or through inflate. bind
 * returns an instance only when all three children are present.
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
 * Binds listitem_service, a LinearLayout root.
 */
public final class ListitemServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null on every instance, as are serviceStart and serviceTitle, since bind checks each one
   * before the private constructor runs.
   */
  @NonNull
  public final TextView serviceDay;

  @NonNull
  public final TextView serviceStart;

  @NonNull
  public final TextView serviceTitle;

  private ListitemServiceBinding(@NonNull LinearLayout rootView, @NonNull TextView serviceDay,
      @NonNull TextView serviceStart, @NonNull TextView serviceTitle) {
    this.rootView = rootView;
    this.serviceDay = serviceDay;
    this.serviceStart = serviceStart;
    this.serviceTitle = serviceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so a non-null parent can supply layout params. Attaching is done below
    // and requires that parent.
    View root = inflater.inflate(R.layout.listitem_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemServiceBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // Lookups run in the order service_day, service_start, service_title. With only service_title
    // missing, id holds that ID when the block is left.
    missingId: {
      id = R.id.service_day;
      TextView serviceDay = ViewBindings.findChildViewById(rootView, id);
      if (serviceDay == null) {
        break missingId;
      }

      id = R.id.service_start;
      TextView serviceStart = ViewBindings.findChildViewById(rootView, id);
      if (serviceStart == null) {
        break missingId;
      }

      id = R.id.service_title;
      TextView serviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (serviceTitle == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; otherwise the cast throws.
      return new ListitemServiceBinding((LinearLayout) rootView, serviceDay, serviceStart,
          serviceTitle);
    }
    // The missing ID becomes a full resource name so the exception identifies the absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
