/*
 * Binds the fragment_thub_email_code_authentication layout's code input layout, its edit text, a
 * detail text and two MaterialButtons into final fields on a LinearLayout root. inflate creates
 * the tree and calls bind, which looks up the five children in order and constructs the binding
 * only when all of them are found. Otherwise a NullPointerException names the first missing
 * child's resource.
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
 * Binds fragment_thub_email_code_authentication, a LinearLayout root.
 */
public final class FragmentThubEmailCodeAuthenticationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * code and codeText are separate lookups, so both the input layout and the edit text have their
   * own field.
   */
  @NonNull
  public final TextInputLayout code;

  @NonNull
  public final TextInputEditText codeText;

  @NonNull
  public final TextView detail;

  @NonNull
  public final MaterialButton resendCode;

  @NonNull
  public final MaterialButton verifyButton;

  private FragmentThubEmailCodeAuthenticationBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout code, @NonNull TextInputEditText codeText, @NonNull TextView detail,
      @NonNull MaterialButton resendCode, @NonNull MaterialButton verifyButton) {
    this.rootView = rootView;
    this.code = code;
    this.codeText = codeText;
    this.detail = detail;
    this.resendCode = resendCode;
    this.verifyButton = verifyButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThubEmailCodeAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root; addView does it only when attachToParent is true, which
   * requires a non-null parent.
   */
  @NonNull
  public static FragmentThubEmailCodeAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_thub_email_code_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubEmailCodeAuthenticationBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // If code_text and verify_button are both absent, the break happens at code_text because it is
    // checked earlier, and only code_text is reported.
    missingId: {
      id = R.id.code;
      TextInputLayout code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.code_text;
      TextInputEditText codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
        break missingId;
      }

      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.resend_code;
      MaterialButton resendCode = ViewBindings.findChildViewById(rootView, id);
      if (resendCode == null) {
        break missingId;
      }

      id = R.id.verify_button;
      MaterialButton verifyButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyButton == null) {
        break missingId;
      }

      // The cast to LinearLayout happens after every lookup succeeds, and a root of another type
      // throws a ClassCastException here.
      return new FragmentThubEmailCodeAuthenticationBinding((LinearLayout) rootView, code, codeText,
          detail, resendCode, verifyButton);
    }
    // The failed id becomes a package:id/entry name, for example one ending in id/resend_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
