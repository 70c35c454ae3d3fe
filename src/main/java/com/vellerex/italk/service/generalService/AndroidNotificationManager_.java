/*
 * Lazily builds a single AndroidNotificationManager and returns it on every later call. The
 * instance is bound to the application context, not the caller's context. Before the base class's
 * afterInject runs, init_ fills its dependencies: the system NotificationManager and other
 * managers and services, each obtained from its own getInstance_.
 */
package com.vellerex.italk.service.generalService;

import android.app.NotificationManager;
import android.content.Context;

import com.vellerex.italk.gui.managers.ContactImageManager_;
import com.vellerex.italk.gui.managers.SensorProximityManager_;
import com.pelberen.sdk.services.callLogsService.ActivityService_;
import com.pelberen.sdk.services.chatService.ChatService_;
import com.pelberen.sdk.services.contactsService.ContactsService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AndroidNotificationManager_
    extends AndroidNotificationManager
{

    private Context context_;
    private Object rootFragment_;
    private static AndroidNotificationManager_ instance_;

    private AndroidNotificationManager_(Context context) {
        context_ = context;
    }

    private AndroidNotificationManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The first call decides the context. Later calls ignore their argument and return the same
     * instance.
     */
    public static AndroidNotificationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside during construction and restored afterwards,
            // so building the instance never reports to whatever notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AndroidNotificationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every dependency is assigned before afterInject, so afterInject can rely on all of them
     * being present.
     */
    private void init_() {
        notificationManager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        contactImageManager = ContactImageManager_.getInstance_(context_);
        contactsService = ContactsService_.getInstance_(context_);
        chatService = ChatService_.getInstance_(context_);
        settingsService = SettingsService_.getInstance_(context_);
        activityService = ActivityService_.getInstance_(context_);
        sensorProximityManager = SensorProximityManager_.getInstance_(context_);
        context = context_;
        afterInject();
    }

}
