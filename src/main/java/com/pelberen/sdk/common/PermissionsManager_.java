/*
 * Provides one shared PermissionsManager, created on the first getInstance_ call from the
 * application context. init_ fills the inherited fields with the shared contacts, location and SIP
 * service instances and the context. The view-change notifier is swapped to null around
 * construction and restored afterward.
 */
package com.pelberen.sdk.common;

import android.content.Context;

import com.pelberen.sdk.services.Location.LocationService_;
import com.pelberen.sdk.services.contactsService.ContactsService_;
import com.pelberen.sdk.services.sip.SipService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionsManager_
    extends PermissionsManager
{

    private Context context_;
    private Object rootFragment_;

    private PermissionsManager_(Context context) {
        context_ = context;
    }

    private PermissionsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static PermissionsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PermissionsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static PermissionsManager_ instance_;

    private void init_() {
        contactsService = ContactsService_.getInstance_(context_);
        locationService = LocationService_.getInstance_(context_);
        sipService = SipService_.getInstance_(context_);
        // Must be set before any permission check, since each one passes this context to
        // ContextCompat.
        context = context_;
    }

}
