/*
 * Gives typed, direct access to the six required child views of the
 * fragment_thub_email_verification layout. Either inflate overload builds the view tree and hands
 * its root to bind. bind looks each child up by ID in a fixed order and passes the results to the
 * private constructor, and it can also be used on a tree inflated elsewhere. The public fields are
 * final and set once, so they keep pointing at the views found at bind time even if the tree later
 * changes.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.R;

/**
 * Binds fragment_thub_email_verification, a LinearLayout root.
 */
public final class FragmentThubEmailVerificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backToPhoneSignin;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextInputLayout email;

  @NonNull
  public final TextInputEditText emailText;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final TextView title;

  private FragmentThubEmailVerificationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton backToPhoneSignin, @NonNull TextView detail,
      @NonNull TextInputLayout email, @NonNull TextInputEditText emailText,
      @NonNull MaterialButton nextButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.backToPhoneSignin = backToPhoneSignin;
    this.detail = detail;
    this.email = email;
    this.emailText = emailText;
    this.nextButton = nextButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThubEmailVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubEmailVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflation and is done by hand below, so inflate returns the
    // layout's own root rather than the parent, which is what bind needs. The parent is still
    // passed so the inflater can build layout params for that root.
    View root = inflater.inflate(R.layout.fragment_thub_email_verification, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubEmailVerificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.back_to_phone_signin;
      MaterialButton backToPhoneSignin = ViewBindings.findChildViewById(rootView, id);
      if (backToPhoneSignin == null) {
        break missingId;
      }

      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputLayout email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_text;
      TextInputEditText emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException, and only after every child was found.
      return new FragmentThubEmailVerificationBinding((LinearLayout) rootView, backToPhoneSignin,
          detail, email, emailText, nextButton, title);
    }
    // id still holds the last ID tried, which is the missing one. getResourceName returns it in
    // package:type/entry form, so with detail absent the message ends in id/detail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
