/*
 * Wires the controller's beans: each getInstance_ call builds a new instance and fills httpManager
 * and settingsService from the given context, and rebind() switches to a new context and repeats
 * that injection.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;

import com.pelberen.sdk.http.HttpManager_;

public final class PelephoneOtpController_
        extends PelephoneOtpController {

    private Context context_;

    private Object rootFragment_;

    private PelephoneOtpController_(Context context) {
        context_ = context;
        init_();
    }

    private PelephoneOtpController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static PelephoneOtpController_ getInstance_(Context context) {
        return new PelephoneOtpController_(context);
    }

    public static PelephoneOtpController_ getInstance_(Context context, Object rootFragment) {
        return new PelephoneOtpController_(context, rootFragment);
    }

    private void init_() {
        httpManager = HttpManager_.getInstance_(context_);
        // SettingsService_ hands back one shared instance, so every controller gets the same
        // settings service.
        settingsService = SettingsService_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
