/*
 * Concrete binding for the call log item layout, including a nested binding for the contact status
 * indication layout inside userDetailsPart. Work is split between this binding and the nested one.
 * invalidateAll, hasPendingBindings and setLifecycleOwner each pass through to the nested binding.
 * executeBindings clears this binding's own flags and then runs the nested binding's pending work.
 * mDirtyFlags is read and written only while synchronized on the binding.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class CallLogItemBindingImpl extends CallLogItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both the included layout and the views found by id share the nine-slot array that
        // mapBindings fills.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // The layout inside slot 1 includes contact_status_indication, and its binding is stored
        // in slot 2.
        sIncludes.setIncludes(1
            , new String[] {"contact_status_indication"}
            , new int[] {2}
            , new int[] {R.layout.contact_status_indication});
        sViewsWithIds = new SparseIntArray();
        // Views found by id take slots 3 to 8. Slot 0 is the root and slot 1 is userDetailsPart.
        sViewsWithIds.put(R.id.relativeLayoutHeaderPart, 3);
        sViewsWithIds.put(R.id.TextViewHeader, 4);
        sViewsWithIds.put(R.id.ListSeparator, 5);
        sViewsWithIds.put(R.id.viewMuteContact, 6);
        sViewsWithIds.put(R.id.viewRemoveContact, 7);
        sViewsWithIds.put(R.id.ListEndSeparator, 8);
    }
    /**
     * Starts with all bits set and is reset to 0x1 by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Binding of the included status layout, taken from slot 2.
     */
    @Nullable
    private final com.vellerex.italk.databinding.ContactStatusIndicationBinding mboundView1;

    public CallLogItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CallLogItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.vellerex.italk.databinding.ContactStatusIndicationBinding) bindings[2];
        // Registering the nested binding ties it to this one, so this binding can coordinate its
        // binding passes.
        setContainedBinding(this.mboundView1);
        this.userDetailsPart.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Invalidating the nested binding too keeps it from holding stale values after a full
        // invalidation.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts as pending here, even when this binding's own
        // flags are clear.
        if (mboundView1.hasPendingBindings()) {
            return true;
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
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The nested binding gets the same lifecycle owner, so any LiveData it observes follows
        // this row's lifecycle.
        this.mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // This binding has no expressions of its own, so clearing the flags is all its own
            // pass does before the nested binding runs.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView1);
    }

}
