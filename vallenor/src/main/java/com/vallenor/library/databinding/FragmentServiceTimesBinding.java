/*
 * Wraps the fragment_service_times layout, where the root is the ListView itself. bind therefore
 * does a cast instead of any child lookup, and the root and list fields share one object.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;

/**
 * Binds fragment_service_times, a ListView root that is also the list field.
 */
public final class FragmentServiceTimesBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView list;

  private FragmentServiceTimesBinding(@NonNull ListView rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceTimesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added with addView only when attachToParent is true, which
   * then requires a non-null parent.
   */
  @NonNull
  public static FragmentServiceTimesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_service_times, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceTimesBinding bind(@NonNull View rootView) {
    // A root that is not a ListView fails this cast with a ClassCastException; no missing-view
    // error is possible here.
    ListView list = (ListView) rootView;
    return new FragmentServiceTimesBinding((ListView) rootView, list);
  }
}
