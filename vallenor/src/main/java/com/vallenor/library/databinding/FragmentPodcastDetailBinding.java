/*
 * Maps the fragment_podcast_detail layout, rooted in a NestedScrollView, to twelve final view
 * fields: five text views, four MaterialButtons, a progress bar, an image and a FrameLayout
 * container. inflate creates the tree and defers to bind, which looks up each child in a fixed
 * order and builds the binding only when none is missing. The first absent child causes a
 * NullPointerException naming its resource, and no partial binding is returned.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds fragment_podcast_detail, a NestedScrollView root.
 */
public final class FragmentPodcastDetailBinding implements ViewBinding {
  /**
   * The root is kept private and reached only through getRoot, typed as NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView authorName;

  @NonNull
  public final TextView date;

  @NonNull
  public final MaterialButton downloadButton;

  /**
   * downloadButton, downloadButtonProgressBar and imageDownloadButton are three separate views,
   * each looked up on its own under the root.
   */
  @NonNull
  public final ProgressBar downloadButtonProgressBar;

  @NonNull
  public final ImageView imageDownloadButton;

  /**
   * Only the container itself is bound; no views inside it have fields here.
   */
  @NonNull
  public final FrameLayout mediaContainer;

  @NonNull
  public final MaterialButton notesButton;

  @NonNull
  public final MaterialButton playButton;

  @NonNull
  public final TextView seriesTitle;

  @NonNull
  public final MaterialButton shareButton;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  private FragmentPodcastDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView authorName, @NonNull TextView date, @NonNull MaterialButton downloadButton,
      @NonNull ProgressBar downloadButtonProgressBar, @NonNull ImageView imageDownloadButton,
      @NonNull FrameLayout mediaContainer, @NonNull MaterialButton notesButton,
      @NonNull MaterialButton playButton, @NonNull TextView seriesTitle,
      @NonNull MaterialButton shareButton, @NonNull TextView summary, @NonNull TextView title) {
    this.rootView = rootView;
    this.authorName = authorName;
    this.date = date;
    this.downloadButton = downloadButton;
    this.downloadButtonProgressBar = downloadButtonProgressBar;
    this.imageDownloadButton = imageDownloadButton;
    this.mediaContainer = mediaContainer;
    this.notesButton = notesButton;
    this.playButton = playButton;
    this.seriesTitle = seriesTitle;
    this.shareButton = shareButton;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPodcastDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses parent only for layout parameters and never attaches. The root is added by
   * addView only when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static FragmentPodcastDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_podcast_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPodcastDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // The lookups use the IDs exactly as they stand, mixing camelCase such as R.id.downloadButton
    // with snake_case such as R.id.download_button_progress_bar. Renaming an ID in the layout
    // without updating it here breaks the build at that lookup.
    missingId: {
      id = R.id.author_name;
      TextView authorName = ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      MaterialButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.download_button_progress_bar;
      ProgressBar downloadButtonProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadButtonProgressBar == null) {
        break missingId;
      }

      id = R.id.imageDownloadButton;
      ImageView imageDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (imageDownloadButton == null) {
        break missingId;
      }

      id = R.id.mediaContainer;
      FrameLayout mediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaContainer == null) {
        break missingId;
      }

      id = R.id.notesButton;
      MaterialButton notesButton = ViewBindings.findChildViewById(rootView, id);
      if (notesButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      MaterialButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.series_title;
      TextView seriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (seriesTitle == null) {
        break missingId;
      }

      id = R.id.shareButton;
      MaterialButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The NestedScrollView cast is done only after all twelve lookups succeed, so a wrong root
      // type shows up as a ClassCastException only when every child exists.
      return new FragmentPodcastDetailBinding((NestedScrollView) rootView, authorName, date,
          downloadButton, downloadButtonProgressBar, imageDownloadButton, mediaContainer,
          notesButton, playButton, seriesTitle, shareButton, summary, title);
    }
    // For example, if summary and title are both absent, id holds R.id.summary at the break,
    // because summary is checked first, and the message ends in id/summary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
