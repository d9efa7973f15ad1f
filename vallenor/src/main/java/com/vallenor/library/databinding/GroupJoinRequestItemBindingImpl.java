/*
 * Concrete binding for the join request item. Its static table assigns avatar, description,
 * decline button and accept button to slots 1 to 4. The constructor reorders these slots to fit
 * the superclass signature, keeps the ConstraintLayout root from slot 0, clears its tag and marks
 * the binding dirty. The remaining overrides only set, test and clear a single dirty bit under the
 * instance lock.
 */
package com.vallenor.library.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupJoinRequestItemBindingImpl extends GroupJoinRequestItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // There are no included layouts, so the slot array depends on the id table alone.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The slots follow this insertion order. The superclass wants accept, avatar, decline,
    // description, so the constructor reads bindings[4], [1], [3] and [2].
    sViewsWithIds.put(R.id.avatar, 1);
    sViewsWithIds.put(R.id.description, 2);
    sViewsWithIds.put(R.id.decline_button, 3);
    sViewsWithIds.put(R.id.accept_button, 4);
  }
  @NonNull
  private final ConstraintLayout mboundView0;

  public GroupJoinRequestItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 covers index 0 for the root and the four mapped ids at indexes 1 to 4.
    this(bindingComponent, root, ViewDataBinding.m(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private GroupJoinRequestItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields are passed, since no data field is observed.
    super(bindingComponent, root, 0
        , (MaterialButton) bindings[4]
        , (CircleImageView) bindings[1]
        , (MaterialButton) bindings[3]
        , (TextView) bindings[2]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    q(root);
    // Sets the dirty bit, so hasPendingBindings returns true right after construction.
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
        // Only bit 0 is used. h clears it, and hasPendingBindings compares the field with 0 under
        // this same lock.
        mDirtyFlags = 0x1L;
    }
    p();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Stores nothing and reports true for any id and value.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean n(int localFieldId, Object object, int fieldId) {
    // Always false, so no field change marks this binding dirty.
    return false;
  }

  @Override
  protected void h() {
      synchronized(this) {
          // Reset under the lock so a concurrent hasPendingBindings sees either the old or the
          // cleared value.
          mDirtyFlags = 0;
      }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
