/*
 * Gives typed access to the LinearLayout root of listitem_generic_date and its six required
 * children, among them the nested LinearLayout itemDateBox alongside the day and month TextViews.
 * Creation goes from inflate to bind to the private constructor. bind rejects a tree lacking any
 * child with a NullPointerException that carries the resource name, so no field of a returned
 * binding is ever null.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds listitem_generic_date, a LinearLayout root.
 */
public final class ListitemGenericDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView day;

  /**
   * Typed as LinearLayout, so the view that bind finds for item_date_box must be of that class, or
   * the implicit cast on assignment throws ClassCastException.
   */
  @NonNull
  public final LinearLayout itemDateBox;

  @NonNull
  public final TextView itemDescription1;

  @NonNull
  public final TextView itemDescription2;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView month;

  private ListitemGenericDateBinding(@NonNull LinearLayout rootView, @NonNull TextView day,
      @NonNull LinearLayout itemDateBox, @NonNull TextView itemDescription1,
      @NonNull TextView itemDescription2, @NonNull TextView itemTitle, @NonNull TextView month) {
    this.rootView = rootView;
    this.day = day;
    this.itemDateBox = itemDateBox;
    this.itemDescription1 = itemDescription1;
    this.itemDescription2 = itemDescription2;
    this.itemTitle = itemTitle;
    this.month = month;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemGenericDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemGenericDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params during inflation; adding the root to it is
    // left to the attachToParent branch.
    View root = inflater.inflate(R.layout.listitem_generic_date, parent, false);
    // A true attachToParent requires a non-null parent, since parent.addView runs unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemGenericDateBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    // The six lookups run in a fixed order, and the first null ends the block with id holding that
    // child's ID. For example, when only item_description2 and month are missing, the message
    // names item_description2.
    missingId: {
      id = R.id.day;
      TextView day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.item_date_box;
      LinearLayout itemDateBox = ViewBindings.findChildViewById(rootView, id);
      if (itemDateBox == null) {
        break missingId;
      }

      id = R.id.item_description1;
      TextView itemDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription1 == null) {
        break missingId;
      }

      id = R.id.item_description2;
      TextView itemDescription2 = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription2 == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.month;
      TextView month = ViewBindings.findChildViewById(rootView, id);
      if (month == null) {
        break missingId;
      }

      return new ListitemGenericDateBinding((LinearLayout) rootView, day, itemDateBox,
          itemDescription1, itemDescription2, itemTitle, month);
    }
    // Turns the int ID into its full resource name, in the form package:id/entry, before the
    // exception is thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
