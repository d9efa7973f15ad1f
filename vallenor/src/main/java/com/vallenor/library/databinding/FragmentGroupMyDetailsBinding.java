/*
 * Gathers the 18 typed children of the fragment_group_my_details tree into one object. They cover
 * the collapsing header and toolbar, banner and veil images, the events list with its empty-state
 * text, the members header with count, invite button and included member list, a private-group
 * label and lock icon, and chat, info, members and requests buttons. The included member list is
 * stored as a nested binding object. inflate builds the tree and delegates to bind, which looks
 * the IDs up in a fixed order and throws on the first absent one. The private constructor runs
 * only after every lookup has succeeded.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

/**
 * Binds fragment_group_my_details, a CoordinatorLayout root.
 */
public final class FragmentGroupMyDetailsBinding implements ViewBinding {
  /**
   * The root is held privately and exposed through getRoot, typed as CoordinatorLayout so callers
   * need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final MaterialButton chatButton;

  @NonNull
  public final TextView emptyEventsList;

  @NonNull
  public final RecyclerView eventsList;

  @NonNull
  public final AppBarLayout header;

  @NonNull
  public final MaterialButton infoButton;

  @NonNull
  public final MaterialButton membersButton;

  @NonNull
  public final TextView membersCount;

  @NonNull
  public final LinearLayout membersHeader;

  @NonNull
  public final MaterialButton membersInviteButton;

  /**
   * Unlike the other fields, this is a binding object over the included member-list subtree; its
   * inner views are reached through it.
   */
  @NonNull
  public final IncludeGroupListMemberListBinding membersList;

  @NonNull
  public final TextView privateGroup;

  @NonNull
  public final ImageView privateGroupLock;

  @NonNull
  public final MaterialButton requestsButton;

  /**
   * The swipe-to-refresh container is a separate child here; the events list is looked up on its
   * own ID rather than through this view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Typed as MaterialToolbar in this layout, so the view at R.id.toolbar must be that class or a
   * subclass, or the lookup's cast throws.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final ImageView veil;

  private FragmentGroupMyDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView banner, @NonNull MaterialButton chatButton,
      @NonNull TextView emptyEventsList, @NonNull RecyclerView eventsList,
      @NonNull AppBarLayout header, @NonNull MaterialButton infoButton,
      @NonNull MaterialButton membersButton, @NonNull TextView membersCount,
      @NonNull LinearLayout membersHeader, @NonNull MaterialButton membersInviteButton,
      @NonNull IncludeGroupListMemberListBinding membersList, @NonNull TextView privateGroup,
      @NonNull ImageView privateGroupLock, @NonNull MaterialButton requestsButton,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialToolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull ImageView veil) {
    this.rootView = rootView;
    this.banner = banner;
    this.chatButton = chatButton;
    this.emptyEventsList = emptyEventsList;
    this.eventsList = eventsList;
    this.header = header;
    this.infoButton = infoButton;
    this.membersButton = membersButton;
    this.membersCount = membersCount;
    this.membersHeader = membersHeader;
    this.membersInviteButton = membersInviteButton;
    this.membersList = membersList;
    this.privateGroup = privateGroup;
    this.privateGroupLock = privateGroupLock;
    this.requestsButton = requestsButton;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.veil = veil;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupMyDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. The root's layout_ attributes yield no layout
    // parameters until the caller adds getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupMyDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout parameters during inflation. addView attaches afterwards, and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_group_my_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupMyDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required child that is missing.
    int id;
    missingId: {
      // Lookups follow the constructor's argument order. Each typed result is cast on assignment,
      // so a view of an unexpected class at an ID throws a ClassCastException instead of taking
      // the missing-ID exit.
      id = R.id.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.chat_button;
      MaterialButton chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.empty_events_list;
      TextView emptyEventsList = ViewBindings.findChildViewById(rootView, id);
      if (emptyEventsList == null) {
        break missingId;
      }

      id = R.id.events_list;
      RecyclerView eventsList = ViewBindings.findChildViewById(rootView, id);
      if (eventsList == null) {
        break missingId;
      }

      id = R.id.header;
      AppBarLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.info_button;
      MaterialButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.members_button;
      MaterialButton membersButton = ViewBindings.findChildViewById(rootView, id);
      if (membersButton == null) {
        break missingId;
      }

      id = R.id.members_count;
      TextView membersCount = ViewBindings.findChildViewById(rootView, id);
      if (membersCount == null) {
        break missingId;
      }

      id = R.id.members_header;
      LinearLayout membersHeader = ViewBindings.findChildViewById(rootView, id);
      if (membersHeader == null) {
        break missingId;
      }

      id = R.id.members_invite_button;
      MaterialButton membersInviteButton = ViewBindings.findChildViewById(rootView, id);
      if (membersInviteButton == null) {
        break missingId;
      }

      id = R.id.members_list;
      // Fetched as a plain View because it is passed only to the nested binding's bind.
      View membersList = ViewBindings.findChildViewById(rootView, id);
      if (membersList == null) {
        break missingId;
      }
      // The nested bind runs in the middle of the sequence, after members_list is found and before
      // private_group. Anything it throws therefore stops the later seven lookups from running.
      IncludeGroupListMemberListBinding binding_membersList = IncludeGroupListMemberListBinding.bind(membersList);

      id = R.id.private_group;
      TextView privateGroup = ViewBindings.findChildViewById(rootView, id);
      if (privateGroup == null) {
        break missingId;
      }

      id = R.id.private_group_lock;
      ImageView privateGroupLock = ViewBindings.findChildViewById(rootView, id);
      if (privateGroupLock == null) {
        break missingId;
      }

      id = R.id.requests_button;
      MaterialButton requestsButton = ViewBindings.findChildViewById(rootView, id);
      if (requestsButton == null) {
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

      // The collapsing toolbar layout and the toolbar are separate lookups; both must exist even
      // though one may sit inside the other in the layout.
      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.veil;
      ImageView veil = ViewBindings.findChildViewById(rootView, id);
      if (veil == null) {
        break missingId;
      }

      // Reached only when all 18 lookups succeed. The CoordinatorLayout cast is the last check,
      // and the nested binding, not the raw view, goes into membersList.
      return new FragmentGroupMyDetailsBinding((CoordinatorLayout) rootView, banner, chatButton,
          emptyEventsList, eventsList, header, infoButton, membersButton, membersCount,
          membersHeader, membersInviteButton, binding_membersList, privateGroup, privateGroupLock,
          requestsButton, swipeRefresh, toolbar, toolbarLayout, veil);
    }
    // Example: if everything through requests_button is present but swipe_refresh is absent, id is
    // R.id.swipe_refresh, and the message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
