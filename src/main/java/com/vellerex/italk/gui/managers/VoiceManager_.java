/*
 * Supplies one shared VoiceManager. The first getInstance_ call builds it on the application
 * context and fills addressBookManager and serviceConnectionManager from their own shared
 * instances. Later calls return the same object and ignore the context passed in.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoiceManager_
    extends VoiceManager
{

    private Context context_;
    private Object rootFragment_;

    private VoiceManager_(Context context) {
        context_ = context;
    }

    private VoiceManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static VoiceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VoiceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static VoiceManager_ instance_;

    /**
     * init_ must run before the instance is handed out, since every VoiceManager method reads
     * serviceConnectionManager without a null check.
     */
    private void init_() {
        addressBookManager = AddressBookManager_.getInstance_(context_);
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(context_);
    }

}
