/*
 * Gives typed access to the chats list layout: a MaterialToolbar, a TextInputLayout with a
 * TextInputEditText, a SwipeRefreshLayout and a RecyclerView, all under a RelativeLayout root.
 * Both inflate paths end in bind, which resolves each view once and fails fast with the missing
 * view's resource name instead of yielding a binding with null fields.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentChatsListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView chatsList;

  @NonNull
  public final TextInputLayout search;

  @NonNull
  public final TextInputEditText searchInput;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentChatsListBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView chatsList, @NonNull TextInputLayout search,
      @NonNull TextInputEditText searchInput, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.chatsList = chatsList;
    this.search = search;
    this.searchInput = searchInput;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attaching afterwards keeps root as the inflated view, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_chats_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatsListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Lookups run chats_list, search, searchInput, swipe_refresh, toolbar; the first null breaks
    // out with id set to that view, so a layout missing only the toolbar still performs the four
    // earlier lookups before failing.
    missingId: {
      id = R.id.chats_list;
      RecyclerView chatsList = ViewBindings.findChildViewById(rootView, id);
      if (chatsList == null) {
        break missingId;
      }

      id = R.id.search;
      TextInputLayout search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      // search and searchInput are separate lookups by separate ids, each taken from under
      // rootView, so both must be present in the layout.
      id = R.id.searchInput;
      TextInputEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast rather than searched for; a non-RelativeLayout root throws
      // ClassCastException.
      return new FragmentChatsListBinding((RelativeLayout) rootView, chatsList, search, searchInput,
          swipeRefresh, toolbar);
    }
    // The failed id becomes a resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
