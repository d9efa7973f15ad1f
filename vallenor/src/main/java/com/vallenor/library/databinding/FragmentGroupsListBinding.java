/*
 * Binds fragment_groups_list to a LinearLayout root and five typed children: a button, a
 * RecyclerView, a LinearLayout, a TextInputLayout and a SwipeRefreshLayout. Either inflate
 * overload inflates the layout and passes its root to bind. bind searches each child by ID in a
 * fixed order and builds the binding only if all five are found; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.R;

/**
 * Binds fragment_groups_list, a LinearLayout root.
 */
public final class FragmentGroupsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton findGroupButton;

  @NonNull
  public final RecyclerView groupsList;

  @NonNull
  public final LinearLayout noGroups;

  @NonNull
  public final TextInputLayout search;

  /**
   * Found by its swipe_refresh ID below the root, unlike layouts whose root is itself the
   * SwipeRefreshLayout, so here it is a distinct view from getRoot.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentGroupsListBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton findGroupButton, @NonNull RecyclerView groupsList,
      @NonNull LinearLayout noGroups, @NonNull TextInputLayout search,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.findGroupButton = findGroupButton;
    this.groupsList = groupsList;
    this.noGroups = noGroups;
    this.search = search;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root view is returned; attaching is done by hand and
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_groups_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // Because id is set before each search, a failed check leaves id naming the view that was
      // not found; e.g. a missing search field leaves R.id.search after find_group_button,
      // groups_list and no_groups were found.
      id = R.id.find_group_button;
      MaterialButton findGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (findGroupButton == null) {
        break missingId;
      }

      id = R.id.groups_list;
      RecyclerView groupsList = ViewBindings.findChildViewById(rootView, id);
      if (groupsList == null) {
        break missingId;
      }

      id = R.id.no_groups;
      LinearLayout noGroups = ViewBindings.findChildViewById(rootView, id);
      if (noGroups == null) {
        break missingId;
      }

      id = R.id.search;
      TextInputLayout search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      // findChildViewById looks only below the root, so swipe_refresh must be a descendant of the
      // LinearLayout root, not the root itself.
      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Reached only when all five lookups returned a view; the root is cast to LinearLayout here
      // and throws ClassCastException if it is another class.
      return new FragmentGroupsListBinding((LinearLayout) rootView, findGroupButton, groupsList,
          noGroups, search, swipeRefresh);
    }
    // getResourceName gives the full package:type/entry name of the missing ID for the message,
    // and throws Resources.NotFoundException if the id matches no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
