/*
 * Binds fragment_prayerwall_post, rooted in a CoordinatorLayout, to thirteen final fields: six
 * text views, a MaterialButton, a TextInputLayout, two LinearLayouts, two floating action buttons
 * and an included wait spinner. inflate inflates the layout and calls bind, which checks each
 * child in a fixed order and wraps the included spinner in IncludeWaitSpinnerBinding. Construction
 * happens only after every lookup succeeds; the first missing child instead raises a
 * NullPointerException naming its resource.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.R;

/**
 * Binds fragment_prayerwall_post, a CoordinatorLayout root.
 */
public final class FragmentPrayerwallPostBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot, typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton buttonCommitToPray;

  /**
   * Only the TextInputLayout is bound here; unlike the magic-link send-email binding, there is no
   * separate edit-text field.
   */
  @NonNull
  public final TextInputLayout comment;

  /**
   * This LinearLayout is bound as a plain container, and no views inside it have their own fields.
   */
  @NonNull
  public final LinearLayout commentsList;

  @NonNull
  public final FloatingActionButton newCommentButton;

  @NonNull
  public final TextView prayerwallAuthor;

  @NonNull
  public final TextView prayerwallAuthorLetter;

  @NonNull
  public final TextView prayerwallDate;

  @NonNull
  public final TextView prayerwallPrayCount;

  @NonNull
  public final TextView prayerwallRequest;

  @NonNull
  public final TextView prayerwallTitle;

  @NonNull
  public final FloatingActionButton sendCommentButton;

  @NonNull
  public final LinearLayout sheet;

  /**
   * The ID names a progress bar, but the field is a nested binding built from an included layout,
   * so the spinner's own views are reached through it.
   */
  @NonNull
  public final IncludeWaitSpinnerBinding waitSpinnerProgressBar;

  private FragmentPrayerwallPostBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton buttonCommitToPray, @NonNull TextInputLayout comment,
      @NonNull LinearLayout commentsList, @NonNull FloatingActionButton newCommentButton,
      @NonNull TextView prayerwallAuthor, @NonNull TextView prayerwallAuthorLetter,
      @NonNull TextView prayerwallDate, @NonNull TextView prayerwallPrayCount,
      @NonNull TextView prayerwallRequest, @NonNull TextView prayerwallTitle,
      @NonNull FloatingActionButton sendCommentButton, @NonNull LinearLayout sheet,
      @NonNull IncludeWaitSpinnerBinding waitSpinnerProgressBar) {
    this.rootView = rootView;
    this.buttonCommitToPray = buttonCommitToPray;
    this.comment = comment;
    this.commentsList = commentsList;
    this.newCommentButton = newCommentButton;
    this.prayerwallAuthor = prayerwallAuthor;
    this.prayerwallAuthorLetter = prayerwallAuthorLetter;
    this.prayerwallDate = prayerwallDate;
    this.prayerwallPrayCount = prayerwallPrayCount;
    this.prayerwallRequest = prayerwallRequest;
    this.prayerwallTitle = prayerwallTitle;
    this.sendCommentButton = sendCommentButton;
    this.sheet = sheet;
    this.waitSpinnerProgressBar = waitSpinnerProgressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrayerwallPostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for layout parameters during inflation. With attachToParent true it must
   * be non-null, because the root is then added through addView.
   */
  @NonNull
  public static FragmentPrayerwallPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_prayerwall_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrayerwallPostBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // Thirteen lookups run in order, and if several are missing the message names the earliest; a
    // layout lacking both comment and sheet reports comment.
    missingId: {
      id = R.id.button_commit_to_pray;
      MaterialButton buttonCommitToPray = ViewBindings.findChildViewById(rootView, id);
      if (buttonCommitToPray == null) {
        break missingId;
      }

      id = R.id.comment;
      TextInputLayout comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.comments_list;
      LinearLayout commentsList = ViewBindings.findChildViewById(rootView, id);
      if (commentsList == null) {
        break missingId;
      }

      id = R.id.new_comment_button;
      FloatingActionButton newCommentButton = ViewBindings.findChildViewById(rootView, id);
      if (newCommentButton == null) {
        break missingId;
      }

      id = R.id.prayerwall_author;
      TextView prayerwallAuthor = ViewBindings.findChildViewById(rootView, id);
      if (prayerwallAuthor == null) {
        break missingId;
      }

      id = R.id.prayerwall_author_letter;
      TextView prayerwallAuthorLetter = ViewBindings.findChildViewById(rootView, id);
      if (prayerwallAuthorLetter == null) {
        break missingId;
      }

      id = R.id.prayerwall_date;
      TextView prayerwallDate = ViewBindings.findChildViewById(rootView, id);
      if (prayerwallDate == null) {
        break missingId;
      }

      id = R.id.prayerwall_pray_count;
      TextView prayerwallPrayCount = ViewBindings.findChildViewById(rootView, id);
      if (prayerwallPrayCount == null) {
        break missingId;
      }

      id = R.id.prayerwall_request;
      TextView prayerwallRequest = ViewBindings.findChildViewById(rootView, id);
      if (prayerwallRequest == null) {
        break missingId;
      }

      id = R.id.prayerwall_title;
      TextView prayerwallTitle = ViewBindings.findChildViewById(rootView, id);
      if (prayerwallTitle == null) {
        break missingId;
      }

      // This ID is camelCase while the ones around it are snake_case, so the lookup needs
      // R.id.sendCommentButton exactly as it stands.
      id = R.id.sendCommentButton;
      FloatingActionButton sendCommentButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCommentButton == null) {
        break missingId;
      }

      id = R.id.sheet;
      LinearLayout sheet = ViewBindings.findChildViewById(rootView, id);
      if (sheet == null) {
        break missingId;
      }

      id = R.id.wait_spinner_progress_bar;
      View waitSpinnerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerProgressBar == null) {
        break missingId;
      }
      // The included layout is bound last, after all twelve direct lookups, so any failure raised
      // from inside it comes only once those views are confirmed.
      IncludeWaitSpinnerBinding binding_waitSpinnerProgressBar = IncludeWaitSpinnerBinding.bind(waitSpinnerProgressBar);

      // The cast requires a CoordinatorLayout root; any other root type throws a
      // ClassCastException here.
      return new FragmentPrayerwallPostBinding((CoordinatorLayout) rootView, buttonCommitToPray,
          comment, commentsList, newCommentButton, prayerwallAuthor, prayerwallAuthorLetter,
          prayerwallDate, prayerwallPrayCount, prayerwallRequest, prayerwallTitle,
          sendCommentButton, sheet, binding_waitSpinnerProgressBar);
    }
    // getResourceName renders the failed id as a package:id/entry string, for example one ending
    // in id/prayerwall_date when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
