/*
 * Declares the data-binding holder for the listitem_group_members layout, with a CircleImageView
 * avatar and leader and name text views. It mirrors the member-invite binding in this package, but
 * it points at a different layout and types avatar as a circular image rather than a button. The
 * component-less overloads use DataBindingUtil's default component, and the deprecated ones take a
 * component and defer to ViewDataBinding.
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

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class MyGroupDetailsMembersItemBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final TextView leader;

  @NonNull
  public final TextView name;

  /**
   * Only subclasses construct this. They supply the number of observable fields and the three
   * views already found in the layout.
   */
  protected MyGroupDetailsMembersItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CircleImageView avatar, TextView leader, TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.leader = leader;
    this.name = name;
  }

  @NonNull
  public static MyGroupDetailsMembersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyGroupDetailsMembersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MyGroupDetailsMembersItemBinding>inflateInternal(inflater, R.layout.listitem_group_members, root, attachToRoot, component);
  }

  @NonNull
  public static MyGroupDetailsMembersItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyGroupDetailsMembersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attachment, the root's layout params are not resolved against a
    // container.
    return ViewDataBinding.<MyGroupDetailsMembersItemBinding>inflateInternal(inflater, R.layout.listitem_group_members, null, false, component);
  }

  public static MyGroupDetailsMembersItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MyGroupDetailsMembersItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view having been inflated from listitem_group_members; the layout id
    // tells the base class which binding to build.
    return (MyGroupDetailsMembersItemBinding)bind(component, view, R.layout.listitem_group_members);
  }
}
