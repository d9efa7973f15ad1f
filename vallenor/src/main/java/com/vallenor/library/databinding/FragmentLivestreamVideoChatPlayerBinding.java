/*
 * Binds fragment_livestream_video_chat_player, a LinearLayout root with ten typed children: text
 * views, an image, two panels, a ViewPager2, a TabLayout and a FrameLayout. The inflate overloads
 * inflate the layout and pass the root to bind. bind searches the ten IDs in a fixed order and
 * passes them to the private constructor only if every one is found. The first ID it cannot find
 * is named in a NullPointerException, so callers never get a binding with an absent view.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.vallenor.library.R;

/**
 * Binds fragment_livestream_video_chat_player, a LinearLayout root.
 */
public final class FragmentLivestreamVideoChatPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView churchName;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout messagesPanel;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView videoCountDown;

  @NonNull
  public final ImageView videoCountDownChurchLogo;

  @NonNull
  public final TextView videoCountDownMessage;

  @NonNull
  public final LinearLayout videoMessagesPanel;

  /**
   * Its ID is R.id.videoPanel, written in the same camel case as this field, unlike the
   * underscore-separated IDs of the other children.
   */
  @NonNull
  public final FrameLayout videoPanel;

  /**
   * Only bind calls this, after every argument was found, so each final field is non-null for the
   * binding's whole life.
   */
  private FragmentLivestreamVideoChatPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView churchName, @NonNull TextView message, @NonNull LinearLayout messagesPanel,
      @NonNull ViewPager2 pager, @NonNull TabLayout tabLayout, @NonNull TextView videoCountDown,
      @NonNull ImageView videoCountDownChurchLogo, @NonNull TextView videoCountDownMessage,
      @NonNull LinearLayout videoMessagesPanel, @NonNull FrameLayout videoPanel) {
    this.rootView = rootView;
    this.churchName = churchName;
    this.message = message;
    this.messagesPanel = messagesPanel;
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.videoCountDown = videoCountDown;
    this.videoCountDownChurchLogo = videoCountDownChurchLogo;
    this.videoCountDownMessage = videoCountDownMessage;
    this.videoMessagesPanel = videoMessagesPanel;
    this.videoPanel = videoPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLivestreamVideoChatPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLivestreamVideoChatPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is this layout's root; attaching happens next and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_livestream_video_chat_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLivestreamVideoChatPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // Each step sets id first, so a failed check exits the labelled block with id naming the
      // view that was not found; e.g. if message is absent, only church_name has been found and
      // the exception names message.
      id = R.id.church_name;
      TextView churchName = ViewBindings.findChildViewById(rootView, id);
      if (churchName == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.messages_panel;
      LinearLayout messagesPanel = ViewBindings.findChildViewById(rootView, id);
      if (messagesPanel == null) {
        break missingId;
      }

      // R.id.pager and R.id.tab_layout are the same IDs FragmentGroupsBinding searches; each bind
      // looks only below its own root, so the matches never cross layouts.
      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.video_count_down;
      TextView videoCountDown = ViewBindings.findChildViewById(rootView, id);
      if (videoCountDown == null) {
        break missingId;
      }

      id = R.id.video_count_down_church_logo;
      ImageView videoCountDownChurchLogo = ViewBindings.findChildViewById(rootView, id);
      if (videoCountDownChurchLogo == null) {
        break missingId;
      }

      id = R.id.video_count_down_message;
      TextView videoCountDownMessage = ViewBindings.findChildViewById(rootView, id);
      if (videoCountDownMessage == null) {
        break missingId;
      }

      id = R.id.video_messages_panel;
      LinearLayout videoMessagesPanel = ViewBindings.findChildViewById(rootView, id);
      if (videoMessagesPanel == null) {
        break missingId;
      }

      // Last of the ten searches; once it succeeds, every child is known to exist.
      id = R.id.videoPanel;
      FrameLayout videoPanel = ViewBindings.findChildViewById(rootView, id);
      if (videoPanel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all ten lookups succeeded; a root of
      // another class throws ClassCastException at this point.
      return new FragmentLivestreamVideoChatPlayerBinding((LinearLayout) rootView, churchName,
          message, messagesPanel, pager, tabLayout, videoCountDown, videoCountDownChurchLogo,
          videoCountDownMessage, videoMessagesPanel, videoPanel);
    }
    // Runs only after a break; the resource name of the failed id forms the message, and
    // getResourceName throws Resources.NotFoundException itself if the id matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
