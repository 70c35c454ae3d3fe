/*
 * Subclass whose factories build a new helper on each call and fill the six inherited manager
 * fields from each manager's getInstance_ with the given context. init_ runs from both
 * constructors and from rebind, which swaps the context and fetches all managers again. The stored
 * context_ is separate from the base class context, so initialize still has to be called with a
 * context and a view before updates take effect.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;

import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.LocationManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;

public final class BottomNotificationHelper_
    extends BottomNotificationHelper
{

    private Context context_;
    private Object rootFragment_;

    private BottomNotificationHelper_(Context context) {
        context_ = context;
        init_();
    }

    private BottomNotificationHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BottomNotificationHelper_ getInstance_(Context context) {
        return new BottomNotificationHelper_(context);
    }

    public static BottomNotificationHelper_ getInstance_(Context context, Object rootFragment) {
        return new BottomNotificationHelper_(context, rootFragment);
    }

    /**
     * Every manager is fetched with context_, so rebind must set the new context before calling
     * this.
     */
    private void init_() {
        addressBookManager = AddressBookManager_.getInstance_(context_);
        applicationDataManager = ApplicationDataManager_.getInstance_(context_);
        voiceManager = VoiceManager_.getInstance_(context_);
        settingsManager = SettingsManager_.getInstance_(context_);
        activityManager = ActivityManager_.getInstance_(context_);
        locationManager = LocationManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
