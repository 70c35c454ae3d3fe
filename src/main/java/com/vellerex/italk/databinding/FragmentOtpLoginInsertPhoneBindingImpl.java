/*
 * Binds the phone-entry layout to its views and colours them with the theme primary colour. The
 * public constructor maps the view tree into a 9-slot array, and the private constructor passes
 * the slots to the base class, clears the tags and calls invalidateAll. invalidateAll sets bit 0x1
 * and requests a rebind. executeBindings then takes and clears the flags under the lock and, when
 * the bit was set, tints the two fields and the button and sets the header's text colour. With no
 * variables or observed fields, invalidateAll is the only trigger for a new pass.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Applies the theme primary colour to the header, the two fields and the next button.
 */
public class FragmentOtpLoginInsertPhoneBindingImpl extends FragmentOtpLoginInsertPhoneBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds the slot numbers for the four id-only views, which must match the casts below. For
     * example, dummyFocusedItem is put in slot 5 and handed on as a plain View.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 5 and up. Slots 0 to 4 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dummyFocusedItem, 5);
        sViewsWithIds.put(R.id.textViewCountry, 6);
        sViewsWithIds.put(R.id.spinnerCountry, 7);
        sViewsWithIds.put(R.id.termsAndPolicyTextView, 8);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * All bits set at start, so a pass counts as pending until executeBindings clears the flags.
     */
    private long mDirtyFlags = -1L;

    public FragmentOtpLoginInsertPhoneBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root in slot 0, the four tagged views in 1 to 4 and the four id-only
        // views in 5 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentOtpLoginInsertPhoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base class's field order, not slot order. For example, slot 4
        // (the button) goes first, and slot 1 (the header) goes last.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.view.View) bindings[5]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (com.vellerex.italk.gui.views.widgets.TermsAndPolicyTextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            );
        // Removes the binding tags from the tagged views and the root. The id-only views in slots
        // 5 to 8 had none.
        this.buttonNext.setTag(null);
        this.editTextCountyZipCode.setTag(null);
        this.editTextPhoneNumber.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.textViewOptHeader.setTag(null);
        // Keeps this binding on the root, so a later lookup on the same view finds it.
        setRootTag(root);
        // Sets the dirty bit, so the first pass paints the colours.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locked so this write cannot interleave with executeBindings reading and zeroing the
        // flags.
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
        // The flags are copied and zeroed under the lock. An invalidate during the pass then sets
        // a new bit and triggers another pass rather than being dropped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Tint lists on views exist only from API 21; older builds keep the plain look.
            if (getBuildSdkInt() >= 21) {
                // The colour is read from the root's context for each call and wrapped into a
                // one-colour ColorStateList.
                this.editTextCountyZipCode.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.editTextPhoneNumber.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.buttonNext.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
            // The header's text colour goes through CustomBindingAdapter with three zero
            // arguments. It sits outside the API check, so it runs on every level.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.textViewOptHeader, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
        }
    }
}
