/*
 * Gives typed access to the five required child views of the fragment_thub_signup_name layout: a
 * TextInputLayout and a TextInputEditText each for first and last name, plus a MaterialButton.
 * bind resolves them by ID in a fixed order and throws, naming the first that is missing; both
 * inflate overloads end there. Fields are final and set once.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.R;

/**
 * Binds fragment_thub_signup_name, a LinearLayout root.
 */
public final class FragmentThubSignupNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout firstname;

  @NonNull
  public final TextInputEditText firstnameText;

  @NonNull
  public final TextInputLayout lastname;

  @NonNull
  public final TextInputEditText lastnameText;

  @NonNull
  public final MaterialButton nextButton;

  /**
   * Private, so only bind, having checked all five views for null, can build an instance.
   */
  private FragmentThubSignupNameBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout firstname, @NonNull TextInputEditText firstnameText,
      @NonNull TextInputLayout lastname, @NonNull TextInputEditText lastnameText,
      @NonNull MaterialButton nextButton) {
    this.rootView = rootView;
    this.firstname = firstname;
    this.firstnameText = firstnameText;
    this.lastname = lastname;
    this.lastnameText = lastnameText;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThubSignupNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Unattached and without a parent; the caller adds getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubSignupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is this layout's root.
    View root = inflater.inflate(R.layout.fragment_thub_signup_name, parent, false);
    // A null parent with a true flag throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubSignupNameBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // Order is firstname, firstname_text, lastname, lastname_text, next_button; with lastname and
    // next_button both missing, the error names lastname.
    missingId: {
      id = R.id.firstname;
      TextInputLayout firstname = ViewBindings.findChildViewById(rootView, id);
      if (firstname == null) {
        break missingId;
      }

      id = R.id.firstname_text;
      TextInputEditText firstnameText = ViewBindings.findChildViewById(rootView, id);
      if (firstnameText == null) {
        break missingId;
      }

      id = R.id.lastname;
      TextInputLayout lastname = ViewBindings.findChildViewById(rootView, id);
      if (lastname == null) {
        break missingId;
      }

      id = R.id.lastname_text;
      TextInputEditText lastnameText = ViewBindings.findChildViewById(rootView, id);
      if (lastnameText == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // firstname and lastname share TextInputLayout, and firstnameText and lastnameText share
      // TextInputEditText, so a swap within either pair would compile and bind the wrong fields.
      return new FragmentThubSignupNameBinding((LinearLayout) rootView, firstname, firstnameText,
          lastname, lastnameText, nextButton);
    }
    // id holds the first missing ID, turned into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
