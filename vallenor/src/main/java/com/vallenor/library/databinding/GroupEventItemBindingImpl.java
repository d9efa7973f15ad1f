/*
 * Concrete binding for the group admin event item. A static table maps the avatar, event and date
 * ids to slots 1 to 3. The constructor reads those slots, in the order the superclass expects,
 * from the array built for the root. It then clears the root's tag and marks the binding dirty.
 * With no variables or observed fields, the remaining overrides only set, read and clear one dirty
 * bit under the object's lock.
 */
package com.vallenor.library.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vallenor.library.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupEventItemBindingImpl extends GroupEventItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // No included layouts, so only the id table below shapes the slot array.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots follow this insertion order. The superclass takes avatar, date, event, so the
    // constructor reads bindings[1], bindings[3] and bindings[2] in that order.
    sViewsWithIds.put(R.id.avatar, 1);
    sViewsWithIds.put(R.id.event, 2);
    sViewsWithIds.put(R.id.date, 3);
  }
  @NonNull
  private final RelativeLayout mboundView0;

  public GroupEventItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 4 matches the slots the constructor reads: index 0 for the RelativeLayout root plus the
    // three mapped ids.
    this(bindingComponent, root, ViewDataBinding.m(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private GroupEventItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields are passed because the binding observes nothing.
    super(bindingComponent, root, 0
        , (CircleImageView) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    q(root);
    // Sets the dirty bit so hasPendingBindings reports true until h clears it.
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
        // Only bit 0 is used. invalidateAll sets it, h resets the whole field to 0, and
        // hasPendingBindings reads it under the same lock.
        mDirtyFlags = 0x1L;
    }
    p();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Nothing is stored, and true is returned for any id and value.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean n(int localFieldId, Object object, int fieldId) {
    // No field ids are watched, so no change ever reports this binding as dirty.
    return false;
  }

  @Override
  protected void h() {
      synchronized(this) {
          // Clearing under the lock keeps this write ordered with the reads in hasPendingBindings.
          mDirtyFlags = 0;
      }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
