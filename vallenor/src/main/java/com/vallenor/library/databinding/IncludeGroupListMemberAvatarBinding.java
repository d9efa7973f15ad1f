/*
 * Binds include_group_list_member_avatar, a FrameLayout containing an avatar ImageView and an
 * online View. Besides standalone inflation, bind is called by IncludeGroupListMemberListBinding
 * on each of its five avatar slots, so a failure here surfaces as an error while building that
 * outer binding.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds include_group_list_member_avatar, a FrameLayout root.
 */
public final class IncludeGroupListMemberAvatarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatar;

  /**
   * A plain View rather than a specific widget type, so whatever view carries the online ID passes
   * the lookup.
   */
  @NonNull
  public final View online;

  private IncludeGroupListMemberAvatarBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView avatar, @NonNull View online) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.online = online;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeGroupListMemberAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeGroupListMemberAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_group_list_member_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeGroupListMemberAvatarBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      // If online is missing, the error names online even when this runs for the member list
      // binding, because id here is this method's own local.
      id = R.id.online;
      View online = ViewBindings.findChildViewById(rootView, id);
      if (online == null) {
        break missingId;
      }

      // rootView must be a FrameLayout; when called for a member list slot, it is the view found
      // under that slot's ID.
      return new IncludeGroupListMemberAvatarBinding((FrameLayout) rootView, avatar, online);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
