/*
 * Holds one mutable set of SDK settings, each field starting at the default written in its
 * declaration. The settings cover login token and phone number, ptt signalling strings and timing,
 * location and hotspot polling, notification and reply behaviour, URL, domain and port strings,
 * SIP transport, video and audio codec switches, and per-output volume levels. The no-argument
 * constructor keeps those defaults. The copy constructor takes every field from another instance:
 * it builds fresh NetKeeperSetting and OtpSettings objects and shares all other references.
 * Accessors read and write the fields directly, with no validation, locking or change
 * notification, so any value is stored exactly as given.
 */
package com.pelberen.sdk.models;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.models.sip.PttType;
import com.pelberen.sdk.models.sip.SipStack;
import com.pelberen.sdk.models.sip.TransportType;
import com.pelberen.sdk.models.sip.VideoMaxBandWidth;
import com.pelberen.sdk.models.sip.VideoMode;
import com.pelberen.sdk.models.userProfile.CallsMode;

/**
 * Fields mix primitive booleans with boxed Boolean. A boxed field such as useProxy or useVideo can
 * hold null after its setter is given null, and a caller that unboxes the getter's result then
 * gets a NullPointerException. Primitive fields can never be null.
 */
public class SettingsModel {

    /**
     * Starts as the empty string rather than null, so reading it before any login gives "".
     * setUserToken(null) still stores null, because setters do not check their input.
     */
    private String userToken = "";
    private String loginPhoneNumber ="";

    /**
     * Defaults to true, so statistics reporting is on for every new instance until
     * setReportStatistics(false) is called.
     */
    private boolean reportStatistics = true;

    /**
     * The three ptt marker strings default to one-character values and are copied unchanged.
     * Nothing here checks that they are non-empty or that they differ from each other.
     */
    private String pttOn = "*";
    private String pttOff = "#";
    private String pttBusy = "+";

    /**
     * Defaults to PttType.SIP_INFO. The copy constructor copies it as the same enum constant.
     */
    private PttType pttType = PttType.SIP_INFO;

    /**
     * Both values are long with no unit written here. With the defaults of 5000 and 6000, the
     * timeout is 1000 larger than the keep-alive interval, but nothing in this class keeps that
     * ordering when either setter is called.
     */
    private long pttKeepAliveInterval = 5000;
    private long pttTimeout = 6000;

    /**
     * False by default, and copied as is, so a copied model starts calls the same way its source
     * does.
     */
    private boolean speakerOnCallStart = false;

    /**
     * The incoming sound and vibration flags are read through isEnablePttSoundIndicationOnIncoming
     * and isEnablePttVibrationIndicationOnIncoming, whose names differ from these fields.
     */
    private boolean pttSoundIndicationOnIncoming = true;
    private boolean pttVibrationIndicationOnIncoming = true;
    private boolean pttEarphonesLockButton = false;
    private boolean pttSoundIndicationOnOut = true;
    /**
     * Written with the fully qualified name, but it is the same Logger.LogLevel type that the
     * getter and setter use. The default level is INFO.
     */
    private com.pelberen.sdk.common.Logger.LogLevel logLevel = Logger.LogLevel.INFO;
    /**
     * Defaults to LoginType.OTP_FIRE_BASE and is independent of otpSettings, which is held
     * separately below.
     */
    private LoginType loginType = LoginType.OTP_FIRE_BASE;
    /**
     * sessionTimeout, callLogsCount and emergencyCallPriority are plain ints with defaults 30, 10
     * and 100. No range is enforced, so zero or negative values are stored if given.
     */
    private int sessionTimeout = 30;
    private int callLogsCount = 10;
    private int emergencyCallPriority = 100;

    /**
     * Location use is on by default. The interval (2) and threshold (100) keep their values even
     * when useLocation is false, since each is set separately.
     */
    private boolean useLocation = true;
    private int locationInterval = 2;
    private int locationThresholdMeters = 100;
    /**
     * Read and written through getUserDefaultHomePage and setUserDefaultHomePage, whose names
     * differ from this field.
     */
    private HomepageOption defaultHomepage = HomepageOption.pttHome;
    private UserLocationMethod userLocationMethod = UserLocationMethod.BalancedPower;

    /**
     * User and group notifications each have their own NotificationsType. Both start as ALL and
     * change independently through separate setters.
     */
    private NotificationsType usersNotificationsType = NotificationsType.ALL;
    private NotificationsType groupsNotificationsType = NotificationsType.ALL;

    /**
     * Defaults are 30 and 60. Each has its own setter and the copy constructor copies both.
     */
    private int hotSpotScanInterval = 30;
    private int hotSpotValidityDefaultTime = 60;

    private boolean autoPlayOnBluetooth = true;
    private boolean pttDuringCellularCall = false;
    /**
     * Null until setLastAudioSource is called, so on a fresh instance getLastAudioSource returns
     * null and callers must handle that case.
     */
    private AudioSource lastAudioSource = null;
    private boolean soundBoost = false;

    /**
     * Set only by its initializer and by the copy constructor, and this class has no getter or
     * setter for it.
     */
    private boolean playToEarpiece = false;
    private boolean enableMessaging = true;
    /**
     * Both timeouts are ints (5000 and 2000 by default) with no unit written here and no
     * validation.
     */
    private int activeSpeakerNotificationTimeout = 5000;
    private int replyModeReturnToDefaultGroupTimeout = 2000;
    /**
     * Contact ids default to the empty string. The model never checks them against any list of
     * contacts.
     */
    private String defaultReplyContactId = "";

    private String focusModeContactId = "";

    /**
     * This class assigns it only in its initializer and in the copy constructor, so from this
     * class's own code every instance holds 10.
     */
    private int loginByDeviceSyncInterval = 10;

    /**
     * True by default. The copy constructor carries the value over along with the SIP fields.
     */
    private boolean verifyServerCertificate = true;

    /**
     * Sync intervals default to 30, 240 and 1440. Each is an int with its own setter and no bounds
     * check.
     */
    private int wssSyncInterval = 30;
    private int applicationVersionsSyncInterval = 240;
    private int notifyRecommendedVersionInterval = 1440;

    /**
     * All four start as empty strings. wssPort is a String rather than a number, so any parsing is
     * left to whoever reads it.
     */
    private String wssUrl = "";
    private String messagingUrl = "";
    private String wssDomain = "";
    private String wssPort = "";

    /**
     * callsMode defaults to SINGLE_CALL and replyMode to RECENT_CONTACT. Both are enum references
     * copied as is.
     */
    private CallsMode callsMode = CallsMode.SINGLE_CALL;
    private ReplyMode replyMode = ReplyMode.RECENT_CONTACT;
    /**
     * Boxed Boolean exposed through get7SecondsWindow and set7SecondsWindow. Unlike a primitive,
     * it can be set to null.
     */
    private Boolean sevenSecondsWindow = true;

    /**
     * The output levels are ints defaulting to 5, and gainVolume defaults to 100. microphoneLevel
     * is a float starting at 1.0f, so it uses a different scale type from the other levels.
     */
    private int speakerLevel = 5;
    private float microphoneLevel = 1.0f;
    private int earpieceLevel = 5;
    private int headphonesLevel = 5;
    private int bluetoothLevel = 5;
    private int gainVolume = 100;

    // <editor-fold defaultstate="collapsed" desc="Sip Login details">

    private SipStack sipStack = SipStack.PjSip;
    /**
     * Stored as a Java short, so only -32768 to 32767 fits. For example, (short) 40000 becomes
     * -25536 before it even reaches setTransportPort.
     */
    private short transportPort = 0;
    /**
     * useRegistrar is a primitive boolean, while useProxy below is a boxed Boolean that can be
     * null.
     */
    private boolean useRegistrar = false;
    private TransportType sipTransportType = TransportType.TCP;
    /**
     * Register and proxy domains and ports are all strings that start empty. Ports are not parsed
     * or range-checked here.
     */
    private String registerDomain = "";
    private String registerPort = "";
    private Boolean useProxy = false;
    private String proxyDomain = "";
    private String proxyPort = "";


    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Sip Video details">

    private Boolean useVideo = true;
    private Boolean useH264 = true;
    /**
     * The default Size is created once per instance. The copy constructor shares this same Size
     * object with its source instead of creating a new one.
     */
    private Size videoSize = new Size(480, 704);
    private Boolean useH263 = false;

    /**
     * BFCP, its TCP flag and NetSense all default to false. They are boxed Booleans, so each can
     * also hold null.
     */
    private Boolean enableBFCP = false;
    private Boolean bfcpUseTCP = false;
    /**
     * Defaults to VideoMaxBandWidth.kbps1920, with VideoMode.MOTION as the default video mode.
     */
    private VideoMaxBandWidth maxBandWidth = VideoMaxBandWidth.kbps1920;
    private VideoMode videoMode = VideoMode.MOTION;
    private Boolean enableNetSense = false;

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Sip Audio details">

    private Boolean usePCMA = false;
    private Boolean usePCMU = false;
    private Boolean useAMR = true;
    private Boolean useAMR_WB = true;
    private Boolean useOPUS = true;
    private Boolean useG729 = false;
    private Boolean useTelephoneEvent = false;
    private Boolean useSpeex_NB = false;
    private Boolean useSpeex_WB = false;

    private boolean enabledRtcpTimeOut = true;
    /**
     * The default is 10000. It is set and copied separately from enabledRtcpTimeOut, and turning
     * that flag off leaves the stored value unchanged.
     */
    private int rtcpTimeOut = 10000;


    /**
     * Every new instance gets its own NetKeeperSetting, so two default-constructed models never
     * share one.
     */
    private NetKeeperSetting netKeeperSetting = new NetKeeperSetting();


    // </editor-fold>

    private OtpSettings otpSettings = new OtpSettings(null);

    /**
     * RTP statistics are off by default and attachments are on by default.
     */
    private boolean enableRtpStatistics =  false;
    private boolean enableAttachments =  true;


    /**
     * Leaves every field at its declared default.
     */
    public SettingsModel(){

    }

    /**
     * Copies field by field from source. Passing a null source throws a NullPointerException on
     * the first read of source.userToken. Most references, such as strings, enums, lastAudioSource
     * and videoSize, are shared with the source. Only netKeeperSetting and otpSettings are rebuilt
     * through their own constructors.
     */
    public SettingsModel(SettingsModel source) {
        this.userToken = source.userToken;
        this.loginPhoneNumber = source.loginPhoneNumber;
        this.reportStatistics = source.reportStatistics;

        this.pttOn = source.pttOn;
        this.pttOff = source.pttOff;

        this.pttType = source.pttType;
        this.pttBusy = source.pttBusy;
        this.pttKeepAliveInterval = source.pttKeepAliveInterval;
        this.pttTimeout = source.pttTimeout;
        this.speakerOnCallStart = source.speakerOnCallStart;

        this.pttSoundIndicationOnIncoming = source.pttSoundIndicationOnIncoming;
        this.pttVibrationIndicationOnIncoming = source.pttVibrationIndicationOnIncoming;
        this.pttSoundIndicationOnOut = source.pttSoundIndicationOnOut;
        this.pttEarphonesLockButton = source.pttEarphonesLockButton;
        this.useLocation = source.useLocation;
        this.userLocationMethod = source.userLocationMethod;
        this.groupsNotificationsType = source.groupsNotificationsType;
        this.usersNotificationsType = source.usersNotificationsType;
        this.locationInterval = source.locationInterval;
        this.locationThresholdMeters = source.locationThresholdMeters;
        this.hotSpotScanInterval = source.hotSpotScanInterval;
        this.hotSpotValidityDefaultTime = source.hotSpotValidityDefaultTime;
        this.autoPlayOnBluetooth = source.autoPlayOnBluetooth;
        this.pttDuringCellularCall = source.pttDuringCellularCall;
        // Copied by reference, so both models point at the same AudioSource object, or both hold
        // null.
        this.lastAudioSource = source.lastAudioSource;

        this.soundBoost = source.soundBoost;
        this.playToEarpiece = source.playToEarpiece;
        this.activeSpeakerNotificationTimeout = source.activeSpeakerNotificationTimeout;
        this.replyModeReturnToDefaultGroupTimeout = source.replyModeReturnToDefaultGroupTimeout;
        this.defaultReplyContactId = source.defaultReplyContactId;
        this.defaultHomepage = source.defaultHomepage;
        this.focusModeContactId = source.focusModeContactId;
        this.loginByDeviceSyncInterval = source.loginByDeviceSyncInterval;
        this.logLevel = source.logLevel;
        this.wssSyncInterval = source.wssSyncInterval;
        this.applicationVersionsSyncInterval = source.applicationVersionsSyncInterval;
        this.notifyRecommendedVersionInterval = source.notifyRecommendedVersionInterval;
        this.wssUrl = source.wssUrl;
        this.messagingUrl = source.messagingUrl;
        this.wssDomain = source.wssDomain;
        this.wssPort = source.wssPort;

        this.sipStack = source.sipStack;
        this.transportPort = source.transportPort;
        this.useRegistrar = source.useRegistrar;
        this.verifyServerCertificate = source.verifyServerCertificate;
        this.sipTransportType = source.sipTransportType;
        this.registerDomain = source.registerDomain;
        this.registerPort = source.registerPort;
        this.useProxy = source.useProxy;
        this.proxyDomain = source.proxyDomain;
        this.proxyPort = source.proxyPort;



        this.useVideo = source.useVideo;
        this.useH264 = source.useH264;
        this.useH263 = source.useH263;
        // Same Size object as the source. Changing it through one model's getVideoSize would be
        // seen by the other.
        this.videoSize = source.videoSize;
        this.enableBFCP = source.enableBFCP;
        this.bfcpUseTCP = source.bfcpUseTCP;
        this.maxBandWidth = source.maxBandWidth;
        this.videoMode = source.videoMode;
        this.enableNetSense = source.enableNetSense;


        this.usePCMA = source.usePCMA;
        this.usePCMU = source.usePCMU;
        this.useAMR = source.useAMR;
        this.useAMR_WB = source.useAMR_WB;
        this.useOPUS = source.useOPUS;
        this.useG729 = source.useG729;
        this.useSpeex_NB = source.useSpeex_NB;
        this.useSpeex_WB = source.useSpeex_WB;
        this.useTelephoneEvent = source.useTelephoneEvent;

        this.loginType = source.loginType;
        this.enabledRtcpTimeOut = source.enabledRtcpTimeOut;
        this.rtcpTimeOut = source.rtcpTimeOut;

        this.enableRtpStatistics = source.enableRtpStatistics;
        this.enableMessaging = source.enableMessaging;
        this.sessionTimeout = source.sessionTimeout;
        this.callLogsCount = source.callLogsCount;
        this.emergencyCallPriority = source.emergencyCallPriority;

        // Building new objects here keeps later changes to this model's NetKeeperSetting and
        // OtpSettings from reaching the source. If source.netKeeperSetting was set to null, null
        // is passed to NetKeeperSetting's constructor.
        this.netKeeperSetting = new NetKeeperSetting(source.netKeeperSetting);
        // If source.otpSettings was set to null, this makes the same new OtpSettings(null) call
        // that the field initializer uses.
        this.otpSettings = new OtpSettings(source.otpSettings);

        this.callsMode = source.callsMode;
        this.replyMode = source.replyMode;
        this.sevenSecondsWindow = source.sevenSecondsWindow;

        this.speakerLevel = source.speakerLevel;
        this.earpieceLevel = source.earpieceLevel;
        this.bluetoothLevel = source.bluetoothLevel;
        this.headphonesLevel = source.headphonesLevel;
        this.microphoneLevel = source.microphoneLevel;
        // gainVolume is copied last among the level fields, after microphoneLevel, and the order
        // has no effect since every copy is independent.
        this.gainVolume=source.gainVolume;
        this.enableAttachments = source.enableAttachments;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getLoginPhoneNumber() {
        return loginPhoneNumber;
    }

    public void setLoginPhoneNumber(String loginPhoneNumber) {
        this.loginPhoneNumber = loginPhoneNumber;
    }

    public boolean isReportStatistics() {
        return reportStatistics;
    }

    public void setReportStatistics(boolean reportStatistics) {
        this.reportStatistics = reportStatistics;
    }

    public String getPttOn() {
        return pttOn;
    }

    public void setPttOn(String pttOn) {
        this.pttOn = pttOn;
    }


    public String getPttOff() {
        return pttOff;
    }

    public void setPttOff(String pttOff) {
        this.pttOff = pttOff;
    }


    public String getPttBusy() {
        return pttBusy;
    }

    public void setPttBusy(String pttBusy) {
        this.pttBusy = pttBusy;
    }

    public PttType getPttType() {
        return pttType;
    }

    public void setPttType(PttType pttType) {
        this.pttType = pttType;
    }

    public long getPttKeepAliveInterval() {
        return pttKeepAliveInterval;
    }

    public void setPttKeepAliveInterval(long pttKeepAliveInterval) {
        this.pttKeepAliveInterval = pttKeepAliveInterval;
    }

    public long getPttTimeout() {
        return pttTimeout;
    }

    public void setPttTimeout(long pttTimeout) {
        this.pttTimeout = pttTimeout;
    }

    public boolean isSpeakerOnCallStart() {
        return speakerOnCallStart;
    }

    public void setSpeakerOnCallStart(boolean speakerOnCallStart) {
        this.speakerOnCallStart = speakerOnCallStart;
    }

    /**
     * Returns pttSoundIndicationOnIncoming. The "Enable" in the name has no separate field behind
     * it.
     */
    public boolean isEnablePttSoundIndicationOnIncoming() {
        return pttSoundIndicationOnIncoming;
    }


    public boolean isEnablePttVibrationIndicationOnIncoming() {
        return pttVibrationIndicationOnIncoming;
    }

    public void setPttVibrationIndicationOnIncoming(boolean pttVibrationIndicationOnIncoming) {
        this.pttVibrationIndicationOnIncoming = pttVibrationIndicationOnIncoming;
    }

    public void setPttSoundIndicationOnIncoming(boolean pttSoundIndicationOnIncoming) {
        this.pttSoundIndicationOnIncoming = pttSoundIndicationOnIncoming;
    }

    public boolean isEnablePttSoundIndicationOnOut() {
        return pttSoundIndicationOnOut;
    }

    /**
     * Writes pttSoundIndicationOnOut despite the setEnable prefix, and pairs with
     * isEnablePttSoundIndicationOnOut.
     */
    public void setEnablePttSoundIndicationOnOut(boolean pttSoundIndicationOnOut) {
        this.pttSoundIndicationOnOut = pttSoundIndicationOnOut;
    }

    public boolean isPttEarphonesLockButton() {
        return pttEarphonesLockButton;
    }

    public void setPttEarphonesLockButton(boolean pttEarphonesLockButton) {
        this.pttEarphonesLockButton = pttEarphonesLockButton;
    }

    public Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(Logger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public boolean isUseLocation() {
        return useLocation;
    }

    public void setUseLocation(boolean useLocation) {
        this.useLocation = useLocation;
    }

    public int getLocationInterval() {
        return locationInterval;
    }

    public void setLocationInterval(int locationInterval) {
        this.locationInterval = locationInterval;
    }

    public int getLocationThresholdMeters() {
        return locationThresholdMeters;
    }

    public int getHotSpotScanInterval() {
        return hotSpotScanInterval;
    }

    public void setHotSpotScanInterval(int hotSpotScanInterval) {
        this.hotSpotScanInterval = hotSpotScanInterval;
    }

    public int getHotSpotValidityDefaultTime() {
        return hotSpotValidityDefaultTime;
    }

    public void setHotSpotValidityDefaultTime(int hotSpotValidityDefaultTime) {
        this.hotSpotValidityDefaultTime = hotSpotValidityDefaultTime;
    }

    public void setLocationThresholdMeters(int locationThresholdMeters) {
        this.locationThresholdMeters = locationThresholdMeters;
    }

    /**
     * Returns the defaultHomepage field, which is pttHome unless changed.
     */
    public HomepageOption getUserDefaultHomePage() {
        return defaultHomepage;
    }

    public void setUserDefaultHomePage(HomepageOption defaultHomepage) {
        this.defaultHomepage = defaultHomepage;
    }

    public UserLocationMethod getUserLocationMethod() {
        return userLocationMethod;
    }

    public NotificationsType getGroupsNotificationsType() {
        return groupsNotificationsType;
    }

    public NotificationsType getUsersNotificationsType() {
        return usersNotificationsType;
    }

    public void setUserLocationMethod(UserLocationMethod userLocationMethod) {
        this.userLocationMethod = userLocationMethod;
    }

    public void setGroupsNotificationsType(NotificationsType groupsNotificationsType) {
        this.groupsNotificationsType = groupsNotificationsType;
    }

    public void setUsersNotificationsType(NotificationsType usersNotificationsType) {
        this.usersNotificationsType = usersNotificationsType;
    }

    public boolean isAutoPlayOnBluetooth() {
        return autoPlayOnBluetooth;
    }

    public void setAutoPlayOnBluetooth(boolean autoPlayOnBluetooth) {
        this.autoPlayOnBluetooth = autoPlayOnBluetooth;
    }

    public boolean isPttDuringCellularCall() {
        return pttDuringCellularCall;
    }

    /**
     * Returns null on a new instance and after setLastAudioSource(null).
     */
    public AudioSource getLastAudioSource() {
        return lastAudioSource;
    }

    public void setLastAudioSource(AudioSource lastAudioSource) {
        this.lastAudioSource = lastAudioSource;
    }

    public void setPttDuringCellularCall(boolean pttDuringCellularCall) {
        this.pttDuringCellularCall = pttDuringCellularCall;
    }

    public boolean isSoundBoost() {
        return soundBoost;
    }

    public void setSoundBoost(boolean soundBoost) {
        this.soundBoost = soundBoost;
    }

    public int getActiveSpeakerNotificationTimeout() {
        return activeSpeakerNotificationTimeout;
    }

    public void setActiveSpeakerNotificationTimeout(int activeSpeakerNotificationTimeout) {
        this.activeSpeakerNotificationTimeout = activeSpeakerNotificationTimeout;
    }

    public int getReplyModeReturnToDefaultGroupTimeout() {
        return replyModeReturnToDefaultGroupTimeout;
    }

    public void setReplyModeReturnToDefaultGroupTimeout(int replyModeReturnToDefaultGroupTimeout) {
        this.replyModeReturnToDefaultGroupTimeout = replyModeReturnToDefaultGroupTimeout;
    }

    /**
     * Returns the boxed sevenSecondsWindow, which may be null if set that way, so unboxing it
     * directly can throw.
     */
    public Boolean get7SecondsWindow() {
        return sevenSecondsWindow;
    }

    public void set7SecondsWindow(Boolean sevenSecondsWindow) {
        this.sevenSecondsWindow = sevenSecondsWindow;
    }

    public String getDefaultReplyContactId() {
        return defaultReplyContactId;
    }

    public void setDefaultReplyContactId(String defaultReplyContactId) {
        this.defaultReplyContactId = defaultReplyContactId;
    }

    public int getWssSyncInterval() {
        return wssSyncInterval;
    }

    public void setWssSyncInterval(int wssSyncInterval) {
        this.wssSyncInterval = wssSyncInterval;
    }

    public int getApplicationVersionsSyncInterval() {
        return applicationVersionsSyncInterval;
    }

    public void setApplicationVersionsSyncInterval(int applicationVersionsSyncInterval) {
        this.applicationVersionsSyncInterval = applicationVersionsSyncInterval;
    }

    public int getNotifyRecommendedVersionInterval() {
        return notifyRecommendedVersionInterval;
    }

    public void setNotifyRecommendedVersionInterval(int notifyRecommendedVersionInterval) {
        this.notifyRecommendedVersionInterval = notifyRecommendedVersionInterval;
    }

    public String getWssUrl() {
        return wssUrl;
    }

    public void setWssUrl(String wssUrl) {
        this.wssUrl = wssUrl;
    }

    public String getMessagingUrl() {
        return messagingUrl;
    }

    public void setMessagingUrl(String messagingUrl) {
        this.messagingUrl = messagingUrl;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setWssDomain(String wssDomain) {
        this.wssDomain = wssDomain;
    }

    public String getWssPort() {
        return wssPort;
    }

    public void setWssPort(String wssPort) {
        this.wssPort = wssPort;
    }

    public CallsMode getCallsMode() {
        return callsMode;
    }

    public int getEmergencyCallPriority() {
        return emergencyCallPriority;
    }

    public void setEmergencyCallPriority(int emergencyCallPriority) {
        this.emergencyCallPriority = emergencyCallPriority;
    }

    public void setCallsMode(CallsMode callsMode) {
        this.callsMode = callsMode;
    }

    public ReplyMode getReplyMode() {
        return replyMode;
    }

    public void setReplyMode(ReplyMode replyMode) {
        this.replyMode = replyMode;
    }

    public int getSpeakerLevel() {
        return speakerLevel;
    }

    public int getGainVolume() {
        return gainVolume;
    }

    public int getBluetoothLevel() {
        return bluetoothLevel;
    }

    public int getEarpieceLevel() {
        return earpieceLevel;
    }

    public int getHeadphonesLevel() {
        return headphonesLevel;
    }

    public void setSpeakerLevel(int speakerLevel) {
        this.speakerLevel = speakerLevel;
    }

    public void setGainVolume(int gainVolume) {
        this.gainVolume = gainVolume;
    }

    public void setBluetoothLevel(int bluetoothLevel) {
        this.bluetoothLevel = bluetoothLevel;
    }

    public void setEarpieceLevel(int earpieceLevel) {
        this.earpieceLevel = earpieceLevel;
    }

    public void setHeadphonesLevel(int headphonesLevel) {
        this.headphonesLevel = headphonesLevel;
    }

    public float getMicrophoneLevel() {
        return microphoneLevel;
    }

    public void setMicrophoneLevel(float microphoneLevel) {
        this.microphoneLevel = microphoneLevel;
    }

    public SipStack getSipStack() {
        return sipStack;
    }

    public void setSipStack(SipStack sipStack) {
        this.sipStack = sipStack;
    }

    /**
     * Returns the raw short. A value stored from a port above 32767 comes back negative, so
     * callers converting to an int port must mask it, e.g. -25536 & 0xFFFF gives 40000.
     */
    public short getTransportPort() {
        return transportPort;
    }

    public void setTransportPort(short transportPort) {
        this.transportPort = transportPort;
    }

    public boolean isUseRegistrar() {
        return useRegistrar;
    }

    public void setUseRegistrar(boolean useRegistrar) {
        this.useRegistrar = useRegistrar;
    }

    public boolean isVerifyServerCertificate() {
        return verifyServerCertificate;
    }

    public void setVerifyServerCertificate(boolean verifyServerCertificate) {
        this.verifyServerCertificate = verifyServerCertificate;
    }

    public TransportType getSipTransportType() {
        return sipTransportType;
    }

    public void setSipTransportType(TransportType sipTransportType) {
        this.sipTransportType = sipTransportType;
    }

    public String getRegisterDomain() {
        return registerDomain;
    }

    public void setRegisterDomain(String registerDomain) {
        this.registerDomain = registerDomain;
    }

    public String getRegisterPort() {
        return registerPort;
    }

    public void setRegisterPort(String registerPort) {
        this.registerPort = registerPort;
    }

    /**
     * Returns the boxed Boolean, which defaults to false but is null after setUseProxy(null).
     */
    public Boolean getUseProxy() {
        return useProxy;
    }

    public void setUseProxy(Boolean useProxy) {
        this.useProxy = useProxy;
    }

    public String getProxyDomain() {
        return proxyDomain;
    }

    public void setProxyDomain(String proxyDomain) {
        this.proxyDomain = proxyDomain;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public Boolean getUseVideo() {
        return useVideo;
    }

    public void setUseVideo(Boolean useVideo) {
        this.useVideo = useVideo;
    }

    public Boolean getUseH264() {
        return useH264;
    }

    public void setUseH264(Boolean useH264) {
        this.useH264 = useH264;
    }

    /**
     * Returns the held Size object itself, so changes made through it alter this model and any
     * copy sharing it.
     */
    public Size getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(Size videoSize) {
        this.videoSize = videoSize;
    }

    public Boolean getUseH263() {
        return useH263;
    }

    public void setUseH263(Boolean useH263) {
        this.useH263 = useH263;
    }

    public Boolean getEnableBFCP() {
        return enableBFCP;
    }

    public void setEnableBFCP(Boolean enableBFCP) {
        this.enableBFCP = enableBFCP;
    }

    public Boolean getBfcpUseTCP() {
        return bfcpUseTCP;
    }

    public void setBfcpUseTCP(Boolean bfcpUseTCP) {
        this.bfcpUseTCP = bfcpUseTCP;
    }

    public VideoMaxBandWidth getMaxBandWidth() {
        return maxBandWidth;
    }

    public void setMaxBandWidth(VideoMaxBandWidth maxBandWidth) {
        this.maxBandWidth = maxBandWidth;
    }

    public VideoMode getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(VideoMode videoMode) {
        this.videoMode = videoMode;
    }

    public Boolean getEnableNetSense() {
        return enableNetSense;
    }

    public void setEnableNetSense(Boolean enableNetSense) {
        this.enableNetSense = enableNetSense;
    }

    public Boolean getUsePCMA() {
        return usePCMA;
    }

    public void setUsePCMA(Boolean usePCMA) {
        this.usePCMA = usePCMA;
    }

    public Boolean getUsePCMU() {
        return usePCMU;
    }

    public void setUsePCMU(Boolean usePCMU) {
        this.usePCMU = usePCMU;
    }

    public Boolean getUseAMR() {
        return useAMR;
    }

    public void setUseAMR(Boolean useAMR) {
        this.useAMR = useAMR;
    }

    public Boolean getUseAMR_WB() {
        return useAMR_WB;
    }

    public void setUseAMR_WB(Boolean useAMR_WB) {
        this.useAMR_WB = useAMR_WB;
    }

    public Boolean getUseOPUS() {
        return useOPUS;
    }

    public void setUseOPUS(Boolean useOPUS) {
        this.useOPUS = useOPUS;
    }

    public Boolean getUseG729() {
        return useG729;
    }

    public void setUseG729(Boolean useG729) {
        this.useG729 = useG729;
    }

    public Boolean getUseTelephoneEvent() {
        return useTelephoneEvent;
    }

    public void setUseTelephoneEvent(Boolean useTelephoneEvent) {
        this.useTelephoneEvent = useTelephoneEvent;
    }

    public Boolean getUseSpeex_NB() {
        return useSpeex_NB;
    }

    public void setUseSpeex_NB(Boolean useSpeex_NB) {
        this.useSpeex_NB = useSpeex_NB;
    }

    public Boolean getUseSpeex_WB() {
        return useSpeex_WB;
    }

    public void setUseSpeex_WB(Boolean useSpeex_WB) {
        this.useSpeex_WB = useSpeex_WB;
    }

    public boolean isEnabledRtcpTimeOut() {
        return enabledRtcpTimeOut;
    }

    public void setEnabledRtcpTimeOut(boolean enabledRtcpTimeOut) {
        this.enabledRtcpTimeOut = enabledRtcpTimeOut;
    }

    public int getRtcpTimeOut() {
        return rtcpTimeOut;
    }

    public void setRtcpTimeOut(int rtcpTimeOut) {
        this.rtcpTimeOut = rtcpTimeOut;
    }

    /**
     * Returns the live NetKeeperSetting rather than a copy, so edits made through it change this
     * model directly.
     */
    public NetKeeperSetting getNetKeeperSetting() {
        return netKeeperSetting;
    }

    /**
     * Replaces the held object without copying it. The caller and this model then share it, and
     * null is accepted.
     */
    public void setNetKeeperSetting(NetKeeperSetting netKeeperSetting) {
        this.netKeeperSetting = netKeeperSetting;
    }

    /**
     * Returns the live OtpSettings instance, which the copy constructor rebuilds but this getter
     * does not.
     */
    public OtpSettings getOtpSettings() {
        return otpSettings;
    }

    /**
     * Stores the given reference as is. A later copy constructor call passes it, or null, into new
     * OtpSettings.
     */
    public void setOtpSettings(OtpSettings otpSettings) {
        this.otpSettings = otpSettings;
    }

    public boolean isEnableRtpStatistics() {
        return enableRtpStatistics;
    }

    public void setEnableRtpStatistics(boolean enableRtpStatistics) {
        this.enableRtpStatistics = enableRtpStatistics;
    }

    /**
     * The field is a primitive boolean that is boxed on return, so this getter never returns null.
     */
    public Boolean getEnableMessaging() {
        return enableMessaging;
    }
    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setEnableMessaging(Boolean enableMessaging) {
        this.enableMessaging = enableMessaging;
    }
    /**
     * Boxes the primitive enableAttachments on return, so the result is never null.
     */
    public Boolean getEnableAttachments() {
        return enableAttachments;
    }
    /**
     * Takes a primitive boolean, unlike setEnableMessaging, so null cannot be passed here.
     */
    public void setEnableAttachments(boolean enableAttachments) {
        this.enableAttachments = enableAttachments;
    }

    /**
     * Returns the focus-mode contact id, which is the empty string by default.
     */
    public String getFocusModeContactId() {
        return focusModeContactId;
    }

    public void setFocusModeContactId(String focusModeContactId) {
        this.focusModeContactId = focusModeContactId;
    }

    /**
     * No setter exists, so this returns the value set by the initializer or carried over by the
     * copy constructor.
     */
    public int getLoginByDeviceSyncInterval() {
        return loginByDeviceSyncInterval;
    }


}
