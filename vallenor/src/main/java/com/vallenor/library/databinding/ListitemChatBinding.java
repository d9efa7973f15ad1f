/*
 * Binds one chat list row held in a CardView. inflate builds listitem_chat, and bind collects the
 * name, banner, last message, visit time and unread indicator, plus a nested binding for the
 * included member list. The card is both the root and chatCard. bind stops at the first missing
 * child and throws a NullPointerException naming it, so a returned binding has all fields filled,
 * including the nested one.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.vallenor.library.features.common.chats.MentionMessageTextView;

public final class ListitemChatBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView chatCard;

  @NonNull
  public final TextView chatName;

  @NonNull
  public final ImageView groupBanner;

  @NonNull
  public final MentionMessageTextView lastMessage;

  @NonNull
  public final TextView lastVisitTime;

  /**
   * This is a nested binding for an included layout, not a single view. The member list's own
   * children are reached through it.
   */
  @NonNull
  public final IncludeGroupListMemberListBinding membersList;

  @NonNull
  public final ImageView unreadMessages;

  private ListitemChatBinding(@NonNull CardView rootView, @NonNull CardView chatCard,
      @NonNull TextView chatName, @NonNull ImageView groupBanner,
      @NonNull MentionMessageTextView lastMessage, @NonNull TextView lastVisitTime,
      @NonNull IncludeGroupListMemberListBinding membersList,
      @NonNull ImageView unreadMessages) {
    this.rootView = rootView;
    this.chatCard = chatCard;
    this.chatName = chatName;
    this.groupBanner = groupBanner;
    this.lastMessage = lastMessage;
    this.lastVisitTime = lastVisitTime;
    this.membersList = membersList;
    this.unreadMessages = unreadMessages;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemChatBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // The card is the root, so it is obtained by cast, not by lookup. A root that is not a
      // CardView throws ClassCastException before any child is checked.
      CardView chatCard = (CardView) rootView;

      id = R.id.chat_name;
      TextView chatName = ViewBindings.findChildViewById(rootView, id);
      if (chatName == null) {
        break missingId;
      }

      id = R.id.group_banner;
      ImageView groupBanner = ViewBindings.findChildViewById(rootView, id);
      if (groupBanner == null) {
        break missingId;
      }

      id = R.id.lastMessage;
      MentionMessageTextView lastMessage = ViewBindings.findChildViewById(rootView, id);
      if (lastMessage == null) {
        break missingId;
      }

      id = R.id.last_visit_time;
      TextView lastVisitTime = ViewBindings.findChildViewById(rootView, id);
      if (lastVisitTime == null) {
        break missingId;
      }

      id = R.id.members_list;
      // This is looked up as a plain View, because the include's root type is left to the nested
      // binding.
      View membersList = ViewBindings.findChildViewById(rootView, id);
      if (membersList == null) {
        break missingId;
      }
      // This runs before unreadMessages is checked, so any failure inside the nested bind comes
      // ahead of a missing unread indicator. The nested binding is built from the included root
      // found just above.
      IncludeGroupListMemberListBinding binding_membersList = IncludeGroupListMemberListBinding.bind(membersList);

      id = R.id.unreadMessages;
      ImageView unreadMessages = ViewBindings.findChildViewById(rootView, id);
      if (unreadMessages == null) {
        break missingId;
      }

      return new ListitemChatBinding((CardView) rootView, chatCard, chatName, groupBanner,
          lastMessage, lastVisitTime, binding_membersList, unreadMessages);
    }
    // For example, with chat_name present and group_banner absent, id still holds
    // R.id.group_banner here, so getResourceName returns the banner's full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
