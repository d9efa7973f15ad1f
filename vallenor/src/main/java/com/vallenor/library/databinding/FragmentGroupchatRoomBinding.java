/*
 * Maps fragment_groupchat_room onto typed fields, two of which hold bindings of included layouts
 * rather than plain views. Callers go through inflate, which inflates and calls bind, or call bind
 * on an existing view. bind searches the children by ID in a fixed order. For chat_messages_list
 * and members_list it finds the included root as a plain View and hands it at once to that
 * layout's own bind, so each nested binding is built before any later ID is checked. Any ID that
 * is not found ends the search with a NullPointerException naming it.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_groupchat_room, a LinearLayout root.
 */
public final class FragmentGroupchatRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the binding object produced from the view with ID chat_messages_list, not that view
   * itself; membersList below works the same way for members_list.
   */
  @NonNull
  public final FragmentBaseChatRoomBinding chatMessagesList;

  @NonNull
  public final ImageButton drawerButton;

  @NonNull
  public final ImageView groupBanner;

  @NonNull
  public final RecyclerView membersGrid;

  @NonNull
  public final IncludeGroupListMemberListBinding membersList;

  @NonNull
  public final LinearLayout membersPanel;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private FragmentGroupchatRoomBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentBaseChatRoomBinding chatMessagesList, @NonNull ImageButton drawerButton,
      @NonNull ImageView groupBanner, @NonNull RecyclerView membersGrid,
      @NonNull IncludeGroupListMemberListBinding membersList, @NonNull LinearLayout membersPanel,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.chatMessagesList = chatMessagesList;
    this.drawerButton = drawerButton;
    this.groupBanner = groupBanner;
    this.membersGrid = membersGrid;
    this.membersList = membersList;
    this.membersPanel = membersPanel;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupchatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupchatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is this layout's root; a true
    // attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_groupchat_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupchatRoomBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.chat_messages_list;
      // Typed as View because only the nested bind uses it; the class of the included root is not
      // fixed here.
      View chatMessagesList = ViewBindings.findChildViewById(rootView, id);
      if (chatMessagesList == null) {
        break missingId;
      }
      // The nested bind runs immediately, so anything it raises happens before drawer_button and
      // the later IDs are searched.
      FragmentBaseChatRoomBinding binding_chatMessagesList = FragmentBaseChatRoomBinding.bind(chatMessagesList);

      id = R.id.drawer_button;
      ImageButton drawerButton = ViewBindings.findChildViewById(rootView, id);
      if (drawerButton == null) {
        break missingId;
      }

      id = R.id.group_banner;
      ImageView groupBanner = ViewBindings.findChildViewById(rootView, id);
      if (groupBanner == null) {
        break missingId;
      }

      id = R.id.members_grid;
      RecyclerView membersGrid = ViewBindings.findChildViewById(rootView, id);
      if (membersGrid == null) {
        break missingId;
      }

      // Same pattern as chat_messages_list: search, null check, then the included layout's bind
      // with the found view.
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Passes the nested bindings, not the found views, so the chatMessagesList and membersList
      // fields are binding objects.
      return new FragmentGroupchatRoomBinding((LinearLayout) rootView, binding_chatMessagesList,
          drawerButton, groupBanner, membersGrid, binding_membersList, membersPanel, title,
          toolbar);
    }
    // id still holds the last ID assigned before the break, which is the one that was not found;
    // its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
