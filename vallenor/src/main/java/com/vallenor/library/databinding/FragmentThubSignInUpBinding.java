/*
 * Gives typed access to the twelve required child views of the fragment_thub_sign_in_up layout:
 * text fields, several MaterialButtons, and message and title text. inflate builds the tree and
 * calls bind, which looks every child up by ID in a fixed order and stops at the first one absent.
 * Only when all twelve are found does the private constructor store them in final fields. The
 * binding holds references only and reads no view state.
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
 * Binds fragment_thub_sign_in_up, a LinearLayout root.
 */
public final class FragmentThubSignInUpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final TextInputLayout email;

  @NonNull
  public final TextInputEditText emailText;

  @NonNull
  public final MaterialButton forgotPassword;

  @NonNull
  public final TextInputLayout password;

  @NonNull
  public final TextInputEditText passwordText;

  @NonNull
  public final MaterialButton signInUpEmailedLink;

  @NonNull
  public final MaterialButton signInUpFacebook;

  @NonNull
  public final MaterialButton signInUpGoogle;

  @NonNull
  public final TextView signInUpMessage;

  @NonNull
  public final MaterialButton signInUpPhoneVerification;

  @NonNull
  public final TextView title;

  private FragmentThubSignInUpBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull TextInputLayout email,
      @NonNull TextInputEditText emailText, @NonNull MaterialButton forgotPassword,
      @NonNull TextInputLayout password, @NonNull TextInputEditText passwordText,
      @NonNull MaterialButton signInUpEmailedLink, @NonNull MaterialButton signInUpFacebook,
      @NonNull MaterialButton signInUpGoogle, @NonNull TextView signInUpMessage,
      @NonNull MaterialButton signInUpPhoneVerification, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.email = email;
    this.emailText = emailText;
    this.forgotPassword = forgotPassword;
    this.password = password;
    this.passwordText = passwordText;
    this.signInUpEmailedLink = signInUpEmailedLink;
    this.signInUpFacebook = signInUpFacebook;
    this.signInUpGoogle = signInUpGoogle;
    this.signInUpMessage = signInUpMessage;
    this.signInUpPhoneVerification = signInUpPhoneVerification;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching; the root is left detached for the caller to add.
   */
  @NonNull
  public static FragmentThubSignInUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubSignInUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the result is the layout's own root. The parent, if given,
    // only lets the inflater create layout params for that root.
    View root = inflater.inflate(R.layout.fragment_thub_sign_in_up, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubSignInUpBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // Twelve lookups run in order from action_button through title. The first null ends the block,
    // so later IDs are not looked up, and the error names only the earliest missing one, e.g.
    // password rather than title when both are absent.
    missingId: {
      id = R.id.action_button;
      // Each typed assignment casts the found view. A view with this ID but of another class
      // throws ClassCastException rather than taking the missing-view path.
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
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

      id = R.id.forgot_password;
      MaterialButton forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputLayout password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_text;
      TextInputEditText passwordText = ViewBindings.findChildViewById(rootView, id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.sign_in_up_emailed_link;
      MaterialButton signInUpEmailedLink = ViewBindings.findChildViewById(rootView, id);
      if (signInUpEmailedLink == null) {
        break missingId;
      }

      id = R.id.sign_in_up_facebook;
      MaterialButton signInUpFacebook = ViewBindings.findChildViewById(rootView, id);
      if (signInUpFacebook == null) {
        break missingId;
      }

      id = R.id.sign_in_up_google;
      MaterialButton signInUpGoogle = ViewBindings.findChildViewById(rootView, id);
      if (signInUpGoogle == null) {
        break missingId;
      }

      id = R.id.sign_in_up_message;
      TextView signInUpMessage = ViewBindings.findChildViewById(rootView, id);
      if (signInUpMessage == null) {
        break missingId;
      }

      id = R.id.sign_in_up_phone_verification;
      MaterialButton signInUpPhoneVerification = ViewBindings.findChildViewById(rootView, id);
      if (signInUpPhoneVerification == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Six arguments are MaterialButton, two are TextView, and two each are TextInputLayout and
      // TextInputEditText. The order must therefore follow the constructor exactly, since a swap
      // among same-typed arguments would compile and bind fields to the wrong views.
      return new FragmentThubSignInUpBinding((LinearLayout) rootView, actionButton, email,
          emailText, forgotPassword, password, passwordText, signInUpEmailedLink, signInUpFacebook,
          signInUpGoogle, signInUpMessage, signInUpPhoneVerification, title);
    }
    // id is the first missing ID; getResourceName gives its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
