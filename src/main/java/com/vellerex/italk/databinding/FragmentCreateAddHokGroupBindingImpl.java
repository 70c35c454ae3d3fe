/*
 * Binds the group-creation layout to its views and tints them with the theme primary colour. The
 * public constructor has mapBindings walk the inflated tree into a 12-slot array. The private
 * constructor passes those slots to the base class, clears the binding tags and calls
 * invalidateAll, which sets bit 0x1 in mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears the flags under the lock and, if bit 0x1 was set, reads the colour from the
 * root's context and applies it. The layout has no variables or observed fields, so only
 * invalidateAll starts a new pass.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Applies the theme primary colour to the fields, the member actions and the buttons.
 */
public class FragmentCreateAddHokGroupBindingImpl extends FragmentCreateAddHokGroupBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the four id-only views to their slots for mapBindings, and each slot must match a cast
     * in the private constructor. For example, spinnerExpiredTime lands in slot 9, which is passed
     * on as the Spinner.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 8 and up. Slots 0 to 7 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageViewBack, 8);
        sViewsWithIds.put(R.id.spinnerExpiredTime, 9);
        sViewsWithIds.put(R.id.textViewMembers, 10);
        sViewsWithIds.put(R.id.contactsFragmentPlaceHolder, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * -1L has every bit set, so hasPendingBindings already reports true before the constructor's
     * invalidateAll narrows the flags to 0x1.
     */
    private long mDirtyFlags = -1L;

    public FragmentCreateAddHokGroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 12 sizes the slot array: the root in slot 0, seven tagged views in 1 to 7 and
        // four id-only views in 8 to 11. A smaller count would leave slots that the constructor
        // reads out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentCreateAddHokGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.Spinner) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        // Clearing the binding tags that mapBindings located these views by frees the tags for
        // other use. Slots 8 to 11 carried no such tag, so they are left alone.
        this.buttonCancel.setTag(null);
        this.buttonCreate.setTag(null);
        this.editTextGroupDescription.setTag(null);
        this.editTextGroupName.setTag(null);
        this.imageViewAddContacts.setTag(null);
        this.imageViewCloseRemoveMode.setTag(null);
        this.imageViewRemoveMode.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so a later lookup on that view returns this object
        // instead of making a second binding.
        setRootTag(root);
        // Marks the single dirty bit, so the first executeBindings pass applies all the colours.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write from racing the read-and-clear in executeBindings.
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
        // Copying the flags and zeroing them under the lock means a request made during this pass
        // sets a fresh bit and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Tint lists on views exist only from API 21; older builds keep the plain look.
            if (getBuildSdkInt() >= 21) {
                // Each tint reads the colour afresh from the root's context, and
                // convertColorToColorStateList wraps that int in a single-colour ColorStateList.
                this.editTextGroupName.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.editTextGroupDescription.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.imageViewAddContacts.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.imageViewRemoveMode.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.imageViewCloseRemoveMode.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.buttonCreate.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
            // The cancel button gets the colour as its text colour through CustomBindingAdapter,
            // with three zero arguments. This runs outside the API check, so it applies on every
            // level.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.buttonCancel, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
        }
    }
}
