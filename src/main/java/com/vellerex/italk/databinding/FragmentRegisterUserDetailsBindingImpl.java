/*
 * Binds the register-user-details layout to typed view fields. A static table gives view ids their
 * slots in a 53-entry array, mapBindings fills that array from the inflated tree, and the private
 * constructor passes each slot, cast to its view type, into the superclass fields. No variables
 * are read; a single dirty bit is set by invalidateAll and consumed by executeBindings. That bit
 * drives one pass that tints the update button and eleven image views with the primary color that
 * ThemeColorsHelper returns for the root's context. Passes are scheduled through requestRebind
 * rather than run inline, and the flags are guarded by this object's lock.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerex.italk.R;

public class FragmentRegisterUserDetailsBindingImpl extends FragmentRegisterUserDetailsBinding {

    /**
     * Null because the layout has no included layouts, so mapBindings creates no nested bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps resource ids to array slots 13 through 52. Slots 0 to 12 have no entry here; they are
     * exactly the thirteen views whose tags the constructor clears, so mapBindings fills them from
     * their view tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Every slot must be unique and below 53, the array size passed to mapBindings. If two ids
        // shared a slot, one view would overwrite the other in the array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.register_user_details, 13);
        sViewsWithIds.put(R.id.relativeLayoutPresencePart, 14);
        sViewsWithIds.put(R.id.relativeLayoutPresenceToggle, 15);
        sViewsWithIds.put(R.id.userPresenceButton, 16);
        sViewsWithIds.put(R.id.imageViewPresence, 17);
        sViewsWithIds.put(R.id.textViewUserPresence, 18);
        sViewsWithIds.put(R.id.imageViewPresenceArrow, 19);
        sViewsWithIds.put(R.id.relativeLayoutSettingsPart, 20);
        sViewsWithIds.put(R.id.scrollView, 21);
        sViewsWithIds.put(R.id.relativeLayoutDarkLightPart, 22);
        sViewsWithIds.put(R.id.textViewDarkLight, 23);
        sViewsWithIds.put(R.id.relativeLayoutSoundPart, 24);
        sViewsWithIds.put(R.id.textViewSound, 25);
        sViewsWithIds.put(R.id.relativeLayoutPreferencesPart, 26);
        sViewsWithIds.put(R.id.textViewPreferences, 27);
        sViewsWithIds.put(R.id.relativeLayoutNotificationsPart, 28);
        sViewsWithIds.put(R.id.textViewNotifications, 29);
        sViewsWithIds.put(R.id.notificationsValue, 30);
        sViewsWithIds.put(R.id.relativeLayoutHelpPart, 31);
        sViewsWithIds.put(R.id.textViewHelp, 32);
        sViewsWithIds.put(R.id.relativeLayoutPrivacyPart, 33);
        sViewsWithIds.put(R.id.textViewPrivacy, 34);
        sViewsWithIds.put(R.id.relativeLayoutTechnicianSettingsPart, 35);
        sViewsWithIds.put(R.id.textViewTechnicianSettings, 36);
        sViewsWithIds.put(R.id.relativeLayoutAppSettingsPart, 37);
        sViewsWithIds.put(R.id.textViewSettings, 38);
        sViewsWithIds.put(R.id.textViewDevelopedBy, 39);
        sViewsWithIds.put(R.id.relativeLayoutUpdateVersionPart, 40);
        sViewsWithIds.put(R.id.textViewUpdateVersionNumber, 41);
        sViewsWithIds.put(R.id.textViewDevelopedByUpdatePanel, 42);
        sViewsWithIds.put(R.id.relativeLayoutLoginPart, 43);
        sViewsWithIds.put(R.id.relativeLayoutOnline, 44);
        sViewsWithIds.put(R.id.imageViewOnline, 45);
        sViewsWithIds.put(R.id.textViewOnline, 46);
        sViewsWithIds.put(R.id.relativeLayoutBottomPart, 47);
        sViewsWithIds.put(R.id.ViewSeparator, 48);
        sViewsWithIds.put(R.id.relativeLayoutExit, 49);
        sViewsWithIds.put(R.id.textViewExit, 50);
        sViewsWithIds.put(R.id.relativeLayoutLogOut, 51);
        sViewsWithIds.put(R.id.textViewLogOut, 52);
    }

    /**
     * mapBindings walks root and returns the 53-slot array that the private constructor consumes.
     * For example, the view with id relativeLayoutExit lands in slot 49 and is then passed at the
     * RelativeLayout position that expects it.
     */
    public FragmentRegisterUserDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    private FragmentRegisterUserDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order must match the superclass constructor's parameters, and each index picks
        // that parameter's view. Swapping two indices gives a ClassCastException or wires the
        // wrong view to a field. The 0 is the count of observed local fields, since none are
        // observed.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[48]
            , (android.widget.Button) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[45]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[30]
            , (android.view.View) bindings[13]
            , (android.widget.RelativeLayout) bindings[37]
            , (android.widget.RelativeLayout) bindings[47]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[49]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.RelativeLayout) bindings[51]
            , (android.widget.RelativeLayout) bindings[43]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.RelativeLayout) bindings[44]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[35]
            , (android.widget.RelativeLayout) bindings[40]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ScrollView) bindings[21]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[18]
            , (com.vellerex.italk.gui.views.widgets.UserPresenceButton) bindings[16]
            );
        // Clears the tags on the slot 0–12 views, including the root at slot 0, after mapBindings
        // has used them to locate those views.
        this.buttonUpdateVersion.setTag(null);
        this.imageViewDarkLight.setTag(null);
        this.imageViewExit.setTag(null);
        this.imageViewHelp.setTag(null);
        this.imageViewLogOut.setTag(null);
        this.imageViewNotifications.setTag(null);
        this.imageViewPreferences.setTag(null);
        this.imageViewPrivacy.setTag(null);
        this.imageViewSettingBackground.setTag(null);
        this.imageViewSettings.setTag(null);
        this.imageViewSound.setTag(null);
        this.imageViewTechnicianSettings.setTag(null);
        this.rootView.setTag(null);
        // Stores this binding on the root view so that DataBindingUtil.getBinding can return it
        // later.
        setRootTag(root);
        // Sets the dirty bit so that the first scheduled pass applies every tint.
        invalidateAll();
    }

    /**
     * Assignment replaces rather than ORs, because 0x1 is the only bit ever tested. The lock keeps
     * this write from racing the read-and-clear in executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until executeBindings clears the flags, and again after each
     * invalidateAll.
     */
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
     * Stores nothing and returns true for every id, because executeBindings reads no variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            return true;
    }

    /**
     * Copies and zeroes the flags under the lock. An invalidateAll that arrives during the pass
     * therefore sets a fresh bit and schedules another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
        // View.setBackgroundTintList exists only from API 21. On older builds the update button
        // keeps the background the layout gave it.
        if (getBuildSdkInt() >= 21) {

            this.buttonUpdateVersion.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
        }

            // Each call asks ThemeColorsHelper for the primary color again, so every pass applies
            // whatever color the helper returns at that moment. The trailing 0 is handed to the
            // adapter unchanged.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewDarkLight, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewExit, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewHelp, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewLogOut, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewNotifications, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewPreferences, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewPrivacy, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewSettingBackground, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewSettings, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewSound, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewTechnicianSettings, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
