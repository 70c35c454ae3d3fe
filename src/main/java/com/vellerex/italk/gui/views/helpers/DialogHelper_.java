/*
 * Creates a new DialogHelper subclass instance on each getInstance_ call, storing the given
 * context and an optional root fragment; rebind replaces the stored context. init_ runs after each
 * assignment but has an empty body.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;

public final class DialogHelper_ extends DialogHelper {

    private Context context_;
    private Object rootFragment_;

    private DialogHelper_(Context context) {
        context_ = context;
        init_();
    }

    private DialogHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DialogHelper_ getInstance_(Context context) {
        return new DialogHelper_(context);
    }

    public static DialogHelper_ getInstance_(Context context, Object rootFragment) {
        return new DialogHelper_(context, rootFragment);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
