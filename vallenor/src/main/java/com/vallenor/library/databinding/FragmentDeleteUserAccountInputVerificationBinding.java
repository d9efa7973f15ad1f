/*
 * Gives typed, non-null access to the fragment_delete_user_account_input_verification layout:
 * title, detail and input label texts, a code field and a password field each as a TextInputLayout
 * with its TextInputEditText, the frame panels and linear layouts that group them, and action,
 * back and resend-code buttons. Inflating or binding an existing root both end in bind, which
 * resolves fifteen views by id in a fixed order and throws on the first one missing. All fields
 * are final references set once by the private constructor, and the object shares no other state.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every listed view must be present in the bound tree, including both the code and the password
 * inputs and both of their panels, or bind throws.
 */
public final class FragmentDeleteUserAccountInputVerificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final LinearLayout buttonPanel;

  /**
   * Outer text-input wrapper; the editable text itself is held separately in codeText.
   */
  @NonNull
  public final TextInputLayout code;

  @NonNull
  public final TextInputEditText codeText;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final LinearLayout inputPanels;

  /**
   * A ConstraintLayout found below the root, separate from the root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout inputVerificationPanel;

  /**
   * Outer text-input wrapper; the editable text is held in passwordText.
   */
  @NonNull
  public final TextInputLayout password;

  @NonNull
  public final FrameLayout passwordPanel;

  @NonNull
  public final TextInputEditText passwordText;

  @NonNull
  public final FrameLayout phonePanel;

  @NonNull
  public final MaterialButton resendCode;

  @NonNull
  public final TextView title;

  private FragmentDeleteUserAccountInputVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull MaterialButton backButton,
      @NonNull LinearLayout buttonPanel, @NonNull TextInputLayout code,
      @NonNull TextInputEditText codeText, @NonNull TextView detail, @NonNull TextView inputLabel,
      @NonNull LinearLayout inputPanels, @NonNull ConstraintLayout inputVerificationPanel,
      @NonNull TextInputLayout password, @NonNull FrameLayout passwordPanel,
      @NonNull TextInputEditText passwordText, @NonNull FrameLayout phonePanel,
      @NonNull MaterialButton resendCode, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.backButton = backButton;
    this.buttonPanel = buttonPanel;
    this.code = code;
    this.codeText = codeText;
    this.detail = detail;
    this.inputLabel = inputLabel;
    this.inputPanels = inputPanels;
    this.inputVerificationPanel = inputVerificationPanel;
    this.password = password;
    this.passwordPanel = passwordPanel;
    this.passwordText = passwordText;
    this.phonePanel = phonePanel;
    this.resendCode = resendCode;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteUserAccountInputVerificationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteUserAccountInputVerificationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root still gets layout params from parent; when attachToParent
    // is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_delete_user_account_input_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads funnel into bind, so they share its lookups and failure behaviour.
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteUserAccountInputVerificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.back_button;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_panel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.code;
      // The text-input wrapper and its edit text are looked up independently by their own ids, so
      // one can be found while the other is missing.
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

      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      id = R.id.input_panels;
      LinearLayout inputPanels = ViewBindings.findChildViewById(rootView, id);
      if (inputPanels == null) {
        break missingId;
      }

      id = R.id.input_verification_panel;
      // Searched for among the root's children, so a view whose id is input_verification_panel on
      // the root itself would not be matched here.
      ConstraintLayout inputVerificationPanel = ViewBindings.findChildViewById(rootView, id);
      if (inputVerificationPanel == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputLayout password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_panel;
      FrameLayout passwordPanel = ViewBindings.findChildViewById(rootView, id);
      if (passwordPanel == null) {
        break missingId;
      }

      id = R.id.password_text;
      TextInputEditText passwordText = ViewBindings.findChildViewById(rootView, id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.phone_panel;
      FrameLayout phonePanel = ViewBindings.findChildViewById(rootView, id);
      if (phonePanel == null) {
        break missingId;
      }

      id = R.id.resend_code;
      MaterialButton resendCode = ViewBindings.findChildViewById(rootView, id);
      if (resendCode == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new FragmentDeleteUserAccountInputVerificationBinding((ConstraintLayout) rootView,
          actionButton, backButton, buttonPanel, code, codeText, detail, inputLabel, inputPanels,
          inputVerificationPanel, password, passwordPanel, passwordText, phonePanel, resendCode,
          title);
    }
    // getResourceName gives a package:id/entry name, for example one ending in id/resend_code when
    // that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
