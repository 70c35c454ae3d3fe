/*
 * Provides one process-wide ContactImageManager, wires in its collaborators on first request, and
 * moves loadContactImage onto a background thread. getInstance_ builds the instance once from the
 * application context. init_ then fills the inherited manager fields and only afterwards runs
 * afterInject, so the base class sees every dependency set before its own setup runs.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactImageManager_
    extends ContactImageManager
{

    private static ContactImageManager_ instance;
    private Context appContext;
    private Object rootFragment;

    private ContactImageManager_(Context context) {
        appContext = context;
    }

    private ContactImageManager_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
    }

    public static ContactImageManager_ getInstance_(Context context) {
        if (instance == null) {
            // The instance is built with no view-change notifier in place, and the caller's
            // notifier is restored unchanged afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's, so the long-lived singleton
            // does not hold on to a short-lived Activity.
            instance = new ContactImageManager_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(appContext);
        addressBookManager = AddressBookManager_.getInstance_(appContext);
        applicationDataManager = ApplicationDataManager_.getInstance_(appContext);
        context = appContext;
        afterInject();
    }


    @Override
    public void loadContactImage(final String contactId, final Boolean isAvatarProfileNeeded,final boolean isLoginUser) {
        // Runs the base implementation off the calling thread, so this override returns at once,
        // before the image has been loaded.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ContactImageManager_.super.loadContactImage(contactId, isAvatarProfileNeeded,isLoginUser);
                } catch (Throwable e) {
                    // Any failure, including errors, is handed to the default uncaught-exception
                    // handler instead of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
