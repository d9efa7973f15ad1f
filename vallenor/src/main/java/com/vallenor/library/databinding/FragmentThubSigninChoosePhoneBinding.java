/*
 * Gives typed access to the five required child views of the fragment_thub_signin_choose_phone
 * layout: two MaterialButtons, two RadioButtons and their RadioGroup. Both inflate overloads end
 * in bind, which finds each child by ID in a fixed order and builds the binding only when none is
 * missing. Each field is final and assigned once in the private constructor.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds fragment_thub_signin_choose_phone, a LinearLayout root.
 */
public final class FragmentThubSigninChoosePhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backToEmailSignin;

  @NonNull
  public final RadioButton newPhoneNumberRadioButton;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final RadioButton oldPhoneNumberRadioButton;

  /**
   * Bound separately from the two radio buttons. The binding stores all three but does not link
   * them, so which button is checked must be read from the views themselves.
   */
  @NonNull
  public final RadioGroup phoneNumbersRadioGroup;

  private FragmentThubSigninChoosePhoneBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton backToEmailSignin, @NonNull RadioButton newPhoneNumberRadioButton,
      @NonNull MaterialButton nextButton, @NonNull RadioButton oldPhoneNumberRadioButton,
      @NonNull RadioGroup phoneNumbersRadioGroup) {
    this.rootView = rootView;
    this.backToEmailSignin = backToEmailSignin;
    this.newPhoneNumberRadioButton = newPhoneNumberRadioButton;
    this.nextButton = nextButton;
    this.oldPhoneNumberRadioButton = oldPhoneNumberRadioButton;
    this.phoneNumbersRadioGroup = phoneNumbersRadioGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThubSigninChoosePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubSigninChoosePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as this layout's root; attachment, if asked for,
    // happens next.
    View root = inflater.inflate(R.layout.fragment_thub_signin_choose_phone, parent, false);
    // Needs a non-null parent when true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubSigninChoosePhoneBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // Lookups go back_to_email_signin, new_phone_number_radio_button, next_button,
    // old_phone_number_radio_button, phone_numbers_radio_group. If the group and the new-number
    // button are both missing, the error names new_phone_number_radio_button.
    missingId: {
      id = R.id.back_to_email_signin;
      MaterialButton backToEmailSignin = ViewBindings.findChildViewById(rootView, id);
      if (backToEmailSignin == null) {
        break missingId;
      }

      id = R.id.new_phone_number_radio_button;
      RadioButton newPhoneNumberRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (newPhoneNumberRadioButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.old_phone_number_radio_button;
      RadioButton oldPhoneNumberRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (oldPhoneNumberRadioButton == null) {
        break missingId;
      }

      id = R.id.phone_numbers_radio_group;
      RadioGroup phoneNumbersRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumbersRadioGroup == null) {
        break missingId;
      }

      // Both MaterialButtons and both RadioButtons share types, so swapping either pair here would
      // compile and bind the fields to the wrong views.
      return new FragmentThubSigninChoosePhoneBinding((LinearLayout) rootView, backToEmailSignin,
          newPhoneNumberRadioButton, nextButton, oldPhoneNumberRadioButton, phoneNumbersRadioGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
