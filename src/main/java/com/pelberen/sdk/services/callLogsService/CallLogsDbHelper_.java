/*
 * Supplies the construction entry points for CallLogsDbHelper and stores the context and root
 * fragment it was given. init_ is empty, so building a helper or calling rebind sets nothing
 * beyond those fields.
 */
package com.pelberen.sdk.services.callLogsService;

import android.content.Context;

/**
 * getInstance_ builds a new helper on every call; nothing is cached here.
 */
public final class CallLogsDbHelper_
    extends CallLogsDbHelper
{

    private Context context_;
    private Object rootFragment_;

    private CallLogsDbHelper_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    private CallLogsDbHelper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CallLogsDbHelper_ getInstance_(Context context) {
        return new CallLogsDbHelper_(context);
    }

    public static CallLogsDbHelper_ getInstance_(Context context, Object rootFragment) {
        return new CallLogsDbHelper_(context, rootFragment);
    }

    /**
     * The SQLiteOpenHelper superclass keeps the context it was built with; only context_ changes
     * here.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
