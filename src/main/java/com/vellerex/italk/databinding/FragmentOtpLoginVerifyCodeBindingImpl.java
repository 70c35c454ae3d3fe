/*
 * Binds the code-verification layout to its views and applies the theme primary colour. The public
 * constructor maps the view tree into an 8-slot array, and the private constructor passes the
 * slots to the base class, clears the binding tags and calls invalidateAll. invalidateAll sets bit
 * 0x1 and asks for a rebind. executeBindings takes and clears the flags under the lock and, when
 * the bit was set, tints the field and the login button. It then sets the text colour of the label
 * and both text actions. No variables or observed fields exist, so only invalidateAll schedules
 * another pass.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Applies the theme primary colour to the label, the code field, the login button and the
 * two text actions.
 */
public class FragmentOtpLoginVerifyCodeBindingImpl extends FragmentOtpLoginVerifyCodeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns slots 6 and 7 to the two id-only views, and the casts below depend on them. For
     * example, termsAndPolicyTextView in slot 7 is cast to TermsAndPolicyTextView.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 6 and up. Slots 0 to 5 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.phoneNumberText, 6);
        sViewsWithIds.put(R.id.termsAndPolicyTextView, 7);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    /**
     * Starts with every bit set, so hasPendingBindings is true before any pass has run.
     */
    private long mDirtyFlags = -1L;

    public FragmentOtpLoginVerifyCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root in slot 0, the five tagged views in 1 to 5 and the two id-only
        // views in 6 and 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentOtpLoginVerifyCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base class's field order. For example, slot 3 (the button) comes
        // first, and slot 1 (the label) comes last.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (com.vellerex.italk.gui.views.widgets.TermsAndPolicyTextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the binding tags on the five tagged views and the root. Slots 6 and 7 never had
        // one.
        this.buttonLogin.setTag(null);
        this.editTextPassword.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.textViewResendSMS.setTag(null);
        this.textViewWrongNumber.setTag(null);
        this.verifyPhoneNumberLabel.setTag(null);
        // Records this binding on the root so that a lookup on the view returns it.
        setRootTag(root);
        // Sets the dirty bit, so the first pass applies the colours.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The lock pairs with the one in executeBindings, so a set and a clear never
            // interleave.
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
        // Read and zeroed as one step under the lock. A request that arrives mid-pass leaves a new
        // bit and gets its own pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Tint lists on views exist only from API 21; older builds keep the plain look.
            if (getBuildSdkInt() >= 21) {
                // Each tint reads the colour from the root's context and wraps it into a
                // single-colour ColorStateList.
                this.editTextPassword.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.buttonLogin.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
            // The three text colours go through CustomBindingAdapter with three zero arguments,
            // outside the API check, so they run on every level.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.verifyPhoneNumberLabel, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.textViewResendSMS, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.textViewWrongNumber, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
        }
    }
}
