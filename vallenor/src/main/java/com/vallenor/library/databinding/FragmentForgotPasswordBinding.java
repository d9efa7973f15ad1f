/*
 * Binds the fragment_forgot_password tree, giving typed access to the email input layout and its
 * edit text, a logo, a reset button, a title, a toolbar and an included wait-spinner layout. The
 * spinner is exposed as its own nested binding object. inflate builds the tree and passes it to
 * bind, which checks the seven children in order and throws on the first absent ID. The
 * constructor is private, so a fully resolved set of views is the only way to get an instance.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.R;

/**
 * Binds fragment_forgot_password, a FrameLayout root.
 */
public final class FragmentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputLayout email;

  /**
   * email and emailText are separate lookups. The text field is reached directly by its own ID,
   * not through the email layout object.
   */
  @NonNull
  public final TextInputEditText emailText;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final Button resetPassword;

  @NonNull
  public final TextView title;

  /**
   * Typed as the AppCompat Toolbar, so the view at this ID must be that class or a subclass for
   * the lookup's cast to pass.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Holds the nested binding for the included spinner layout; callers reach its views through this
   * object.
   */
  @NonNull
  public final IncludeWaitSpinnerWithLogoBinding waitSpinnerLayout;

  private FragmentForgotPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputLayout email, @NonNull TextInputEditText emailText, @NonNull ImageView logo,
      @NonNull Button resetPassword, @NonNull TextView title, @NonNull Toolbar toolbar,
      @NonNull IncludeWaitSpinnerWithLogoBinding waitSpinnerLayout) {
    this.rootView = rootView;
    this.email = email;
    this.emailText = emailText;
    this.logo = logo;
    this.resetPassword = resetPassword;
    this.title = title;
    this.toolbar = toolbar;
    this.waitSpinnerLayout = waitSpinnerLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ XML attributes produce no layout parameters until the
    // caller adds the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the addView branch alone decides that and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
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

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.reset_password;
      Button resetPassword = ViewBindings.findChildViewById(rootView, id);
      if (resetPassword == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.wait_spinner_layout;
      // The included root is fetched as a plain View because only the nested binding's bind uses
      // it.
      View waitSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerLayout == null) {
        break missingId;
      }
      // This nested bind is the last step before construction, so any exception it raises occurs
      // only after the other six children have been found.
      IncludeWaitSpinnerWithLogoBinding binding_waitSpinnerLayout = IncludeWaitSpinnerWithLogoBinding.bind(waitSpinnerLayout);

      // The root is cast to FrameLayout here, and the nested binding, not the raw view, is stored.
      return new FragmentForgotPasswordBinding((FrameLayout) rootView, email, emailText, logo,
          resetPassword, title, toolbar, binding_waitSpinnerLayout);
    }
    // Example: if title is the first absent child, id equals R.id.title and the message reports
    // that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
