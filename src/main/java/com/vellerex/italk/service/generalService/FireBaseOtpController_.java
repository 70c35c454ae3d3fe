/*
 * Creates FireBaseOtpController instances and stores the given context as mContext, which
 * requestOtp needs before it can set up Firebase. Every getInstance_ call builds a new object.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;

public final class FireBaseOtpController_
    extends FireBaseOtpController
{

    private Context context_;
    private Object rootFragment_;

    private FireBaseOtpController_(Context context) {
        context_ = context;
        init_();
    }

    private FireBaseOtpController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FireBaseOtpController_ getInstance_(Context context) {
        return new FireBaseOtpController_(context);
    }

    public static FireBaseOtpController_ getInstance_(Context context, Object rootFragment) {
        return new FireBaseOtpController_(context, rootFragment);
    }

    private void init_() {
        mContext = context_;
    }

    /**
     * Replaces the context used by later requestOtp calls.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
