/*
 * Ties the fragment_group_pending_requests_bottom_sheet layout to four typed child views plus its
 * LinearLayout root. The inflate overloads inflate the layout and pass the root to bind. bind
 * looks up each child by ID in a fixed order, and the first ID it cannot find stops it with a
 * NullPointerException naming that resource, so a binding is only built with all four views
 * present.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_group_pending_requests_bottom_sheet, a LinearLayout root.
 */
public final class FragmentGroupPendingRequestsBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyRequestsList;

  @NonNull
  public final RecyclerView requestsList;

  @NonNull
  public final TextView typeLabel;

  @NonNull
  public final ProgressBar waitSpinnerProgressBar;

  /**
   * Called only from bind, once all four views were found.
   */
  private FragmentGroupPendingRequestsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyRequestsList, @NonNull RecyclerView requestsList,
      @NonNull TextView typeLabel, @NonNull ProgressBar waitSpinnerProgressBar) {
    this.rootView = rootView;
    this.emptyRequestsList = emptyRequestsList;
    this.requestsList = requestsList;
    this.typeLabel = typeLabel;
    this.waitSpinnerProgressBar = waitSpinnerProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupPendingRequestsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupPendingRequestsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns this layout's root instead of the parent; attaching
    // happens next and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_group_pending_requests_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root's type is checked only at the final cast, so a root that is not a LinearLayout fails
   * with ClassCastException after all four searches succeed.
   */
  @NonNull
  public static FragmentGroupPendingRequestsBottomSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // Example of the exit path: if type_label is absent, the first two lookups succeed, id stays
      // at R.id.type_label, and the exception message ends with that resource's full name.
      id = R.id.empty_requests_list;
      TextView emptyRequestsList = ViewBindings.findChildViewById(rootView, id);
      if (emptyRequestsList == null) {
        break missingId;
      }

      id = R.id.requests_list;
      RecyclerView requestsList = ViewBindings.findChildViewById(rootView, id);
      if (requestsList == null) {
        break missingId;
      }

      id = R.id.type_label;
      TextView typeLabel = ViewBindings.findChildViewById(rootView, id);
      if (typeLabel == null) {
        break missingId;
      }

      id = R.id.wait_spinner_progress_bar;
      ProgressBar waitSpinnerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerProgressBar == null) {
        break missingId;
      }

      return new FragmentGroupPendingRequestsBottomSheetBinding((LinearLayout) rootView,
          emptyRequestsList, requestsList, typeLabel, waitSpinnerProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
