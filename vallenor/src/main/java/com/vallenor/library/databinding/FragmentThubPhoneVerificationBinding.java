/*
 * Gives typed access to the six required child views of the fragment_thub_phone_verification
 * layout, including a Spinner alongside Material buttons and text fields. Both inflate overloads
 * end in bind, which resolves the children by ID in a fixed order. Only a complete set reaches the
 * private constructor, so no field is ever null. The binding keeps no other state.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
 * Binds fragment_thub_phone_verification, a LinearLayout root.
 */
public final class FragmentThubPhoneVerificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backToEmailSignin;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final TextInputLayout phone;

  @NonNull
  public final Spinner phoneCountryCodeSpinner;

  @NonNull
  public final TextInputEditText phoneText;

  @NonNull
  public final TextView title;

  private FragmentThubPhoneVerificationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton backToEmailSignin, @NonNull MaterialButton nextButton,
      @NonNull TextInputLayout phone, @NonNull Spinner phoneCountryCodeSpinner,
      @NonNull TextInputEditText phoneText, @NonNull TextView title) {
    this.rootView = rootView;
    this.backToEmailSignin = backToEmailSignin;
    this.nextButton = nextButton;
    this.phone = phone;
    this.phoneCountryCodeSpinner = phoneCountryCodeSpinner;
    this.phoneText = phoneText;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so nothing is attached and the caller adds getRoot() wherever
   * it needs.
   */
  @NonNull
  public static FragmentThubPhoneVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubPhoneVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is always this layout's root and bind can
    // search under it.
    View root = inflater.inflate(R.layout.fragment_thub_phone_verification, parent, false);
    // A true flag with a null parent throws NullPointerException here, before any binding exists.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubPhoneVerificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.back_to_email_signin;
      MaterialButton backToEmailSignin = ViewBindings.findChildViewById(rootView, id);
      if (backToEmailSignin == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.phone;
      TextInputLayout phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.phone_country_code_spinner;
      // The assignment casts the found view to Spinner. An element with this ID but of another
      // class throws ClassCastException instead of reaching the missing-view path.
      Spinner phoneCountryCodeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (phoneCountryCodeSpinner == null) {
        break missingId;
      }

      id = R.id.phone_text;
      TextInputEditText phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // backToEmailSignin and nextButton are both MaterialButton, so their positions must match
      // the constructor's; a swap would compile and wire each field to the wrong button.
      return new FragmentThubPhoneVerificationBinding((LinearLayout) rootView, backToEmailSignin,
          nextButton, phone, phoneCountryCodeSpinner, phoneText, title);
    }
    // Reached only via break, with id naming the first absent child; the NullPointerException
    // carries its resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
