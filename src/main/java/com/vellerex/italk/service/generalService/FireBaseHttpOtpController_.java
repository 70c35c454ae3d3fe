/*
 * Creates FireBaseHttpOtpController instances and fills in their HTTP manager and context from the
 * given context. Every getInstance_ call builds a new object, and rebind re-runs the same wiring
 * for a different context.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;

import com.pelberen.sdk.http.HttpManager_;

public final class FireBaseHttpOtpController_
    extends FireBaseHttpOtpController
{

    private Context context_;
    private Object rootFragment_;

    private FireBaseHttpOtpController_(Context context) {
        context_ = context;
        init_();
    }

    private FireBaseHttpOtpController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FireBaseHttpOtpController_ getInstance_(Context context) {
        return new FireBaseHttpOtpController_(context);
    }

    public static FireBaseHttpOtpController_ getInstance_(Context context, Object rootFragment) {
        return new FireBaseHttpOtpController_(context, rootFragment);
    }

    private void init_() {
        httpManager = HttpManager_.getInstance_(context_);
        mContext = context_;
    }

    /**
     * Replaces the context and fetches the HTTP manager again for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
