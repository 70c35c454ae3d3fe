/*
 * Holds keep-alive and network-switch timing values in seconds, each starting from a fixed
 * default. The copy constructor and isSettingChanged both cover the same five fields, so a copy
 * compares as unchanged until a setter alters it, and any new field has to be added to both.
 */
package com.pelberen.sdk.models;

import android.util.Log;

/**
 * Holds network "keep alive" settings.
 */
public class NetKeeperSetting {
    /**
     * Log tag, "NetKeeperSetting", used by printData.
     */
    private final String TAG = NetKeeperSetting.class.getSimpleName();
    //default values
    private boolean isNetKeeperEnabled = true; //true => enabled
    private int startDelayInSeconds = 0;//the delay from service start
    private int netKeeperInterval = 25; //keep alive interval in seconds
    private int netSwitchInterval = 300;//network switch interval in seconds
    private int netSwitchSleepTime = 40;//the period of switching network off in seconds

    //region constructor
    public NetKeeperSetting() {
    }

    /**
     * A null source leaves every field at its default, for example an interval of 25 and a switch
     * interval of 300.
     */
    public NetKeeperSetting(NetKeeperSetting netKeeperSetting) {
        if (netKeeperSetting == null)
            return;

        isNetKeeperEnabled = netKeeperSetting.isNetKeeperEnabled;
        netKeeperInterval = netKeeperSetting.netKeeperInterval;
        netSwitchInterval = netKeeperSetting.netSwitchInterval;
        netSwitchSleepTime = netKeeperSetting.netSwitchSleepTime;
        startDelayInSeconds = netKeeperSetting.startDelayInSeconds;
    }
    //endregion

    //region getters and setters
    public boolean isNetKeeperEnabled() {
        return isNetKeeperEnabled;
    }

    public void setNetKeeperEnabled(boolean netKeeperEnabled) {
        isNetKeeperEnabled = netKeeperEnabled;
    }

    public int getNetKeeperInterval() {
        return netKeeperInterval;
    }

    /**
     * The interval setters store any int, including zero or a negative value; nothing here
     * validates them.
     */
    public void setNetKeeperInterval(int netKeeperInterval) {
        this.netKeeperInterval = netKeeperInterval;
    }

    public int getNetSwitchInterval() {
        return netSwitchInterval;
    }

    public void setNetSwitchInterval(int netSwitchInterval) {
        this.netSwitchInterval = netSwitchInterval;
    }

    public int getNetSwitchSleepTime() {
        return netSwitchSleepTime;
    }

    public void setNetSwitchSleepTime(int netSwitchSleepTime) {
        this.netSwitchSleepTime = netSwitchSleepTime;
    }

    public int getStartDelayInSeconds() {
        return startDelayInSeconds;
    }

    public void setStartDelayInSeconds(int startDelayInSeconds) {
        this.startDelayInSeconds = startDelayInSeconds;
    }
    //endregion

    //region public methods
    public void printData() {
        // Builds the text by string concatenation and logs it at debug level under TAG; it returns
        // nothing.
        String str = "NetKeeperSetting:\n";

        str += "isNetKeeperEnabled = " + isNetKeeperEnabled + "\n";
        str += "netKeeperInterval = " + netKeeperInterval + "\n";
        str += "netSwitchInterval = " + netSwitchInterval + "\n";
        str += "netSwitchSleepTime = " + netSwitchSleepTime + "\n";
        str += "startDelayInSeconds = " + startDelayInSeconds + "\n";

        Log.d(TAG, str);
    }

    /**
     * True if any of the five fields differs. It expects a non-null argument, because it reads
     * that argument's fields directly. For example, changing only the interval from 25 to 30 gives
     * true.
     */
    public boolean isSettingChanged(NetKeeperSetting newSettings) {
        return startDelayInSeconds != newSettings.startDelayInSeconds
                || isNetKeeperEnabled != newSettings.isNetKeeperEnabled
                || netKeeperInterval != newSettings.netKeeperInterval
                || netSwitchInterval != newSettings.netSwitchInterval
                || netSwitchSleepTime != newSettings.netSwitchSleepTime;

    }
    //endregion

}
