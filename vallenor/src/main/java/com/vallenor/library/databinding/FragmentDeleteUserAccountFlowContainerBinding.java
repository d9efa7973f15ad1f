/*
 * Binds the fragment_delete_user_account_flow_container layout, whose RelativeLayout root holds a
 * blur background image, a ConstraintLayout sheet with a grapple image, a FragmentContainerView,
 * and two included layouts. The two included layouts are found as plain views and then handed to
 * their own binding classes, so this binding nests those objects instead of exposing their
 * children directly. Inflating or binding an existing root both end in bind, which resolves the
 * six views in a fixed order and throws on the first one missing.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class FragmentDeleteUserAccountFlowContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView blurBackground;

  @NonNull
  public final ConstraintLayout bottomSheetDeleteAccount;

  @NonNull
  public final ImageView bottomSheetGrapple;

  /**
   * A nested binding built from the view with id completed_panel; its own fields reach the views
   * inside that included layout.
   */
  @NonNull
  public final FragmentDeleteUserAccountCompletedBinding completedPanel;

  /**
   * Exposed only as a container view; this binding does not look at what is placed inside it.
   */
  @NonNull
  public final FragmentContainerView deleteUserAccountFlowActionForm;

  /**
   * A nested binding built from the view with id waitSpinnerLayout, reached through its own
   * fields.
   */
  @NonNull
  public final IncludeWaitSpinnerWithLogoBinding waitSpinnerLayout;

  private FragmentDeleteUserAccountFlowContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView blurBackground, @NonNull ConstraintLayout bottomSheetDeleteAccount,
      @NonNull ImageView bottomSheetGrapple,
      @NonNull FragmentDeleteUserAccountCompletedBinding completedPanel,
      @NonNull FragmentContainerView deleteUserAccountFlowActionForm,
      @NonNull IncludeWaitSpinnerWithLogoBinding waitSpinnerLayout) {
    this.rootView = rootView;
    this.blurBackground = blurBackground;
    this.bottomSheetDeleteAccount = bottomSheetDeleteAccount;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.completedPanel = completedPanel;
    this.deleteUserAccountFlowActionForm = deleteUserAccountFlowActionForm;
    this.waitSpinnerLayout = waitSpinnerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteUserAccountFlowContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteUserAccountFlowContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so layout params come from parent while adding is left to the check
    // below; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_delete_user_account_flow_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteUserAccountFlowContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.blur_background;
      ImageView blurBackground = ViewBindings.findChildViewById(rootView, id);
      if (blurBackground == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_delete_account;
      ConstraintLayout bottomSheetDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDeleteAccount == null) {
        break missingId;
      }

      id = R.id.bottomSheetGrapple;
      ImageView bottomSheetGrapple = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGrapple == null) {
        break missingId;
      }

      id = R.id.completed_panel;
      // Fetched as a plain View because its type is checked by the nested binding rather than
      // here.
      View completedPanel = ViewBindings.findChildViewById(rootView, id);
      if (completedPanel == null) {
        break missingId;
      }
      // Binding the included layout happens before the remaining lookups, so whatever that class's
      // bind requires is checked before delete_user_account_flow_action_form is even looked up.
      FragmentDeleteUserAccountCompletedBinding binding_completedPanel = FragmentDeleteUserAccountCompletedBinding.bind(completedPanel);

      id = R.id.delete_user_account_flow_action_form;
      FragmentContainerView deleteUserAccountFlowActionForm = ViewBindings.findChildViewById(rootView, id);
      if (deleteUserAccountFlowActionForm == null) {
        break missingId;
      }

      id = R.id.waitSpinnerLayout;
      View waitSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerLayout == null) {
        break missingId;
      }
      // Same pattern as completed_panel: the found view becomes the root passed to the included
      // layout's own bind.
      IncludeWaitSpinnerWithLogoBinding binding_waitSpinnerLayout = IncludeWaitSpinnerWithLogoBinding.bind(waitSpinnerLayout);

      // Stores the nested binding objects, not the raw views found for them, in completedPanel and
      // waitSpinnerLayout.
      return new FragmentDeleteUserAccountFlowContainerBinding((RelativeLayout) rootView,
          blurBackground, bottomSheetDeleteAccount, bottomSheetGrapple, binding_completedPanel,
          deleteUserAccountFlowActionForm, binding_waitSpinnerLayout);
    }
    // Converts the last id tried into its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
