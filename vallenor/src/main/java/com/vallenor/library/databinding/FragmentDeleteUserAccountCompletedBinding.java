/*
 * Wraps the account-deletion completed layout: two Buttons, two TextViews and a ConstraintLayout
 * panel under a RelativeLayout root. inflate builds the view tree, optionally attaches it, and
 * passes it to bind, which resolves all five views in order and returns a binding only when every
 * one is found, otherwise throwing with the first missing view's name.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class FragmentDeleteUserAccountCompletedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView detail;

  @NonNull
  public final Button homeButton;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final TextView title;

  private FragmentDeleteUserAccountCompletedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button closeButton, @NonNull TextView detail, @NonNull Button homeButton,
      @NonNull ConstraintLayout panel, @NonNull TextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.detail = detail;
    this.homeButton = homeButton;
    this.panel = panel;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteUserAccountCompletedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so root layout attributes that depend on a parent are not applied
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteUserAccountCompletedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does it afterwards, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_delete_user_account_completed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteUserAccountCompletedBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // If close_button and detail exist but home_button does not, the break fires at home_button,
    // id holds R.id.home_button, and panel and title are never looked up.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.home_button;
      Button homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.panel;
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All five views were found; the root is cast to RelativeLayout, which throws
      // ClassCastException for any other root type.
      return new FragmentDeleteUserAccountCompletedBinding((RelativeLayout) rootView, closeButton,
          detail, homeButton, panel, title);
    }
    // The id left by the break is resolved to a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
