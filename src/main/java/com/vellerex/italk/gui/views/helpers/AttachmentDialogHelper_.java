/*
 * Subclass that adds factory methods: each getInstance_ call builds a new object holding the given
 * context and, in the second form, a root fragment. The constructors are private, so instances
 * come only from these factories, and rebind swaps the stored context.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;

public final class AttachmentDialogHelper_
    extends AttachmentDialogHelper
{

    private Context context_;
    private Object rootFragment_;

    private AttachmentDialogHelper_(Context context) {
        context_ = context;
        init_();
    }

    private AttachmentDialogHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AttachmentDialogHelper_ getInstance_(Context context) {
        return new AttachmentDialogHelper_(context);
    }

    public static AttachmentDialogHelper_ getInstance_(Context context, Object rootFragment) {
        return new AttachmentDialogHelper_(context, rootFragment);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
