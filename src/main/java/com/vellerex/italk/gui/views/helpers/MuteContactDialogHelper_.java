package com.vellerex.italk.gui.views.helpers;

import android.content.Context;

import com.vellerex.italk.gui.managers.AddressBookManager_;

/**
 * Supplies the address book manager that MuteContactDialogHelper reads contact names from. Each
 * getInstance_ call builds a new helper.
 */
public final class MuteContactDialogHelper_
    extends MuteContactDialogHelper
{

    private Context context_;
    private Object rootFragment_;

    private MuteContactDialogHelper_(Context context) {
        context_ = context;
        init_();
    }

    private MuteContactDialogHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MuteContactDialogHelper_ getInstance_(Context context) {
        return new MuteContactDialogHelper_(context);
    }

    public static MuteContactDialogHelper_ getInstance_(Context context, Object rootFragment) {
        return new MuteContactDialogHelper_(context, rootFragment);
    }

    private void init_() {
        addressBookManager = AddressBookManager_.getInstance_(context_);
    }

    /**
     * Replaces the held context and runs init_ again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
