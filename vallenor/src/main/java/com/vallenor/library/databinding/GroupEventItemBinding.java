/*
 * Abstract holder for the group admin event list item layout that exposes its avatar, date and
 * event views as final fields. The static inflate and bind factories fill in the default component
 * when the caller gives none. They then call ViewDataBinding.l or g with the layout id
 * listitem_group_admins_event. GroupEventItemBindingImpl in this package extends this class and
 * hands the three views to the protected constructor.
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

public abstract class GroupEventItemBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView event;

  protected GroupEventItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircleImageView avatar, TextView date, TextView event) {
    // _localFieldCount is passed through untouched; the Impl subclass supplies 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.date = date;
    this.event = event;
  }

  @NonNull
  public static GroupEventItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes to the component overload with the default component, so the view is inflated with no
    // parent and left detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GroupEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach flag and only adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GroupEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both component-taking inflate overloads use the same layout id, and only this one forwards a
    // parent and an attach flag.
    return ViewDataBinding.l(inflater, R.layout.listitem_group_admins_event, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static GroupEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Fixes parent to null and attach to false, matching the one-argument inflate above.
    return ViewDataBinding.l(inflater, R.layout.listitem_group_admins_event, null, false, component);
  }

  public static GroupEventItemBinding bind(@NonNull View view) {
    // Binds an existing view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GroupEventItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The value from g is cast to this type, and the layout id ties the view to this binding.
    return (GroupEventItemBinding)g(component, view, R.layout.listitem_group_admins_event);
  }
}
