/*
 * Maps the fragment_user_details layout to typed fields, so callers reach each child view without
 * doing their own lookups. Callers either inflate the layout through one of the inflate overloads,
 * which pass the new root to bind, or they hand an already inflated root straight to bind. bind
 * looks up twenty required IDs in a fixed order and hands three of them to the nested church-info,
 * core-info and personal-info bindings. It builds the instance only after every lookup succeeds,
 * and otherwise throws with the first missing ID. All fields are final, so the references never
 * change for the life of an instance.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vallenor.library.R;

/**
 * Binds fragment_user_details, a LinearLayout root.
 */
public final class FragmentUserDetailsBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it typed as LinearLayout; bind
   * supplies it by casting the view it was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout authenticationContent;

  /**
   * Holds the nested binding rather than the view itself: churchInfoCard.getRoot() is the
   * church_info_card view, and the card's campus and services TextViews are that binding's fields.
   */
  @NonNull
  public final FragmentUserDetailsChurchInfoBinding churchInfoCard;

  @NonNull
  public final MaterialButton churchInfoEditButton;

  @NonNull
  public final TextView churchInfoLabel;

  @NonNull
  public final TextView churchName;

  @NonNull
  public final NestedScrollView contentScroll;

  /**
   * Like churchInfoCard, a nested binding whose getRoot() is the core_info view, with its email
   * and phone TextViews as fields; personalInfo below works the same way for personal_info.
   */
  @NonNull
  public final FragmentUserDetailsCoreInfoBinding coreInfo;

  @NonNull
  public final MaterialButton coreInfoEditButton;

  @NonNull
  public final TextView coreInfoLabel;

  @NonNull
  public final MaterialButton deleteUserAccountButton;

  @NonNull
  public final EditText lastnameEdit;

  @NonNull
  public final FragmentUserDetailsPersonalInfoBinding personalInfo;

  @NonNull
  public final MaterialButton personalInfoEditButton;

  @NonNull
  public final TextView personalInfoLabel;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final FloatingActionButton profileImageControl;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText userFirstnameEdit;

  @NonNull
  public final TextView userName;

  /**
   * Typed as a LinearLayout container, not as a text field; the two EditTexts are
   * userFirstnameEdit and lastnameEdit, each looked up on its own from the same root.
   */
  @NonNull
  public final LinearLayout userNameEdit;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found; the constructor itself only stores references.
   */
  private FragmentUserDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout authenticationContent,
      @NonNull FragmentUserDetailsChurchInfoBinding churchInfoCard,
      @NonNull MaterialButton churchInfoEditButton, @NonNull TextView churchInfoLabel,
      @NonNull TextView churchName, @NonNull NestedScrollView contentScroll,
      @NonNull FragmentUserDetailsCoreInfoBinding coreInfo,
      @NonNull MaterialButton coreInfoEditButton, @NonNull TextView coreInfoLabel,
      @NonNull MaterialButton deleteUserAccountButton, @NonNull EditText lastnameEdit,
      @NonNull FragmentUserDetailsPersonalInfoBinding personalInfo,
      @NonNull MaterialButton personalInfoEditButton, @NonNull TextView personalInfoLabel,
      @NonNull ImageView profileImage, @NonNull FloatingActionButton profileImageControl,
      @NonNull Toolbar toolbar, @NonNull EditText userFirstnameEdit, @NonNull TextView userName,
      @NonNull LinearLayout userNameEdit) {
    this.rootView = rootView;
    this.authenticationContent = authenticationContent;
    this.churchInfoCard = churchInfoCard;
    this.churchInfoEditButton = churchInfoEditButton;
    this.churchInfoLabel = churchInfoLabel;
    this.churchName = churchName;
    this.contentScroll = contentScroll;
    this.coreInfo = coreInfo;
    this.coreInfoEditButton = coreInfoEditButton;
    this.coreInfoLabel = coreInfoLabel;
    this.deleteUserAccountButton = deleteUserAccountButton;
    this.lastnameEdit = lastnameEdit;
    this.personalInfo = personalInfo;
    this.personalInfoEditButton = personalInfoEditButton;
    this.personalInfoLabel = personalInfoLabel;
    this.profileImage = profileImage;
    this.profileImageControl = profileImageControl;
    this.toolbar = toolbar;
    this.userFirstnameEdit = userFirstnameEdit;
    this.userName = userName;
    this.userNameEdit = userNameEdit;
  }

  /**
   * Returns the exact view bind received; after inflate, that is the layout's own root, and it is
   * attached to a parent only if attachToParent was true.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the caller must add getRoot() to a view
   * hierarchy itself.
   */
  @NonNull
  public static FragmentUserDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true with a null parent fails with a NullPointerException at
   * addView. A non-null parent still supplies layout parameters during inflation, even when
   * nothing is attached.
   */
  @NonNull
  public static FragmentUserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than the
    // parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_user_details, parent, false);
    if (attachToParent) {
      // The root is attached before bind runs, so if bind then throws, the root stays in the
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first failure, so only the earliest missing child in this order is
   * reported. For example, with both content_scroll and toolbar absent, the message names
   * content_scroll.
   */
  @NonNull
  public static FragmentUserDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.authentication_content;
      // The result is inferred as FrameLayout, so a child of another class under this ID throws
      // ClassCastException here instead of being reported as missing; only an absent ID yields
      // null.
      FrameLayout authenticationContent = ViewBindings.findChildViewById(rootView, id);
      if (authenticationContent == null) {
        break missingId;
      }

      id = R.id.church_info_card;
      View churchInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (churchInfoCard == null) {
        break missingId;
      }
      // The nested layout is bound as soon as its root is found, before the later outer IDs are
      // checked. A missing church_info_campus or church_info_services throws from the nested bind
      // with that ID, and nothing after it in this method is looked up.
      FragmentUserDetailsChurchInfoBinding binding_churchInfoCard = FragmentUserDetailsChurchInfoBinding.bind(churchInfoCard);

      id = R.id.church_info_edit_button;
      MaterialButton churchInfoEditButton = ViewBindings.findChildViewById(rootView, id);
      if (churchInfoEditButton == null) {
        break missingId;
      }

      id = R.id.church_info_label;
      TextView churchInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (churchInfoLabel == null) {
        break missingId;
      }

      id = R.id.church_name;
      TextView churchName = ViewBindings.findChildViewById(rootView, id);
      if (churchName == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.core_info;
      View coreInfo = ViewBindings.findChildViewById(rootView, id);
      if (coreInfo == null) {
        break missingId;
      }
      // As with the church card, a missing core_info_email or core_info_phone throws from here
      // first.
      FragmentUserDetailsCoreInfoBinding binding_coreInfo = FragmentUserDetailsCoreInfoBinding.bind(coreInfo);

      id = R.id.core_info_edit_button;
      MaterialButton coreInfoEditButton = ViewBindings.findChildViewById(rootView, id);
      if (coreInfoEditButton == null) {
        break missingId;
      }

      id = R.id.core_info_label;
      TextView coreInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (coreInfoLabel == null) {
        break missingId;
      }

      id = R.id.delete_user_account_button;
      MaterialButton deleteUserAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteUserAccountButton == null) {
        break missingId;
      }

      id = R.id.lastname_edit;
      EditText lastnameEdit = ViewBindings.findChildViewById(rootView, id);
      if (lastnameEdit == null) {
        break missingId;
      }

      id = R.id.personal_info;
      View personalInfo = ViewBindings.findChildViewById(rootView, id);
      if (personalInfo == null) {
        break missingId;
      }
      // Requires a personal_info_fields LinearLayout inside personal_info; if it is absent, the
      // nested bind throws.
      FragmentUserDetailsPersonalInfoBinding binding_personalInfo = FragmentUserDetailsPersonalInfoBinding.bind(personalInfo);

      id = R.id.personal_info_edit_button;
      MaterialButton personalInfoEditButton = ViewBindings.findChildViewById(rootView, id);
      if (personalInfoEditButton == null) {
        break missingId;
      }

      id = R.id.personal_info_label;
      TextView personalInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (personalInfoLabel == null) {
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
      // The type here is the AndroidX appcompat Toolbar; a platform android.widget.Toolbar under
      // this ID would fail the cast rather than count as missing.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_firstname_edit;
      EditText userFirstnameEdit = ViewBindings.findChildViewById(rootView, id);
      if (userFirstnameEdit == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_name_edit;
      LinearLayout userNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (userNameEdit == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The root must be a LinearLayout, otherwise
      // this cast throws ClassCastException even though every child was found.
      return new FragmentUserDetailsBinding((LinearLayout) rootView, authenticationContent,
          binding_churchInfoCard, churchInfoEditButton, churchInfoLabel, churchName, contentScroll,
          binding_coreInfo, coreInfoEditButton, coreInfoLabel, deleteUserAccountButton,
          lastnameEdit, binding_personalInfo, personalInfoEditButton, personalInfoLabel,
          profileImage, profileImageControl, toolbar, userFirstnameEdit, userName, userNameEdit);
    }
    // Reached only through a break, with id still holding the failed lookup. getResourceName
    // returns the full package:type/entry name, so the message ends in something like
    // <package>:id/content_scroll.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
