/*
 * Concrete binding for the member-invite list item: it resolves the avatar, name and leader views
 * from the inflated tree by id and keeps a dirty flag for the rebind cycle. The public constructor
 * maps ids to slots, and the private one casts each slot into the base fields. invalidateAll then
 * marks the binding dirty and requests a rebind. executeBindings only clears the flag, as no view
 * here depends on a variable.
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
import com.google.android.material.button.MaterialButton;

public class MyGroupDetailsMembersInviteItemBindingImpl extends MyGroupDetailsMembersInviteItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers index the array that mapBindings fills: slot 0 is the root, 1 is avatar, 2
        // is name and 3 is leader, for 4 slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatar, 1);
        sViewsWithIds.put(R.id.name, 2);
        sViewsWithIds.put(R.id.leader, 3);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public MyGroupDetailsMembersInviteItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private MyGroupDetailsMembersInviteItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to the base constructor's avatar, leader, name order, so leader
        // comes from slot 3 and name from slot 2.
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the plain tag on the slot 0 view before setRootTag records this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
