/*
 * Binds the menu_action_user_profile_bell_badge layout, a ConstraintLayout root with two required
 * ImageViews, menu_alerts_badge and menu_alerts_icon. bind looks them up in that order and stops
 * at the first one missing, so the exception always names the earliest absent view. Both inflate
 * overloads create the tree and delegate to bind.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class MenuActionUserProfileBellBadgeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView menuAlertsBadge;

  @NonNull
  public final ImageView menuAlertsIcon;

  private MenuActionUserProfileBellBadgeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView menuAlertsBadge, @NonNull ImageView menuAlertsIcon) {
    this.rootView = rootView;
    this.menuAlertsBadge = menuAlertsBadge;
    this.menuAlertsIcon = menuAlertsIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuActionUserProfileBellBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuActionUserProfileBellBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_action_user_profile_bell_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuActionUserProfileBellBadgeBinding bind(@NonNull View rootView) {
    // Look up each required child view; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.menu_alerts_badge;
      ImageView menuAlertsBadge = ViewBindings.findChildViewById(rootView, id);
      if (menuAlertsBadge == null) {
        break missingId;
      }

      // Overwriting id before this lookup keeps the error message accurate. If the badge was found
      // but the icon was not, the message names menu_alerts_icon rather than menu_alerts_badge.
      id = R.id.menu_alerts_icon;
      ImageView menuAlertsIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuAlertsIcon == null) {
        break missingId;
      }

      // Both children were found. The holder keeps them alongside the root, which must be a
      // ConstraintLayout for the cast to succeed.
      return new MenuActionUserProfileBellBadgeBinding((ConstraintLayout) rootView, menuAlertsBadge,
          menuAlertsIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
