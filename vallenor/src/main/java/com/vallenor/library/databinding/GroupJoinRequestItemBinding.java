/*
 * Abstract holder for the group join request list item that exposes the accept and decline
 * buttons, the avatar and the description text. Each static factory adds the default component
 * when none is given. It then calls ViewDataBinding.l, or g for an existing view, with the layout
 * id listitem_group_join_request. GroupJoinRequestItemBindingImpl extends this class and passes
 * the four views to the protected constructor. The constructor takes them in the order accept,
 * avatar, decline, description.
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

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class GroupJoinRequestItemBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton acceptButton;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final MaterialButton declineButton;

  @NonNull
  public final TextView description;

  protected GroupJoinRequestItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton acceptButton, CircleImageView avatar, MaterialButton declineButton,
      TextView description) {
    // The field count from the subclass is passed on unchanged before the views are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptButton = acceptButton;
    this.avatar = avatar;
    this.declineButton = declineButton;
    this.description = description;
  }

  @NonNull
  public static GroupJoinRequestItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component, so this overload inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GroupJoinRequestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards the parent and attach flag as given and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GroupJoinRequestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // This is the only inflate path that can attach to a parent; the other component overload
    // passes null and false.
    return ViewDataBinding.l(inflater, R.layout.listitem_group_join_request, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static GroupJoinRequestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Parent null and attach false make this equivalent to the one-argument inflate.
    return ViewDataBinding.l(inflater, R.layout.listitem_group_join_request, null, false, component);
  }

  public static GroupJoinRequestItemBinding bind(@NonNull View view) {
    // Uses the default component for an already inflated view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GroupJoinRequestItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of g is cast to this type, and the same layout id as the inflate factories is
    // passed.
    return (GroupJoinRequestItemBinding)g(component, view, R.layout.listitem_group_join_request);
  }
}
