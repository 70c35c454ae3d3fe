/*
 * Supplies the dependencies that ChatAttachmentFileHelper leaves unset. Each getInstance_ call
 * builds a new instance, and init_ copies the given Context into the parent's context field and
 * fetches a PermissionsManager_ for it. rebind swaps in another Context and reruns init_, so both
 * parent fields follow the new Context. The optional rootFragment is only stored.
 */
package com.pelberen.sdk.services.chatService;

import android.content.Context;

import com.pelberen.sdk.common.PermissionsManager_;

public final class ChatAttachmentFileHelper_
    extends ChatAttachmentFileHelper
{

    private Context context_;
    private Object rootFragment_;

    private ChatAttachmentFileHelper_(Context context) {
        context_ = context;
        init_();
    }

    private ChatAttachmentFileHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ChatAttachmentFileHelper_ getInstance_(Context context) {
        return new ChatAttachmentFileHelper_(context);
    }

    public static ChatAttachmentFileHelper_ getInstance_(Context context, Object rootFragment) {
        return new ChatAttachmentFileHelper_(context, rootFragment);
    }

    /**
     * This must run before any inherited method, because the parent reads both of these fields
     * without setting them.
     */
    private void init_() {
        permissionsManager = PermissionsManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
