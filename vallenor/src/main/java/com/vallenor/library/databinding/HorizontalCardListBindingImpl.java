/*
 * Concrete binding for the horizontal card list item. It has no id table, because its single view
 * is the root, which the constructor takes from slot 0 as the RecyclerView. After clearing that
 * view's tag it marks the binding dirty. The overrides track only one dirty bit, guarded by the
 * instance lock.
 */
package com.vallenor.library.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalCardListBindingImpl extends HorizontalCardListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // No id table is needed because the RecyclerView is the root itself, read from index 0.
    sViewsWithIds = null;
  }

  public HorizontalCardListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 1 is the single slot the constructor reads, bindings[0].
    this(bindingComponent, root, ViewDataBinding.m(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private HorizontalCardListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RecyclerView) bindings[0]
        );
    // horizontalViewPager and the root are the same view here, so the root's tag is cleared
    // through the field.
    this.horizontalViewPager.setTag(null);
    q(root);
    // Sets bit 0 so hasPendingBindings is true until h clears it.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    p();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Nothing is stored, and true is returned for any input.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean n(int localFieldId, Object object, int fieldId) {
    // No field is observed, so the result is always false.
    return false;
  }

  @Override
  protected void h() {
      synchronized(this) {
          // Clears all flags under the lock used by hasPendingBindings and invalidateAll.
          mDirtyFlags = 0;
      }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
