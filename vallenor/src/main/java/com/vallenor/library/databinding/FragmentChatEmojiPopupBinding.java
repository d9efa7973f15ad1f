/*
 * Wraps the emoji popup layout so callers reach its eight EmojiButton views, the CardView, the
 * Flow helper and the RelativeLayout root through typed final fields instead of repeated lookups.
 * Both inflate overloads end in bind, and a caller may also pass an already inflated root to bind
 * directly. bind resolves every required view once, in a fixed order, and either builds the
 * binding or throws naming the first view it could not find.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.emoji2.widget.EmojiButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class FragmentChatEmojiPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EmojiButton emoji1;

  @NonNull
  public final EmojiButton emoji2;

  @NonNull
  public final EmojiButton emoji3;

  @NonNull
  public final EmojiButton emoji4;

  @NonNull
  public final EmojiButton emoji5;

  @NonNull
  public final EmojiButton emoji6;

  @NonNull
  public final EmojiButton emoji7;

  @NonNull
  public final EmojiButton emoji8;

  @NonNull
  public final CardView emojiPopup;

  /**
   * Refers to the same object as rootView, because bind takes it from the root itself rather than
   * from a child lookup.
   */
  @NonNull
  public final RelativeLayout emojiPopupContainer;

  @NonNull
  public final Flow flow1;

  private FragmentChatEmojiPopupBinding(@NonNull RelativeLayout rootView,
      @NonNull EmojiButton emoji1, @NonNull EmojiButton emoji2, @NonNull EmojiButton emoji3,
      @NonNull EmojiButton emoji4, @NonNull EmojiButton emoji5, @NonNull EmojiButton emoji6,
      @NonNull EmojiButton emoji7, @NonNull EmojiButton emoji8, @NonNull CardView emojiPopup,
      @NonNull RelativeLayout emojiPopupContainer, @NonNull Flow flow1) {
    this.rootView = rootView;
    this.emoji1 = emoji1;
    this.emoji2 = emoji2;
    this.emoji3 = emoji3;
    this.emoji4 = emoji4;
    this.emoji5 = emoji5;
    this.emoji6 = emoji6;
    this.emoji7 = emoji7;
    this.emoji8 = emoji8;
    this.emojiPopup = emojiPopup;
    this.emojiPopupContainer = emojiPopupContainer;
    this.flow1 = flow1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatEmojiPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-supplied layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatEmojiPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching happens by hand afterwards, so the
    // binding's root is the inflated view itself rather than the parent. When attachToParent is
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_chat_emoji_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatEmojiPopupBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each lookup sets id before searching, so breaking out of this block on the first null leaves
    // id naming the missing view; if emoji1 and emoji2 are found but emoji3 is not, id is
    // R.id.emoji3 and the later lookups never run.
    missingId: {
      id = R.id.emoji1;
      EmojiButton emoji1 = ViewBindings.findChildViewById(rootView, id);
      if (emoji1 == null) {
        break missingId;
      }

      id = R.id.emoji2;
      EmojiButton emoji2 = ViewBindings.findChildViewById(rootView, id);
      if (emoji2 == null) {
        break missingId;
      }

      id = R.id.emoji3;
      EmojiButton emoji3 = ViewBindings.findChildViewById(rootView, id);
      if (emoji3 == null) {
        break missingId;
      }

      id = R.id.emoji4;
      EmojiButton emoji4 = ViewBindings.findChildViewById(rootView, id);
      if (emoji4 == null) {
        break missingId;
      }

      id = R.id.emoji5;
      EmojiButton emoji5 = ViewBindings.findChildViewById(rootView, id);
      if (emoji5 == null) {
        break missingId;
      }

      id = R.id.emoji6;
      EmojiButton emoji6 = ViewBindings.findChildViewById(rootView, id);
      if (emoji6 == null) {
        break missingId;
      }

      id = R.id.emoji7;
      EmojiButton emoji7 = ViewBindings.findChildViewById(rootView, id);
      if (emoji7 == null) {
        break missingId;
      }

      id = R.id.emoji8;
      EmojiButton emoji8 = ViewBindings.findChildViewById(rootView, id);
      if (emoji8 == null) {
        break missingId;
      }

      id = R.id.emoji_popup;
      CardView emojiPopup = ViewBindings.findChildViewById(rootView, id);
      if (emojiPopup == null) {
        break missingId;
      }

      RelativeLayout emojiPopupContainer = (RelativeLayout) rootView;

      id = R.id.flow1;
      Flow flow1 = ViewBindings.findChildViewById(rootView, id);
      if (flow1 == null) {
        break missingId;
      }

      return new FragmentChatEmojiPopupBinding((RelativeLayout) rootView, emoji1, emoji2, emoji3,
          emoji4, emoji5, emoji6, emoji7, emoji8, emojiPopup, emojiPopupContainer, flow1);
    }
    // Reached only after a break; the numeric id is turned into its resource name for a readable
    // message, and the failure is thrown as NullPointerException instead of returning a partial
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
