/*
 * Binds the fragment_base_chat_room tree, which has two message-related lists, a send button, a
 * text input and two popup containers. Each popup container comes from an included layout and is
 * stored as its own nested binding object rather than as a raw view. inflate builds the tree and
 * delegates to bind, which resolves the seven children in a fixed order and creates the object
 * only when none is missing. Callers use the nested bindings to reach views inside each popup.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.vallenor.library.features.common.chats.MentionMessageEditText;

/**
 * Binds fragment_base_chat_room, a FrameLayout root.
 */
public final class FragmentBaseChatRoomBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout chatContainer;

  /**
   * Stores the binding object for the included emoji popup layout. Its views are reached through
   * this object, not found again from the root.
   */
  @NonNull
  public final FragmentChatEmojiPopupBinding emojiPopupContainer;

  @NonNull
  public final RecyclerView mediaList;

  /**
   * Like the emoji popup field, this holds a binding object built over the included mentions popup
   * subtree.
   */
  @NonNull
  public final FragmentChatMentionsPopupBinding mentionsPopupContainer;

  @NonNull
  public final RecyclerView messages;

  @NonNull
  public final ImageButton sendButton;

  /**
   * The input is the project's MentionMessageEditText type, so the layout must place that class at
   * text_input for the lookup's cast to succeed.
   */
  @NonNull
  public final MentionMessageEditText textInput;

  private FragmentBaseChatRoomBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout chatContainer,
      @NonNull FragmentChatEmojiPopupBinding emojiPopupContainer, @NonNull RecyclerView mediaList,
      @NonNull FragmentChatMentionsPopupBinding mentionsPopupContainer,
      @NonNull RecyclerView messages, @NonNull ImageButton sendButton,
      @NonNull MentionMessageEditText textInput) {
    this.rootView = rootView;
    this.chatContainer = chatContainer;
    this.emojiPopupContainer = emojiPopupContainer;
    this.mediaList = mediaList;
    this.mentionsPopupContainer = mentionsPopupContainer;
    this.messages = messages;
    this.sendButton = sendButton;
    this.textInput = textInput;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseChatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, when given, supplies layout parameters during inflation. The later addView is the
    // only step that attaches, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_base_chat_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseChatRoomBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.chat_container;
      LinearLayout chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      id = R.id.emoji_popup_container;
      // Looked up as a plain View because it is only passed on to the nested binding's bind; the
      // typed access comes from that nested object.
      View emojiPopupContainer = ViewBindings.findChildViewById(rootView, id);
      if (emojiPopupContainer == null) {
        break missingId;
      }
      // The nested bind runs here, before media_list and the later children are looked up.
      // Anything it throws therefore surfaces before those remaining checks happen.
      FragmentChatEmojiPopupBinding binding_emojiPopupContainer = FragmentChatEmojiPopupBinding.bind(emojiPopupContainer);

      id = R.id.media_list;
      RecyclerView mediaList = ViewBindings.findChildViewById(rootView, id);
      if (mediaList == null) {
        break missingId;
      }

      id = R.id.mentions_popup_container;
      View mentionsPopupContainer = ViewBindings.findChildViewById(rootView, id);
      if (mentionsPopupContainer == null) {
        break missingId;
      }
      // Same step for the mentions popup. It must also run after its null check, so the nested
      // bind never receives a null view.
      FragmentChatMentionsPopupBinding binding_mentionsPopupContainer = FragmentChatMentionsPopupBinding.bind(mentionsPopupContainer);

      id = R.id.messages;
      RecyclerView messages = ViewBindings.findChildViewById(rootView, id);
      if (messages == null) {
        break missingId;
      }

      id = R.id.send_button;
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.text_input;
      MentionMessageEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      // Passes the two nested binding objects, not the raw container views, which matches the
      // constructor's parameter types. A non-FrameLayout root fails this cast.
      return new FragmentBaseChatRoomBinding((FrameLayout) rootView, chatContainer,
          binding_emojiPopupContainer, mediaList, binding_mentionsPopupContainer, messages,
          sendButton, textInput);
    }
    // Example: if messages is absent, the earlier checks and both nested binds have already run,
    // and id holds R.id.messages for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
