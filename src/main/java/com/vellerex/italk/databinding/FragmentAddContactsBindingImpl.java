/*
 * Binds the add-contacts fragment layout and tints the add button's background on API 21 and
 * above. The root and the button are found by binding tags, while five more views are found by id
 * through the slot table built in the static block. The constructor casts all seven slots into the
 * parent's fields, clears the tags it used and invalidates. From then on, each invalidation leads
 * to one colour pass.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Tints the add button with the theme primary colour.
 */
public class FragmentAddContactsBindingImpl extends FragmentAddContactsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 2 and up. Slots 0 to 1 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        // The header is slot 2. The numbers here must match the bindings indexes cast in the
        // private constructor.
        sViewsWithIds.put(R.id.linearLayoutHeader, 2);
        sViewsWithIds.put(R.id.imageViewBack, 3);
        sViewsWithIds.put(R.id.textViewHeader, 4);
        sViewsWithIds.put(R.id.searchViewPanel, 5);
        // Slot 6 is the highest index, so seven slots are needed.
        sViewsWithIds.put(R.id.fragmentPlaceHolder, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    private long mDirtyFlags = -1L;

    public FragmentAddContactsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 = the root in slot 0, the button in slot 1, and the five id-mapped views in slots 2 to
        // 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentAddContactsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: bindings[6] is the view with id fragmentPlaceHolder. It is passed second,
        // because the arguments follow the parent's field order, not slot order.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (com.vellerex.italk.gui.views.widgets.SearchViewPanel) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // The tag is cleared only on the tagged button and root, not on the id-mapped views.
        this.buttonAdd.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Comes after every field is set, because it schedules the first pass.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock keeps a concurrent invalidateAll from being wiped out.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Tint lists on views exist only from API 21; older builds keep the plain look.
            if (getBuildSdkInt() >= 21) {
                // The primary colour from the root's context becomes a single-colour state list
                // for every button state.
                this.buttonAdd.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
        }
    }
}
