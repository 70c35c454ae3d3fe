/*
 * Supplies one RestService per process, bound to the application context. The first getInstance_
 * call builds it with the view-change notifier cleared and then restored. init_ then wires the
 * HTTP manager, settings provider, contacts service and context before afterInject runs, and later
 * calls return the same object.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;

import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.http.HttpManager_;
import com.pelberen.sdk.services.contactsService.ContactsService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RestService_
        extends RestService {

    private Context context_;
    private Object rootFragment_;

 
    private RestService_(Context context) {
        super();
        context_ = context;
    }

    private RestService_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RestService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RestService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static RestService_ instance_;

 
    /**
     * afterInject comes last because it relies on the fields set above, and every request reads
     * settingsProvider and httpManager.
     */
    private void init_() {
        httpManager = HttpManager_.getInstance_(context_);
        settingsProvider = SettingsProvider_.getInstance_(context_);
        contactsService = ContactsService_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
