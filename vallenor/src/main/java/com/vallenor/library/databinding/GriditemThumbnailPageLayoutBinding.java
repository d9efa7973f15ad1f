/*
 * Binds the thumbnail grid item layout, a card with an image, a title, two subtitles, a divider,
 * an arrow and a text container. The inflate overloads inflate the layout and hand its root to
 * bind, attaching it to the parent only when asked. bind resolves six children by id in a fixed
 * order and takes the card content from the root itself. Because every field must be found before
 * the constructor runs, a finished binding never holds a null view. A missing child ends the
 * search at once, with its resource name in a NullPointerException.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class GriditemThumbnailPageLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ConstraintLayout cardContent;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemSubTitle1;

  @NonNull
  public final TextView itemSubTitle2;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public static GriditemThumbnailPageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GriditemThumbnailPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the view get the parent's layout params;
    // the attach step is then done separately so bind always receives the detached root.
    View root = inflater.inflate(R.layout.griditem_thumbnail_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  private GriditemThumbnailPageLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrow, @NonNull ConstraintLayout cardContent, @NonNull View divider,
      @NonNull ImageView itemImage, @NonNull TextView itemSubTitle1,
      @NonNull TextView itemSubTitle2, @NonNull TextView itemTitle,
      @NonNull LinearLayout textContainer) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.cardContent = cardContent;
    this.divider = divider;
    this.itemImage = itemImage;
    this.itemSubTitle1 = itemSubTitle1;
    this.itemSubTitle2 = itemSubTitle2;
    this.itemTitle = itemTitle;
    this.textContainer = textContainer;
  }

  @NonNull
  public static GriditemThumbnailPageLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // id tracks the current lookup so the code after this block can turn it into a resource name.
    // Order matters for the report: if arrow and divider are both absent, the message names arrow
    // because that lookup comes first.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // cardContent is not searched for: it is the root view cast to ConstraintLayout, so it can
      // never be the missing view, and cardContent and getRoot return the same object.
      ConstraintLayout cardContent = (ConstraintLayout) rootView;

      // The divider is typed as a plain View, so any view type with this id is accepted.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.itemSubTitle1;
      TextView itemSubTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (itemSubTitle1 == null) {
        break missingId;
      }

      id = R.id.itemSubTitle2;
      TextView itemSubTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (itemSubTitle2 == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // textContainer is resolved last; a child with this id that is not a LinearLayout would fail
      // the generic cast rather than return null.
      id = R.id.textContainer;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      // The root is cast again for rootView, so one root object fills both rootView and
      // cardContent.
      return new GriditemThumbnailPageLayoutBinding((ConstraintLayout) rootView, arrow,
          cardContent, divider, itemImage, itemSubTitle1, itemSubTitle2, itemTitle, textContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
