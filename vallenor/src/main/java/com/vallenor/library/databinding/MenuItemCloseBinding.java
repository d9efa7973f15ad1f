/*
 * Wraps the menu_item_close layout, a FrameLayout root with no views bound by id, so bind only
 * checks for null and casts.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;

public final class MenuItemCloseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private MenuItemCloseBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemCloseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemCloseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates the view detached and attaches it afterwards only when asked, which requires a
    // non-null parent in that case.
    View root = inflater.inflate(R.layout.menu_item_close, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemCloseBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than FrameLayout makes this cast throw ClassCastException.
    return new MenuItemCloseBinding((FrameLayout) rootView);
  }
}
