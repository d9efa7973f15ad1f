/*
 * Exposes the chat notification settings layout as typed fields: a SwitchCompat, a MaterialButton
 * and three TextViews under a RelativeLayout root. inflate produces the view tree and delegates to
 * bind, which checks the five views in a fixed order and either returns a binding whose fields are
 * all non-null or throws naming the first absent view. The binding holds no state beyond these
 * final references.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentChatNotificationSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchCompat allowMentionsCheckbox;

  @NonNull
  public final TextView description;

  @NonNull
  public final MaterialButton muteButton;

  @NonNull
  public final TextView mutedUntilTime;

  @NonNull
  public final TextView nameTitle;

  private FragmentChatNotificationSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat allowMentionsCheckbox, @NonNull TextView description,
      @NonNull MaterialButton muteButton, @NonNull TextView mutedUntilTime,
      @NonNull TextView nameTitle) {
    this.rootView = rootView;
    this.allowMentionsCheckbox = allowMentionsCheckbox;
    this.description = description;
    this.muteButton = muteButton;
    this.mutedUntilTime = mutedUntilTime;
    this.nameTitle = nameTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root has no parent-supplied layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attachToParent is true so that the root view, not the parent, is
    // what gets bound; addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_chat_notification_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatNotificationSettingsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Order matters for reporting: if description and mute_button were both absent, the break
    // happens at description and the message names it.
    missingId: {
      id = R.id.allow_mentions_checkbox;
      SwitchCompat allowMentionsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (allowMentionsCheckbox == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.mute_button;
      MaterialButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.muted_until_time;
      TextView mutedUntilTime = ViewBindings.findChildViewById(rootView, id);
      if (mutedUntilTime == null) {
        break missingId;
      }

      id = R.id.name_title;
      TextView nameTitle = ViewBindings.findChildViewById(rootView, id);
      if (nameTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new FragmentChatNotificationSettingsBinding((RelativeLayout) rootView,
          allowMentionsCheckbox, description, muteButton, mutedUntilTime, nameTitle);
    }
    // Turns the int id left by the break into a resource name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
