package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding:databinding-runtime is not
 * served): the members the hand-kept *Binding and *BindingImpl classes in com.vallenor.library.databinding
 * call or override, under the names they use. Three pairs use short names (l = inflateInternal, g = bind,
 * m = mapBindings, q = setRootTag, p = requestRebind, n = onFieldChange, h = executeBindings), the
 * MyGroupDetails pair the long ones; each short one does what its long twin does.
 */
public abstract class ViewDataBinding implements ViewBinding {

    /** The layouts included by a data-binding layout; none of the app's has any, so it is always null. */
    public static class IncludedLayouts {
    }

    private final View mRoot;
    private boolean mPendingRebind;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            // Unlike the runtime, this binds even while the root is not attached to a window.
            if (hasPendingBindings()) {
                h();
            }
        }
    };

    /**
     * The component and field count are dropped; the runtime keeps them for its field listeners.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    @Override
    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected boolean n(int localFieldId, Object object, int fieldId) {
        return onFieldChange(localFieldId, object, fieldId);
    }

    protected void executeBindings() {
    }

    protected void h() {
        executeBindings();
    }

    /** Runs the pending bindings once, on the root's next turn of the main loop. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mRoot.post(mRebindRunnable);
    }

    protected void p() {
        requestRebind();
    }

    /** Keeps the binding as the root's tag (the runtime's way where no tag id is at hand). */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected void q(View view) {
        setRootTag(view);
    }

    /** Inflates the layout detached, adds it to the parent if asked, and binds it. */
    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return (T) bind(bindingComponent, view, layoutId);
    }

    protected static <T extends ViewDataBinding> T l(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, Object bindingComponent) {
        return inflateInternal(inflater, layoutId, parent, attachToParent, bindingComponent);
    }

    /** The binding class of the layout, built on the view; null for a layout that has none. */
    protected static ViewDataBinding bind(Object bindingComponent, View root, int layoutId) {
        return DataBinderMapperImpl.getDataBinder((DataBindingComponent) bindingComponent, root, layoutId);
    }

    protected static ViewDataBinding g(Object bindingComponent, View root, int layoutId) {
        return bind(bindingComponent, root, layoutId);
    }

    /**
     * The views a binding holds: slot 0 is the root, and each id of viewsWithIds gives the view found by
     * that id to its slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        // Unlike the runtime, views found only by their binding tags or inside included layouts
        // stay null.
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        if (viewsWithIds != null) {
            for (int i = 0; i < viewsWithIds.size(); i++) {
                bindings[viewsWithIds.valueAt(i)] = root.findViewById(viewsWithIds.keyAt(i));
            }
        }
        return bindings;
    }

    protected static Object[] m(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        return mapBindings(bindingComponent, root, numBindings, includes, viewsWithIds);
    }
}
