/*
 * Binds one alert list row. inflate builds listitem_alert, and bind finds the date, the
 * description, the next and readStatus images, and the title under the RelativeLayout root. All
 * five are required. The first one missing, in that lookup order, is named in a
 * NullPointerException.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class ListitemAlertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView next;

  @NonNull
  public final ImageView readStatus;

  @NonNull
  public final TextView title;

  private ListitemAlertBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull TextView description, @NonNull ImageView next, @NonNull ImageView readStatus,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.date = date;
    this.description = description;
    this.next = next;
    this.readStatus = readStatus;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only to build layout params. The view is attached by addView below when
    // asked, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.listitem_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // Lookups follow a fixed order: date, description, next, readStatus, title. If title and date
    // were both missing, the message would name date, because the block is left at the first
    // failure.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.readStatus;
      ImageView readStatus = ViewBindings.findChildViewById(rootView, id);
      if (readStatus == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast comes after all five lookups, so a missing child is reported before a wrong
      // root type would fail.
      return new ListitemAlertBinding((RelativeLayout) rootView, date, description, next, readStatus,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
