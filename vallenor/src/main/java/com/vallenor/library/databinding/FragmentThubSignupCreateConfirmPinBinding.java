/*
 * Gives typed access to the three required child views of the
 * fragment_thub_signup_create_confirm_pin layout: two TextViews and a plain EditText. inflate
 * creates the tree and calls bind, which finds each child by ID and throws on the first missing
 * one. Otherwise the private constructor stores them in final fields.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_thub_signup_create_confirm_pin, a LinearLayout root.
 */
public final class FragmentThubSignupCreateConfirmPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detail;

  @NonNull
  public final EditText editTextEnterPin;

  @NonNull
  public final TextView title;

  private FragmentThubSignupCreateConfirmPinBinding(@NonNull LinearLayout rootView,
      @NonNull TextView detail, @NonNull EditText editTextEnterPin, @NonNull TextView title) {
    this.rootView = rootView;
    this.detail = detail;
    this.editTextEnterPin = editTextEnterPin;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThubSignupCreateConfirmPinBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached and with no parent, leaving the root for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubSignupCreateConfirmPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always gets the layout's root.
    View root = inflater.inflate(R.layout.fragment_thub_signup_create_confirm_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubSignupCreateConfirmPinBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.edit_text_enter_pin;
      // The typed assignment requires this ID to be an EditText or a subclass; otherwise
      // ClassCastException occurs here rather than the missing-view error.
      EditText editTextEnterPin = ViewBindings.findChildViewById(rootView, id);
      if (editTextEnterPin == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // detail and title are both TextView, so their positions must follow the constructor's; a
      // swap would compile silently.
      return new FragmentThubSignupCreateConfirmPinBinding((LinearLayout) rootView, detail,
          editTextEnterPin, title);
    }
    // Reached only through break; id names the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
