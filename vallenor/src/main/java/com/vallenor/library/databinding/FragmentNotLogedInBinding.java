/*
 * Binds the fragment_not_loged_in layout, exposing two buttons, three text views and an image as
 * final fields. inflate produces the tree and calls bind, which resolves the six children in order
 * and constructs the binding only when all of them are present. A missing child ends binding with
 * a NullPointerException whose message names that child's resource.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_not_loged_in, a LinearLayout root.
 */
public final class FragmentNotLogedInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView noAccountMessege;

  @NonNull
  public final ImageView noGroupImage;

  @NonNull
  public final Button signupButton;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this constructor, and only after confirming that every argument is non-null.
   */
  private FragmentNotLogedInBinding(@NonNull LinearLayout rootView, @NonNull Button loginButton,
      @NonNull TextView message, @NonNull TextView noAccountMessege,
      @NonNull ImageView noGroupImage, @NonNull Button signupButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.message = message;
    this.noAccountMessege = noAccountMessege;
    this.noGroupImage = noGroupImage;
    this.signupButton = signupButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotLogedInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The overload without a parent passes null and false, which gives a detached root with no
   * parent layout parameters. With a parent, inflation still does not attach, and addView is used
   * only when attachToParent is true.
   */
  @NonNull
  public static FragmentNotLogedInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_not_loged_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotLogedInBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // When several lookups fail, only the first in this order is reported, so a layout missing
    // both message and title reports message.
    missingId: {
      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.no_account_messege;
      TextView noAccountMessege = ViewBindings.findChildViewById(rootView, id);
      if (noAccountMessege == null) {
        break missingId;
      }

      id = R.id.no_group_image;
      ImageView noGroupImage = ViewBindings.findChildViewById(rootView, id);
      if (noGroupImage == null) {
        break missingId;
      }

      id = R.id.signup_button;
      Button signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast to LinearLayout throws a ClassCastException for a root of another type, and it
      // runs only after all six lookups have succeeded.
      return new FragmentNotLogedInBinding((LinearLayout) rootView, loginButton, message,
          noAccountMessege, noGroupImage, signupButton, title);
    }
    // The int id is turned into a resource name for the message, for example one ending in
    // id/signup_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
