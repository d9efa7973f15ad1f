/*
 * Turns an inflated fragment_group_my_details_info view tree into one object whose final fields
 * point at its named children, so callers reach each view without their own lookups. Callers start
 * with either inflate overload, which inflates the layout and hands the root to bind, or they call
 * bind directly on a view inflated elsewhere. bind searches for twenty-four children by ID in a
 * fixed order and passes them, with the root, to the private constructor. The first ID it cannot
 * find ends the search with a NullPointerException naming that resource, so a binding object only
 * exists when every child was found.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.R;

/**
 * Binds fragment_group_my_details_info, a SwipeRefreshLayout root that is also the swipeRefresh field.
 */
public final class FragmentGroupMyDetailsInfoBinding implements ViewBinding {
  /**
   * Kept private so callers read the root through getRoot, whose return type is the layout's root
   * class.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView defaultLabel;

  @NonNull
  public final TextView description;

  @NonNull
  public final CardView descriptionCard;

  @NonNull
  public final MaterialButton editButton;

  @NonNull
  public final TextInputLayout editDescription;

  @NonNull
  public final TextInputLayout editMeetingInfoDay;

  @NonNull
  public final TextInputLayout editMeetingInfoFrequency;

  /**
   * Unlike the other edit fields, this one is a MaterialButton rather than a TextInputLayout, so
   * bind casts the found view to a button.
   */
  @NonNull
  public final MaterialButton editMeetingInfoTime;

  @NonNull
  public final TextInputLayout editName;

  @NonNull
  public final RecyclerView groupLeaders;

  @NonNull
  public final ImageView headerImageGradient;

  @NonNull
  public final ImageView headerImagePreview;

  @NonNull
  public final MaterialButton headerImageRemoveButton;

  @NonNull
  public final MaterialButton headerImageSelectButton;

  @NonNull
  public final CardView leadersCard;

  @NonNull
  public final MaterialButton leaveButton;

  @NonNull
  public final CardView meetingCard;

  @NonNull
  public final TextView meetingInfo;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView privateDescription;

  @NonNull
  public final SwitchCompat privateSwitch;

  @NonNull
  public final LinearLayout privateSwitchContainer;

  @NonNull
  public final TextView privateTitle;

  @NonNull
  public final MaterialButton saveButton;

  /**
   * Not searched by ID: bind casts the root itself to fill this field, so any change made through
   * it affects the view that getRoot returns.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Only bind calls this, and only after every argument was found, so each field is non-null from
   * construction on; all fields are final and never reassigned.
   */
  private FragmentGroupMyDetailsInfoBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView defaultLabel, @NonNull TextView description,
      @NonNull CardView descriptionCard, @NonNull MaterialButton editButton,
      @NonNull TextInputLayout editDescription, @NonNull TextInputLayout editMeetingInfoDay,
      @NonNull TextInputLayout editMeetingInfoFrequency,
      @NonNull MaterialButton editMeetingInfoTime, @NonNull TextInputLayout editName,
      @NonNull RecyclerView groupLeaders, @NonNull ImageView headerImageGradient,
      @NonNull ImageView headerImagePreview, @NonNull MaterialButton headerImageRemoveButton,
      @NonNull MaterialButton headerImageSelectButton, @NonNull CardView leadersCard,
      @NonNull MaterialButton leaveButton, @NonNull CardView meetingCard,
      @NonNull TextView meetingInfo, @NonNull TextView name, @NonNull TextView privateDescription,
      @NonNull SwitchCompat privateSwitch, @NonNull LinearLayout privateSwitchContainer,
      @NonNull TextView privateTitle, @NonNull MaterialButton saveButton,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.defaultLabel = defaultLabel;
    this.description = description;
    this.descriptionCard = descriptionCard;
    this.editButton = editButton;
    this.editDescription = editDescription;
    this.editMeetingInfoDay = editMeetingInfoDay;
    this.editMeetingInfoFrequency = editMeetingInfoFrequency;
    this.editMeetingInfoTime = editMeetingInfoTime;
    this.editName = editName;
    this.groupLeaders = groupLeaders;
    this.headerImageGradient = headerImageGradient;
    this.headerImagePreview = headerImagePreview;
    this.headerImageRemoveButton = headerImageRemoveButton;
    this.headerImageSelectButton = headerImageSelectButton;
    this.leadersCard = leadersCard;
    this.leaveButton = leaveButton;
    this.meetingCard = meetingCard;
    this.meetingInfo = meetingInfo;
    this.name = name;
    this.privateDescription = privateDescription;
    this.privateSwitch = privateSwitch;
    this.privateSwitchContainer = privateSwitchContainer;
    this.privateTitle = privateTitle;
    this.saveButton = saveButton;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupMyDetailsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere; the caller adds it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupMyDetailsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand below, so the view returned is the
    // layout's own root and not the parent. With attachToParent true the parent must not be null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_group_my_details_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing child still throws even though the root has
    // already been added to the parent.
    return bind(root);
  }

  /**
   * Accepts any View, but the root must be a SwipeRefreshLayout or the cast below throws
   * ClassCastException before any child is searched.
   */
  @NonNull
  public static FragmentGroupMyDetailsInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // The cast is needed because findChildViewById searches only below rootView and never
      // matches rootView itself, so the root's own role has to come from the root.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // Each step sets id before searching, so when a check fails the block exits with id still
      // holding the ID that was not found. Example: if edit_name is absent, the eight lookups
      // before it succeed and the exception names edit_name.
      id = R.id.default_label;
      // findChildViewById is generic, so a view that has this ID but the wrong class fails with
      // ClassCastException at this assignment instead of taking the null path.
      TextView defaultLabel = ViewBindings.findChildViewById(rootView, id);
      if (defaultLabel == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_card;
      CardView descriptionCard = ViewBindings.findChildViewById(rootView, id);
      if (descriptionCard == null) {
        break missingId;
      }

      id = R.id.edit_button;
      MaterialButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.edit_description;
      TextInputLayout editDescription = ViewBindings.findChildViewById(rootView, id);
      if (editDescription == null) {
        break missingId;
      }

      id = R.id.edit_meeting_info_day;
      TextInputLayout editMeetingInfoDay = ViewBindings.findChildViewById(rootView, id);
      if (editMeetingInfoDay == null) {
        break missingId;
      }

      id = R.id.edit_meeting_info_frequency;
      TextInputLayout editMeetingInfoFrequency = ViewBindings.findChildViewById(rootView, id);
      if (editMeetingInfoFrequency == null) {
        break missingId;
      }

      id = R.id.edit_meeting_info_time;
      MaterialButton editMeetingInfoTime = ViewBindings.findChildViewById(rootView, id);
      if (editMeetingInfoTime == null) {
        break missingId;
      }

      id = R.id.edit_name;
      TextInputLayout editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.group_leaders;
      RecyclerView groupLeaders = ViewBindings.findChildViewById(rootView, id);
      if (groupLeaders == null) {
        break missingId;
      }

      id = R.id.header_image_gradient;
      ImageView headerImageGradient = ViewBindings.findChildViewById(rootView, id);
      if (headerImageGradient == null) {
        break missingId;
      }

      id = R.id.header_image_preview;
      ImageView headerImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (headerImagePreview == null) {
        break missingId;
      }

      id = R.id.header_image_remove_button;
      MaterialButton headerImageRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (headerImageRemoveButton == null) {
        break missingId;
      }

      id = R.id.header_image_select_button;
      MaterialButton headerImageSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (headerImageSelectButton == null) {
        break missingId;
      }

      id = R.id.leaders_card;
      CardView leadersCard = ViewBindings.findChildViewById(rootView, id);
      if (leadersCard == null) {
        break missingId;
      }

      id = R.id.leave_button;
      MaterialButton leaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveButton == null) {
        break missingId;
      }

      id = R.id.meeting_card;
      CardView meetingCard = ViewBindings.findChildViewById(rootView, id);
      if (meetingCard == null) {
        break missingId;
      }

      id = R.id.meeting_info;
      TextView meetingInfo = ViewBindings.findChildViewById(rootView, id);
      if (meetingInfo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.private_description;
      TextView privateDescription = ViewBindings.findChildViewById(rootView, id);
      if (privateDescription == null) {
        break missingId;
      }

      id = R.id.private_switch;
      SwitchCompat privateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (privateSwitch == null) {
        break missingId;
      }

      id = R.id.private_switch_container;
      LinearLayout privateSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (privateSwitchContainer == null) {
        break missingId;
      }

      id = R.id.private_title;
      TextView privateTitle = ViewBindings.findChildViewById(rootView, id);
      if (privateTitle == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Reached only when all twenty-four searches returned a view; the root is passed first as
      // rootView and last as swipeRefresh, so both fields hold the same object.
      return new FragmentGroupMyDetailsInfoBinding((SwipeRefreshLayout) rootView, defaultLabel,
          description, descriptionCard, editButton, editDescription, editMeetingInfoDay,
          editMeetingInfoFrequency, editMeetingInfoTime, editName, groupLeaders,
          headerImageGradient, headerImagePreview, headerImageRemoveButton, headerImageSelectButton,
          leadersCard, leaveButton, meetingCard, meetingInfo, name, privateDescription,
          privateSwitch, privateSwitchContainer, privateTitle, saveButton, swipeRefresh);
    }
    // Runs only after a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message, and throws Resources.NotFoundException itself if
    // the id matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException marks a required view that is absent; nothing here catches it, so it
    // reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
