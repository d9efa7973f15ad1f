/*
 * Maps fragment_user_profile to typed fields: three MaterialButtons, a FrameLayout with six
 * TextViews, and a Toolbar. inflate creates the layout and passes its root to bind, or a caller
 * passes an existing root directly. bind checks eleven required IDs in a fixed order and builds
 * the instance only when all are present. Otherwise it throws with the first missing ID, for
 * example giving_history_button when every child is absent.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds fragment_user_profile, a LinearLayout root.
 */
public final class FragmentUserProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton givingHistoryButton;

  @NonNull
  public final MaterialButton helpSupportButton;

  @NonNull
  public final MaterialButton myDetailsButton;

  /**
   * Typed as a FrameLayout, not a button; its text is held by the separate quickGiveButton*
   * TextViews, each looked up from the root on its own.
   */
  @NonNull
  public final FrameLayout quickGiveButton;

  @NonNull
  public final TextView quickGiveButtonAmount;

  /**
   * Each centered TextView is looked up and required on its own, separately from
   * quickGiveButtonAmount and quickGiveButtonTitle, so the layout must declare both of each pair.
   */
  @NonNull
  public final TextView quickGiveButtonAmountCentered;

  @NonNull
  public final TextView quickGiveButtonFund;

  @NonNull
  public final TextView quickGiveButtonTitle;

  @NonNull
  public final TextView quickGiveButtonTitleCentered;

  @NonNull
  public final TextView quickGiveButtonVisa;

  /**
   * Uses the same R.id.toolbar ID as the user-details layout; each lookup searches only under its
   * own root.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; only bind calls it, after all eleven lookups have returned non-null.
   */
  private FragmentUserProfileBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton givingHistoryButton, @NonNull MaterialButton helpSupportButton,
      @NonNull MaterialButton myDetailsButton, @NonNull FrameLayout quickGiveButton,
      @NonNull TextView quickGiveButtonAmount, @NonNull TextView quickGiveButtonAmountCentered,
      @NonNull TextView quickGiveButtonFund, @NonNull TextView quickGiveButtonTitle,
      @NonNull TextView quickGiveButtonTitleCentered, @NonNull TextView quickGiveButtonVisa,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.givingHistoryButton = givingHistoryButton;
    this.helpSupportButton = helpSupportButton;
    this.myDetailsButton = myDetailsButton;
    this.quickGiveButton = quickGiveButton;
    this.quickGiveButtonAmount = quickGiveButtonAmount;
    this.quickGiveButtonAmountCentered = quickGiveButtonAmountCentered;
    this.quickGiveButtonFund = quickGiveButtonFund;
    this.quickGiveButtonTitle = quickGiveButtonTitle;
    this.quickGiveButtonTitleCentered = quickGiveButtonTitleCentered;
    this.quickGiveButtonVisa = quickGiveButtonVisa;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root parent-based layout parameters
    // without attaching it.
    View root = inflater.inflate(R.layout.fragment_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order the fields are declared, and each sets id first, so the thrown
   * message always names the failed one.
   */
  @NonNull
  public static FragmentUserProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.giving_history_button;
      MaterialButton givingHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (givingHistoryButton == null) {
        break missingId;
      }

      id = R.id.help_support_button;
      MaterialButton helpSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (helpSupportButton == null) {
        break missingId;
      }

      id = R.id.my_details_button;
      MaterialButton myDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (myDetailsButton == null) {
        break missingId;
      }

      id = R.id.quick_give_button;
      // The inferred FrameLayout type means a quick_give_button declared as another class throws
      // ClassCastException instead of being reported as missing.
      FrameLayout quickGiveButton = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButton == null) {
        break missingId;
      }

      id = R.id.quick_give_button_amount;
      TextView quickGiveButtonAmount = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonAmount == null) {
        break missingId;
      }

      id = R.id.quick_give_button_amount_centered;
      TextView quickGiveButtonAmountCentered = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonAmountCentered == null) {
        break missingId;
      }

      id = R.id.quick_give_button_fund;
      TextView quickGiveButtonFund = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonFund == null) {
        break missingId;
      }

      id = R.id.quick_give_button_title;
      TextView quickGiveButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonTitle == null) {
        break missingId;
      }

      id = R.id.quick_give_button_title_centered;
      TextView quickGiveButtonTitleCentered = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonTitleCentered == null) {
        break missingId;
      }

      id = R.id.quick_give_button_visa;
      TextView quickGiveButtonVisa = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonVisa == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The AndroidX appcompat Toolbar is expected; a platform Toolbar under this ID fails the
      // cast.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every child was found by this point; the root must still be a LinearLayout, otherwise this
      // cast throws.
      return new FragmentUserProfileBinding((LinearLayout) rootView, givingHistoryButton,
          helpSupportButton, myDetailsButton, quickGiveButton, quickGiveButtonAmount,
          quickGiveButtonAmountCentered, quickGiveButtonFund, quickGiveButtonTitle,
          quickGiveButtonTitleCentered, quickGiveButtonVisa, toolbar);
    }
    // getResourceName gives the package:type/entry name, so a missing toolbar reads as
    // <package>:id/toolbar in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
