/*
 * A process-wide ChatManager created on first use with the application context. init_ then fills
 * in the manager's two collaborators from their own singletons; the view-change notifier is
 * cleared during creation and then restored.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatManager_
    extends ChatManager
{

    /**
     * Created once and never reset.
     */
    private static ChatManager_ instance;
    private Context context;
    private Object rootFragment;

    private ChatManager_(Context context) {
        this.context = context;
    }

    private ChatManager_(Context context, Object rootFragment) {
        this.context = context;
        this.rootFragment = rootFragment;
    }

    public static ChatManager_ getInstance_(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context so the singleton holds no Activity.
            instance = new ChatManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        // Must run before any ChatManager method, since they all read serviceConnectionManager.
        addressBookManager = AddressBookManager_.getInstance_(context);
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(context);
    }

}
