/*
 * Binds listitem_chat_line_text, a LinearLayout row whose eleven required children are an author
 * TextView, an avatar ImageView, a MentionMessageTextView for the message, a Chip, a media
 * ImageView, a play ImageView, a logo ImageView, two ProgressBars, an emoji LinearLayout container
 * and an ImageButton. inflate builds the tree and bind looks up every child by ID in the order of
 * the fields, returning a binding only when all eleven are present. The first missing one aborts
 * with a NullPointerException naming its resource.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.vallenor.library.R;
import com.vallenor.library.features.common.chats.MentionMessageTextView;

/**
 * Binds listitem_chat_line_text, a LinearLayout root.
 */
public final class ListitemChatLineTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final LinearLayout emojiContainer;

  @NonNull
  public final ImageView giphyLogo;

  /**
   * Declared as Chip rather than its TextView superclass, giving callers Chip methods without a
   * cast.
   */
  @NonNull
  public final Chip isLeader;

  @NonNull
  public final ProgressBar loadingMediaProgressBar;

  @NonNull
  public final ImageView media;

  /**
   * Typed as the custom MentionMessageTextView, so the view under the message ID must be that
   * class or a subclass; a plain TextView there throws ClassCastException at the lookup in bind.
   */
  @NonNull
  public final MentionMessageTextView message;

  @NonNull
  public final ImageButton newEmojiButton;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ProgressBar sendingMessageProgressBar;

  /**
   * Argument order follows field declaration order; with several parameters of the same type, two
   * swapped ImageViews or ProgressBars here would compile but bind the wrong views.
   */
  private ListitemChatLineTextBinding(@NonNull LinearLayout rootView, @NonNull TextView author,
      @NonNull ImageView avatar, @NonNull LinearLayout emojiContainer, @NonNull ImageView giphyLogo,
      @NonNull Chip isLeader, @NonNull ProgressBar loadingMediaProgressBar,
      @NonNull ImageView media, @NonNull MentionMessageTextView message,
      @NonNull ImageButton newEmojiButton, @NonNull ImageView playButton,
      @NonNull ProgressBar sendingMessageProgressBar) {
    this.rootView = rootView;
    this.author = author;
    this.avatar = avatar;
    this.emojiContainer = emojiContainer;
    this.giphyLogo = giphyLogo;
    this.isLeader = isLeader;
    this.loadingMediaProgressBar = loadingMediaProgressBar;
    this.media = media;
    this.message = message;
    this.newEmojiButton = newEmojiButton;
    this.playButton = playButton;
    this.sendingMessageProgressBar = sendingMessageProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemChatLineTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemChatLineTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root rather than parent because the attach flag passed to the inflater
    // is false.
    View root = inflater.inflate(R.layout.listitem_chat_line_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemChatLineTextBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.emoji_container;
      LinearLayout emojiContainer = ViewBindings.findChildViewById(rootView, id);
      if (emojiContainer == null) {
        break missingId;
      }

      id = R.id.giphy_logo;
      ImageView giphyLogo = ViewBindings.findChildViewById(rootView, id);
      if (giphyLogo == null) {
        break missingId;
      }

      // A view of another type under is_leader throws ClassCastException here rather than the
      // missing-view NullPointerException.
      id = R.id.is_leader;
      Chip isLeader = ViewBindings.findChildViewById(rootView, id);
      if (isLeader == null) {
        break missingId;
      }

      // The two progress bars are checked sixth and eleventh; with both missing, the message names
      // loading_media_progress_bar.
      id = R.id.loading_media_progress_bar;
      ProgressBar loadingMediaProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingMediaProgressBar == null) {
        break missingId;
      }

      id = R.id.media;
      ImageView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = R.id.message;
      MentionMessageTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.new_emoji_button;
      ImageButton newEmojiButton = ViewBindings.findChildViewById(rootView, id);
      if (newEmojiButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.sending_message_progress_bar;
      ProgressBar sendingMessageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (sendingMessageProgressBar == null) {
        break missingId;
      }

      // The LinearLayout cast is the last check; a different root that happens to contain all
      // eleven IDs still fails here if it is not a LinearLayout.
      return new ListitemChatLineTextBinding((LinearLayout) rootView, author, avatar,
          emojiContainer, giphyLogo, isLeader, loadingMediaProgressBar, media, message,
          newEmojiButton, playButton, sendingMessageProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
