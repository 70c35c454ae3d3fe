/*
 * A mutable bean of device and app details: each String field stays null and clientVersion stays 0
 * until its setter runs. Getters return exactly what was last set, with no checks, trimming or
 * defaults added.
 */
package com.pelberen.sdk.models;

/**
 * Device and application details sent with every login request.
 */
public class LoginMetaData {
    private String imei;
    private String imsi;
    private String deviceModel;
    private String osVersion;
    private String deviceType;
    /**
     * Being an int, an unset client version reads as 0, not null.
     */
    private int clientVersion;
    /**
     * appId and appVersion are plain strings kept apart from the numeric clientVersion; nothing
     * here ties or compares them.
     */
    private String appId;
    private String appVersion;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
