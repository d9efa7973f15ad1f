/*
 * Binds the fragment_delete_user_account_verification_methods tree, whose only typed children are
 * three buttons: email, password and SMS verification. The inflate overloads create the tree and
 * call bind, and bind looks the buttons up in that order. It throws on the first one missing and
 * builds the object only when all three are present.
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

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds fragment_delete_user_account_verification_methods, a LinearLayout root.
 */
public final class FragmentDeleteUserAccountVerificationMethodsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton verifyEmailButton;

  @NonNull
  public final MaterialButton verifyPasswordButton;

  @NonNull
  public final MaterialButton verifySmsButton;

  /**
   * Reachable only from bind, so every instance holds three non-null buttons.
   */
  private FragmentDeleteUserAccountVerificationMethodsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton verifyEmailButton, @NonNull MaterialButton verifyPasswordButton,
      @NonNull MaterialButton verifySmsButton) {
    this.rootView = rootView;
    this.verifyEmailButton = verifyEmailButton;
    this.verifyPasswordButton = verifyPasswordButton;
    this.verifySmsButton = verifySmsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteUserAccountVerificationMethodsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container layout parameters are applied to the root. The caller must
    // add getRoot to a view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteUserAccountVerificationMethodsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching; addView does the attaching afterwards when
    // requested. Passing true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_delete_user_account_verification_methods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteUserAccountVerificationMethodsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.verify_email_button;
      MaterialButton verifyEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyEmailButton == null) {
        break missingId;
      }

      id = R.id.verify_password_button;
      MaterialButton verifyPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (verifyPasswordButton == null) {
        break missingId;
      }

      id = R.id.verify_sms_button;
      MaterialButton verifySmsButton = ViewBindings.findChildViewById(rootView, id);
      if (verifySmsButton == null) {
        break missingId;
      }

      // Cast to LinearLayout only after all three buttons are found; a different root class throws
      // a ClassCastException here.
      return new FragmentDeleteUserAccountVerificationMethodsBinding((LinearLayout) rootView,
          verifyEmailButton, verifyPasswordButton, verifySmsButton);
    }
    // Example: if the email and password buttons exist but the SMS button does not, the message
    // names the verify_sms_button resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
