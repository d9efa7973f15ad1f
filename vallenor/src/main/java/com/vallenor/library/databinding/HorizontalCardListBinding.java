/*
 * Abstract holder for the horizontal card list grid item, whose only exposed view is a
 * RecyclerView. The static inflate and bind factories supply the default component when none is
 * given. They then call ViewDataBinding.l or g with the layout id griditem_horizontal_cards_list.
 * HorizontalCardListBindingImpl extends this class and passes the RecyclerView to the protected
 * constructor.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.R;

public abstract class HorizontalCardListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView horizontalViewPager;

  protected HorizontalCardListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView horizontalViewPager) {
    // The field count is passed through; the subclass gives 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.horizontalViewPager = horizontalViewPager;
  }

  @NonNull
  public static HorizontalCardListBinding inflate(@NonNull LayoutInflater inflater) {
    // Falls back to the default component and inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static HorizontalCardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach choice and adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HorizontalCardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Only this overload forwards a parent and attach flag to l.
    return ViewDataBinding.l(inflater, R.layout.griditem_horizontal_cards_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HorizontalCardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false attach give the same result as the one-argument inflate.
    return ViewDataBinding.l(inflater, R.layout.griditem_horizontal_cards_list, null, false, component);
  }

  public static HorizontalCardListBinding bind(@NonNull View view) {
    // Binds an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HorizontalCardListBinding bind(@NonNull View view, @Nullable Object component) {
    // The value from g is cast to this type for the horizontal card list layout id.
    return (HorizontalCardListBinding)g(component, view, R.layout.griditem_horizontal_cards_list);
  }
}
