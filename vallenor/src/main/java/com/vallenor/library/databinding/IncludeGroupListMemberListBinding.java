/*
 * Wraps include_group_list_member_list, a FrameLayout with five avatar slots, a members TextView
 * and a members LinearLayout container. Each slot is found as a plain View and then handed to
 * IncludeGroupListMemberAvatarBinding.bind, so the five avatar fields are nested bindings exposing
 * the inner avatar image and online view rather than raw views. bind works through the slots in
 * order 1 to 5, then members and members_container, and builds the outer binding only when every
 * lookup and every nested bind succeeds.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds include_group_list_member_list, a FrameLayout root.
 */
public final class IncludeGroupListMemberListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding for the first slot; its getRoot is the view found under avatar1.
   */
  @NonNull
  public final IncludeGroupListMemberAvatarBinding avatar1;

  @NonNull
  public final IncludeGroupListMemberAvatarBinding avatar2;

  @NonNull
  public final IncludeGroupListMemberAvatarBinding avatar3;

  @NonNull
  public final IncludeGroupListMemberAvatarBinding avatar4;

  @NonNull
  public final IncludeGroupListMemberAvatarBinding avatar5;

  @NonNull
  public final TextView members;

  @NonNull
  public final LinearLayout membersContainer;

  private IncludeGroupListMemberListBinding(@NonNull FrameLayout rootView,
      @NonNull IncludeGroupListMemberAvatarBinding avatar1,
      @NonNull IncludeGroupListMemberAvatarBinding avatar2,
      @NonNull IncludeGroupListMemberAvatarBinding avatar3,
      @NonNull IncludeGroupListMemberAvatarBinding avatar4,
      @NonNull IncludeGroupListMemberAvatarBinding avatar5, @NonNull TextView members,
      @NonNull LinearLayout membersContainer) {
    this.rootView = rootView;
    this.avatar1 = avatar1;
    this.avatar2 = avatar2;
    this.avatar3 = avatar3;
    this.avatar4 = avatar4;
    this.avatar5 = avatar5;
    this.members = members;
    this.membersContainer = membersContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeGroupListMemberListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeGroupListMemberListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same pattern as the avatar binding: parent supplies layout params, and attaching is a
    // separate step that needs a non-null parent.
    View root = inflater.inflate(R.layout.include_group_list_member_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeGroupListMemberListBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.avatar1;
      // Fetched as a plain View because the nested bind, not this method, resolves the slot's own
      // children.
      View avatar1 = ViewBindings.findChildViewById(rootView, id);
      if (avatar1 == null) {
        break missingId;
      }
      // The nested bind runs before avatar2 is looked up, so a slot lacking its online child fails
      // with that inner ID even if later slots are also absent: avatar1 without online reports
      // online, not avatar2.
      IncludeGroupListMemberAvatarBinding binding_avatar1 = IncludeGroupListMemberAvatarBinding.bind(avatar1);

      id = R.id.avatar2;
      View avatar2 = ViewBindings.findChildViewById(rootView, id);
      if (avatar2 == null) {
        break missingId;
      }
      IncludeGroupListMemberAvatarBinding binding_avatar2 = IncludeGroupListMemberAvatarBinding.bind(avatar2);

      id = R.id.avatar3;
      View avatar3 = ViewBindings.findChildViewById(rootView, id);
      if (avatar3 == null) {
        break missingId;
      }
      IncludeGroupListMemberAvatarBinding binding_avatar3 = IncludeGroupListMemberAvatarBinding.bind(avatar3);

      id = R.id.avatar4;
      View avatar4 = ViewBindings.findChildViewById(rootView, id);
      if (avatar4 == null) {
        break missingId;
      }
      IncludeGroupListMemberAvatarBinding binding_avatar4 = IncludeGroupListMemberAvatarBinding.bind(avatar4);

      id = R.id.avatar5;
      View avatar5 = ViewBindings.findChildViewById(rootView, id);
      if (avatar5 == null) {
        break missingId;
      }
      IncludeGroupListMemberAvatarBinding binding_avatar5 = IncludeGroupListMemberAvatarBinding.bind(avatar5);

      // members and members_container are checked only after all five slots bind, so a missing
      // members view is reported only once every slot is complete.
      id = R.id.members;
      TextView members = ViewBindings.findChildViewById(rootView, id);
      if (members == null) {
        break missingId;
      }

      id = R.id.members_container;
      LinearLayout membersContainer = ViewBindings.findChildViewById(rootView, id);
      if (membersContainer == null) {
        break missingId;
      }

      // The nested bindings, not the slot views, are stored; each slot root's FrameLayout cast has
      // already been checked inside the nested bind.
      return new IncludeGroupListMemberListBinding((FrameLayout) rootView, binding_avatar1,
          binding_avatar2, binding_avatar3, binding_avatar4, binding_avatar5, members,
          membersContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
