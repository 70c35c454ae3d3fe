/*
 * Supplies the version manager the dialogs need: each factory call builds a new helper bound to
 * the given context, and init_ fetches the manager for that context.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;

import com.vellerex.italk.gui.managers.ApplicationVersionsManager_;

public final class UpdateVersionDialogsHelper_
        extends UpdateVersionDialogsHelper {

    private Context context_;
    private Object rootFragment_;

    private UpdateVersionDialogsHelper_(Context context) {
        context_ = context;
        init_();
    }

    private UpdateVersionDialogsHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static UpdateVersionDialogsHelper_ getInstance_(Context context) {
        return new UpdateVersionDialogsHelper_(context);
    }

    public static UpdateVersionDialogsHelper_ getInstance_(Context context, Object rootFragment) {
        return new UpdateVersionDialogsHelper_(context, rootFragment);
    }

    private void init_() {
        applicationVersionsManager = ApplicationVersionsManager_.getInstance_(context_);
    }

    /**
     * Swaps the context and fetches the manager again; dialogs already built keep the context they
     * were created with.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
