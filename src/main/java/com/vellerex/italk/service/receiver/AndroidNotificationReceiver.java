/*
 * Base receiver whose onReceive only remembers the delivering context; mandatoryUpdate and
 * recommendedUpdate then use it to open StartActivity on the contacts tab in a fresh task, the
 * second also asking it to show the recommended update. The subclass must call onReceive before
 * either method, or they run without a context.
 */
package com.vellerex.italk.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.italk.gui.activities.StartActivity;
import com.vellerex.italk.gui.activities.StartActivity_;

public class AndroidNotificationReceiver extends BroadcastReceiver {

    public final String INTENT_MANDATORY_UPDATE_VERSION= "intent.iTalk.mandatory_software_update";
    public final String INTENT_RECOMMENDED_UPDATE_VERSION = "intent.iTalk.recommended_software_update";
    /**
     * Set by onReceive and read by both update methods.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
    }

    public void mandatoryUpdate(){
        // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TASK
        // discards any existing task so the start screen is the only one left.
        Intent i = StartActivity_.intent(context)
                .selectedTab(StartActivity.MainTabs.contacts)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .get();
        // The activity is only started once a context has been captured.
        if (context != null)
            context.startActivity(i);
    }

    public void recommendedUpdate(){
        Intent i = StartActivity_.intent(context)
                .selectedTab(StartActivity.MainTabs.contacts)
                .showRecommendedUpdate(true)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .get();
        if (context != null)
            context.startActivity(i);
    }
}
