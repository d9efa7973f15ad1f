/*
 * Gives typed access to the views of the fragment_thub_signup_upload_profile_pic layout, whose
 * root is a FrameLayout. It covers seven direct children plus an included layout exposed as its
 * own nested binding. inflate builds the tree and calls bind, which resolves the seven children by
 * ID, then finds the include's root and passes it to IncludeWaitSpinnerWithLogoBinding.bind. Only
 * when every step succeeds does the private constructor store the results in final fields.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vallenor.library.R;

/**
 * Binds fragment_thub_signup_upload_profile_pic, a FrameLayout root.
 */
public final class FragmentThubSignupUploadProfilePicBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton doLater;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final FloatingActionButton profileImageControl;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialButton uploadPhoto;

  @NonNull
  public final TextView userName;

  /**
   * A nested binding rather than a View; the included layout's children are reached through this
   * object.
   */
  @NonNull
  public final IncludeWaitSpinnerWithLogoBinding waitSpinnerLayout;

  private FragmentThubSignupUploadProfilePicBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton doLater, @NonNull ImageView logo, @NonNull ImageView profileImage,
      @NonNull FloatingActionButton profileImageControl, @NonNull Toolbar toolbar,
      @NonNull MaterialButton uploadPhoto, @NonNull TextView userName,
      @NonNull IncludeWaitSpinnerWithLogoBinding waitSpinnerLayout) {
    this.rootView = rootView;
    this.doLater = doLater;
    this.logo = logo;
    this.profileImage = profileImage;
    this.profileImageControl = profileImageControl;
    this.toolbar = toolbar;
    this.uploadPhoto = uploadPhoto;
    this.userName = userName;
    this.waitSpinnerLayout = waitSpinnerLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThubSignupUploadProfilePicBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller must place the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubSignupUploadProfilePicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is this layout's root, which bind casts to FrameLayout.
    View root = inflater.inflate(R.layout.fragment_thub_signup_upload_profile_pic, parent, false);
    // A null parent with a true flag throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubSignupUploadProfilePicBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.do_later;
      MaterialButton doLater = ViewBindings.findChildViewById(rootView, id);
      if (doLater == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profile_image_control;
      FloatingActionButton profileImageControl = ViewBindings.findChildViewById(rootView, id);
      if (profileImageControl == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Must be the androidx.appcompat Toolbar imported above; an android.widget.Toolbar with this
      // ID would throw ClassCastException at this assignment.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.upload_photo;
      MaterialButton uploadPhoto = ViewBindings.findChildViewById(rootView, id);
      if (uploadPhoto == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.wait_spinner_layout;
      // Found as a plain View because its children are bound by the nested binding. This lookup
      // runs only after all seven direct children were found.
      View waitSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerLayout == null) {
        break missingId;
      }
      // The nested binding is built before the constructor runs, so the constructor receives a
      // ready IncludeWaitSpinnerWithLogoBinding rather than the View found above.
      IncludeWaitSpinnerWithLogoBinding binding_waitSpinnerLayout = IncludeWaitSpinnerWithLogoBinding.bind(waitSpinnerLayout);

      // The cast requires a FrameLayout root. doLater and uploadPhoto share a type, as do logo and
      // profileImage, so swapping either pair would compile and bind the wrong view.
      return new FragmentThubSignupUploadProfilePicBinding((FrameLayout) rootView, doLater, logo,
          profileImage, profileImageControl, toolbar, uploadPhoto, userName,
          binding_waitSpinnerLayout);
    }
    // id names the first missing direct child or the include root, never a view inside the
    // include, since only IDs from this block are assigned to it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
