/*
 * Binds the mentions popup layout, whose ConstraintLayout root holds a RecyclerView and a
 * CardView, to typed fields. Both inflate overloads inflate the layout detached, optionally add it
 * to a parent, and pass it to bind, which resolves the two views or throws.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class FragmentChatMentionsPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView mentionsRecyclerView;

  @NonNull
  public final CardView reactionsCardView;

  private FragmentChatMentionsPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView mentionsRecyclerView, @NonNull CardView reactionsCardView) {
    this.rootView = rootView;
    this.mentionsRecyclerView = mentionsRecyclerView;
    this.reactionsCardView = reactionsCardView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatMentionsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatMentionsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately from inflation; a true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.fragment_chat_mentions_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatMentionsPopupBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // The RecyclerView is looked up before the CardView, so if both are missing the error names
    // mentions_recycler_view.
    missingId: {
      id = R.id.mentions_recycler_view;
      RecyclerView mentionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mentionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.reactions_card_view;
      CardView reactionsCardView = ViewBindings.findChildViewById(rootView, id);
      if (reactionsCardView == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root other than ConstraintLayout raises
      // ClassCastException here.
      return new FragmentChatMentionsPopupBinding((ConstraintLayout) rootView, mentionsRecyclerView,
          reactionsCardView);
    }
    // id still holds the failed lookup, and its resource name goes into the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
