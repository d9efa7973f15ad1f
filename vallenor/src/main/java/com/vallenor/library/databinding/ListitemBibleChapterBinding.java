/*
 * Wraps a list row whose layout is a lone Button. The binding exposes only that root and has no
 * child fields.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;

public final class ListitemBibleChapterBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private ListitemBibleChapterBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemBibleChapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemBibleChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so bind receives the Button itself. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_bible_chapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemBibleChapterBinding bind(@NonNull View rootView) {
    // Null is rejected here because casting null to Button succeeds and would yield a binding
    // whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ListitemBibleChapterBinding((Button) rootView);
  }
}
