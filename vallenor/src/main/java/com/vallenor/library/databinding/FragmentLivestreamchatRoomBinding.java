/*
 * Wraps an inflated fragment_livestreamchat_room view tree in typed, final references so callers
 * reach its children without repeated lookups. Either inflate overload inflates the layout and
 * hands the root to bind. bind finds the six required children in a fixed order, wraps the two
 * included layouts in their own bindings, and passes everything to the private constructor. Any
 * missing child stops binding with a NullPointerException naming that child's resource, so a
 * binding that is returned has every field set.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_livestreamchat_room, a LinearLayout root.
 */
public final class FragmentLivestreamchatRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is a binding of an included layout rather than a raw view, built by
   * FragmentBaseChatRoomBinding.bind on the found child, and that layout's own children are
   * reached through it.
   */
  @NonNull
  public final FragmentBaseChatRoomBinding chatMessagesList;

  @NonNull
  public final ImageButton drawerButton;

  @NonNull
  public final RecyclerView membersGrid;

  @NonNull
  public final IncludeGroupListMemberListBinding membersList;

  @NonNull
  public final LinearLayout membersPanel;

  @NonNull
  public final FragmentContainerView noLogedIn;

  private FragmentLivestreamchatRoomBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentBaseChatRoomBinding chatMessagesList, @NonNull ImageButton drawerButton,
      @NonNull RecyclerView membersGrid, @NonNull IncludeGroupListMemberListBinding membersList,
      @NonNull LinearLayout membersPanel, @NonNull FragmentContainerView noLogedIn) {
    this.rootView = rootView;
    this.chatMessagesList = chatMessagesList;
    this.drawerButton = drawerButton;
    this.membersGrid = membersGrid;
    this.membersList = membersList;
    this.membersPanel = membersPanel;
    this.noLogedIn = noLogedIn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLivestreamchatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, so parent only lends layout parameters to inflation. When
   * attachToParent is true the root is added to parent afterwards, so parent must then be
   * non-null.
   */
  @NonNull
  public static FragmentLivestreamchatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_livestreamchat_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLivestreamchatRoomBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.chat_messages_list;
      View chatMessagesList = ViewBindings.findChildViewById(rootView, id);
      if (chatMessagesList == null) {
        break missingId;
      }
      // The nested bind runs right after this lookup, so any failure inside it surfaces before the
      // remaining children are checked.
      FragmentBaseChatRoomBinding binding_chatMessagesList = FragmentBaseChatRoomBinding.bind(chatMessagesList);

      id = R.id.drawer_button;
      ImageButton drawerButton = ViewBindings.findChildViewById(rootView, id);
      if (drawerButton == null) {
        break missingId;
      }

      id = R.id.members_grid;
      RecyclerView membersGrid = ViewBindings.findChildViewById(rootView, id);
      if (membersGrid == null) {
        break missingId;
      }

      id = R.id.members_list;
      View membersList = ViewBindings.findChildViewById(rootView, id);
      if (membersList == null) {
        break missingId;
      }
      IncludeGroupListMemberListBinding binding_membersList = IncludeGroupListMemberListBinding.bind(membersList);

      id = R.id.members_panel;
      LinearLayout membersPanel = ViewBindings.findChildViewById(rootView, id);
      if (membersPanel == null) {
        break missingId;
      }

      id = R.id.no_loged_in;
      FragmentContainerView noLogedIn = ViewBindings.findChildViewById(rootView, id);
      if (noLogedIn == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. A root of another type fails here with
      // a ClassCastException rather than the missing-view error.
      return new FragmentLivestreamchatRoomBinding((LinearLayout) rootView,
          binding_chatMessagesList, drawerButton, membersGrid, binding_membersList, membersPanel,
          noLogedIn);
    }
    // This line is reached only through a break, with id still holding the child that failed. For
    // example, a missing drawer_button yields a message ending in id/drawer_button, because
    // getResourceName returns a package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
