/*
 * Declares the data-binding holder for the listitem_group_member_invite layout, exposing its
 * avatar button and its leader and name text views. The overloads without a component argument
 * fetch DataBindingUtil's default component and forward to the deprecated overloads, which pass
 * the layout id to ViewDataBinding. A subclass fills the fields through the protected constructor.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;

public abstract class MyGroupDetailsMembersInviteItemBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton avatar;

  @NonNull
  public final TextView leader;

  @NonNull
  public final TextView name;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track. The three views
   * arrive already resolved from the layout.
   */
  protected MyGroupDetailsMembersInviteItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton avatar, TextView leader, TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.leader = leader;
    this.name = name;
  }

  @NonNull
  public static MyGroupDetailsMembersInviteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyGroupDetailsMembersInviteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding cast to this type. root and
    // attachToRoot behave as in LayoutInflater.inflate.
    return ViewDataBinding.<MyGroupDetailsMembersInviteItemBinding>inflateInternal(inflater, R.layout.listitem_group_member_invite, root, attachToRoot, component);
  }

  @NonNull
  public static MyGroupDetailsMembersInviteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyGroupDetailsMembersInviteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MyGroupDetailsMembersInviteItemBinding>inflateInternal(inflater, R.layout.listitem_group_member_invite, null, false, component);
  }

  public static MyGroupDetailsMembersInviteItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MyGroupDetailsMembersInviteItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind call maps view to a binding for the given layout id. The cast assumes the view
    // was inflated from listitem_group_member_invite.
    return (MyGroupDetailsMembersInviteItemBinding)bind(component, view, R.layout.listitem_group_member_invite);
  }
}
