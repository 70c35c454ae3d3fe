/*
 * Periodically asks the server for the application's version requirements, compares them with this
 * package's version code and posts the result as a sticky NewApplicationVersionEvent. initialize
 * starts a Timer whose period comes from the settings, and stop cancels it. Each tick calls
 * getApplicationNewVersionData. The latest VersionModel and VersionStatus are kept in fields read
 * by the getters and download helpers, so their answers follow the most recent server reply.
 */
package com.pelberen.sdk.services.generalService;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.models.VersionModel;
import com.pelberen.sdk.models.VersionStatus;
import com.pelberen.sdk.services.generalService.events.NewApplicationVersionEvent;
import com.pelberen.sdk.utils.GoogleUtils;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ApplicationVersionsService {

    private final String LOG_TAG = ApplicationVersionsService.class.getSimpleName();

    private Timer syncTimer;// Synchronization with server timer
    /**
     * Prevents scheduling a second timer. stop clears it, so a later initialize can start a fresh
     * one.
     */
    private boolean timerInitialized = false;//Flag to indicate if timer started

    RestService xdmService;

    SettingsProvider settingsProvider;

    Context context;

    private final Object syncObject = new Object(); // Sync object to protect the multi xdm data call from timer

    /**
     * Keeps its last value when a request returns nothing or the package lookup fails.
     */
    private VersionStatus versionStatus = VersionStatus.UP_TO_DATE;

    private VersionModel versionModel = null;


    protected void afterInject() {
    }

    private void start()
    {
        if(timerInitialized)
            return;

        // Without settings there is no interval, so nothing is scheduled. timerInitialized stays
        // false, which lets a later initialize try again.
        if (settingsProvider.getSettingsModel() == null) {
            Logger.error(LOG_TAG, "start() - failed to start because settings is null");
            return;
        }

        // stops the `syncTimer` in case it was previously started successfully
        if (syncTimer != null) {
            syncTimer.cancel();
        }

        syncTimer = new Timer(LOG_TAG + "-SyncTimer");
        // The setting is in minutes; for example, 60 gives 3,600,000 ms. A zero or negative value
        // makes scheduleAtFixedRate throw IllegalArgumentException.
        long milliSeconds = TimeUnit.MINUTES.toMillis(settingsProvider.getSettingsModel().getApplicationVersionsSyncInterval());

        // The first run is immediate (delay 0), then it repeats at the fixed period on the timer's
        // own thread.
        syncTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getApplicationNewVersionData();
            }
        }, 0, milliSeconds);

        Logger.debug(LOG_TAG, "start() - syncTimer was scheduled to " +
                settingsProvider.getSettingsModel().getApplicationVersionsSyncInterval() + " Hours");

        timerInitialized = true;

    }

    private String getDownloadUrl() {

        if (versionModel != null)
            return versionModel.getUrl();
        else
            return null;
    }

    public void setRequiredUpdateVersion(VersionStatus versionStatus) {

        SdkEventBusProvider.get().postSticky(new NewApplicationVersionEvent(versionStatus));

    }

    public void initialize() {
        start();
    }

    // stops getting application new version from timer
    public void stop() {
        timerInitialized = false;
        if (syncTimer != null)
            syncTimer.cancel();
    }

    public void getApplicationNewVersionData() {

        // Serialized on syncObject, so overlapping calls cannot interleave their request and
        // comparison.
        synchronized (syncObject) {

            // Assigned before the null check, so an empty reply also clears the URL and latest
            // version that the getters return.
            versionModel = xdmService.requestApplicationVersion();

            if (versionModel == null)
                return;

            int currentVersionNumber;

            try {
                currentVersionNumber = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).versionCode;

            } catch (PackageManager.NameNotFoundException e) {

                Logger.error(LOG_TAG, "getApplicationNewVersionData() - error, aborting.", e);
                return;

            }

            int minimumVersionCode = versionModel.getMinimumCode();
            int latestVersionCode = versionModel.getLatestCode();

            // For example, with minimum 12 and latest 15: code 10 gives OUT_DATED, 14 gives
            // UPGRADE_AVAILABLE, and 15 or higher stays UP_TO_DATE. The minimum check wins when
            // both apply.
            versionStatus = VersionStatus.UP_TO_DATE;

            if (currentVersionNumber < minimumVersionCode) {
                versionStatus = VersionStatus.OUT_DATED;
            } else if (currentVersionNumber < latestVersionCode) {
                versionStatus = VersionStatus.UPGRADE_AVAILABLE;
            }

            setRequiredUpdateVersion(versionStatus);
        }
    }

    public VersionStatus getVersionStatus() {

        return versionStatus;
    }

    public String getLastAvailableVersion() {

        if(versionModel == null)
            return null;

        return versionModel.getLatest();
    }

    public boolean isGooglePlayAvailable() {

        return GoogleUtils.isGooglePlayServicesAvailable(context);
    }

    /**
     * Requires a non-empty URL that URLUtil accepts. It stays false until a server reply has been
     * stored.
     */
    public boolean isDownloadUrlAvailable() {

        if(versionModel == null || TextUtils.isEmpty(versionModel.getUrl()))
            return false;

        return URLUtil.isValidUrl(versionModel.getUrl());
    }

    /**
     * Opens the store listing through a market URI. If no app handles it, the failure is only
     * logged.
     */
    public void downloadFromGooglePlay(){

        final String appPackageName=context.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);

        } catch (ActivityNotFoundException e){

            Log.d(LOG_TAG, e.toString());
        }
    }

    public void downloadFromUrl(){

        String downloadUrl = getDownloadUrl();
        if(downloadUrl == null)
            return;

        Uri uri = Uri.parse(downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);

        } catch (ActivityNotFoundException e){

            Log.e(LOG_TAG, e.toString());
        }
    }
}
