/*
 * Concrete binding for list_row_contact. The constructor maps the inflated views into eight slots,
 * hands six to the base class, keeps the root and the included contact_status_indication binding,
 * and schedules a first pass. The row binds no values of its own. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each also act on the included binding,
 * so the include is dirtied, queried, given the owner and run together with the row. mDirtyFlags
 * is read and written only under the object's lock.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Has no expressions of its own; it runs the included contact_status_indication binding.
 */
public class ListRowContactBindingImpl extends ListRowContactBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots, 0 to 7, the same size mapBindings is given in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // The include sits inside the view in slot 1, userDetailsPart, and its binding object is
        // stored in slot 2.
        sIncludes.setIncludes(1
            , new String[] {"contact_status_indication"}
            , new int[] {2}
            , new int[] {R.layout.contact_status_indication});
        // Views with an id and no binding take slots 3 and up. Slots 0 to 2 are the root,
        // the views found by their binding tags and the included layout bindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.relativeLayoutHeaderPart, 3);
        sViewsWithIds.put(R.id.TextViewHeader, 4);
        sViewsWithIds.put(R.id.ListSeparator, 5);
        sViewsWithIds.put(R.id.viewMuteContact, 6);
        sViewsWithIds.put(R.id.ListEndSeparator, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @Nullable
    private final com.vellerex.italk.databinding.ContactStatusIndicationBinding mboundView2;
    /**
     * Starts with every bit set, so the binding counts as dirty before invalidateAll first runs;
     * afterwards only bit 0x1 is ever set.
     */
    private long mDirtyFlags = -1L;

    public ListRowContactBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills an eight-entry array by binding tag, include and view
        // id, which the private constructor then casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ListRowContactBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order: slot 7 ListEndSeparator, 5
        // ListSeparator, 4 TextViewHeader, 3 relativeLayoutHeaderPart, 1 userDetailsPart, 6
        // viewMuteContact.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.view.View) bindings[6]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view.
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.vellerex.italk.databinding.ContactStatusIndicationBinding) bindings[2];
        // Marks the include as contained, so a rebind it requests is run through this row's
        // binding.
        setContainedBinding(this.mboundView2);
        this.userDetailsPart.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // The include is invalidated too, so the next pass rebinds it as well.
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending work for the row.
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * The layout declares no variables, so every id is accepted and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner, so any lifecycle-bound observing in it follows the
        // row's owner.
        this.mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing inside the lock means a flag set by another thread after this
            // point starts a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the include's pending bindings now, inside this pass.
        executeBindingsOn(mboundView2);
    }
}
