/*
 * Talks to the configured server over HTTP for the signed-in user. It loads the profile into
 * account and derives feature flags from its capabilities, fetches maps, hotspots, muted groups
 * and contacts, and creates, reads, edits and deletes ad hoc groups. Request URLs, apart from the
 * tracing endpoint, start with the settings model's WSS URL, and JSON is parsed with Gson. start
 * arms a timer that reloads the profile at the configured interval and then calls each registered
 * SyncListener. afterInject must run once the injected fields are set; it registers for TraceEvent
 * so traces posted on the general bus reach traceServer.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.http.HttpResponse;
import com.pelberen.sdk.models.AddHockGroupCreationError;
import com.pelberen.sdk.models.AddHockGroupCreationErrorType;
import com.pelberen.sdk.models.AddHockGroupCreationResponse;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.VersionModel;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.GroupDetails;
import com.pelberen.sdk.models.contacts.ServerUser;
import com.pelberen.sdk.models.location.Hotspot;
import com.pelberen.sdk.models.location.MapJson;
import com.pelberen.sdk.models.userProfile.Account;
import com.pelberen.sdk.models.userProfile.CameraProfile;
import com.pelberen.sdk.models.userProfile.UserCapability;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.events.TraceEvent;
import com.pelberen.sdk.services.generalService.events.AccountLoadedEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class RestService {
    /**
     * Callback run on the sync timer's thread after each periodic profile reload, whether or not
     * that reload succeeded.
     */
    public interface SyncListener {
        void sync();
    }

    private final String               LOG_TAG = RestService.class.getSimpleName();

    /**
     * Key for start: only its emptiness and its equality to the previous value are checked, and
     * stop clears it.
     */
    private String                     phoneNumber;
    /**
     * Copied into each group body that createGroupJsonString builds.
     */
    private String                     organizationId;
    private Timer                      syncTimer;
    /**
     * True while a sync timer is scheduled; start() returns early when it is set, and stop()
     * clears it.
     */
    private boolean                    timerInitialized = false;
    /**
     * Last profile that loaded with a user id; null until then, which makes every isEnabled check
     * answer false.
     */
    private Account                    account;

    /**
     * Formats group expiration times; afterInject switches it to UTC, while traceTimeFormat keeps
     * the device time zone.
     */
    private SimpleDateFormat           expiredGroupTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat           traceTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    //region injection
    HttpManager httpManager;
    SettingsProvider settingsProvider;
    ContactsService contactsService;
    Context context;
    //endregion

    private CopyOnWriteArrayList<SyncListener> syncListeners = new CopyOnWriteArrayList<SyncListener>();

    /**
     * Must run after the injected fields are set; registering on the GENERAL bus is what delivers
     * TraceEvent to onEvent.
     */
    protected void afterInject(){
        expiredGroupTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SdkEventBusProvider.register(this, EventBusType.GENERAL);
    }

    /**
     * An empty number stops syncing and returns. The same number as before stops first, so the
     * timer is rebuilt; a different number while running only replaces the fields, because start()
     * returns while timerInitialized is true.
     */
    public synchronized void start(String phoneNumber, String organizationId){
        if(TextUtils.isEmpty(phoneNumber)){
            stop();
            return;
        }
        if(TextUtils.equals(phoneNumber, this.phoneNumber)){
            stop();
        }
        this.phoneNumber = phoneNumber;
        this.organizationId = organizationId;
        start();
    }

    /**
     * Leaves syncTimer cancelled but not null; a cancelled Timer can't schedule again, so start()
     * always makes a new one.
     */
    public synchronized void stop(){
        phoneNumber = null;
        timerInitialized = false;
        if(syncTimer != null){
            syncTimer.cancel();
        }
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Runs on callers' threads and on the sync timer's thread. On success it derives feature flags
     * and posts a sticky event, so subscribers that register later still receive the latest
     * account. A missing profile or empty user id gives null.
     */
    public Account loadAccount(){
        String url = String.format("%s/users/getMyProfile/", settingsProvider.getSettingsModel().getWssUrl());

        String accountJson = httpManager.getJSON(url);
        // account is replaced only after the check, so a failed load keeps the profile loaded
        // earlier.
        Account loaded = new Gson().fromJson(accountJson, Account.class);
        if(loaded == null || TextUtils.isEmpty(loaded.getUserId())){
            Logger.error(LOG_TAG,"getWbTokenAutoLogin() - Failed to get user profile");
            return null;
        }
        account = loaded;
        initCapabilities();
        SdkEventBusProvider.get().postStickyAsync(new AccountLoadedEvent(account));
        return account;
    }

    /**
     * Returns null when the request gives no body or the JSON can't be parsed; parse errors are
     * swallowed.
     */
    public MapJson[] getIndoorMaps(){
        String url = String.format("%s/maps", settingsProvider.getSettingsModel().getWssUrl());
        String json = httpManager.getJSON(url);
        if(json == null){
            return null;
        }

        try {
            return new Gson().fromJson(json, MapJson[].class);
        } catch (Throwable t){
        }
        return null;
    }

    public Hotspot[] getHotspots(){
        String url = String.format("%s/indoor_hotspot", settingsProvider.getSettingsModel().getWssUrl());
        String json = httpManager.getJSON(url);
        if(json == null){
            return null;
        }

        try {
            return new Gson().fromJson(json, Hotspot[].class);
        } catch (Throwable t){
        }
        return null;
    }

    /**
     * Unlike the other getters, an empty body also yields null, not just a missing one.
     */
    public String[] getMutedGroups(){
        String url = String.format("%s/groups/muted/", settingsProvider.getSettingsModel().getWssUrl());
        String json = httpManager.getJSON(url);
        if(TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return new Gson().fromJson(json, String[].class);
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * The query is URL-encoded as UTF-8 so spaces and symbols survive in q; for example "ann lee"
     * is sent as ann+lee. If encoding threw, the raw text would be used.
     */
    public ServerUser[] searchGlobalContacts(String filter){
        try {
            filter = URLEncoder.encode(filter, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = String.format("%s/users/s?q=%s",
                settingsProvider.getSettingsModel().getWssUrl(), filter);
        String json = httpManager.getJSON(url);
        if(json == null){
            return null;
        }

        try {
            return new Gson().fromJson(json, ServerUser[].class);
        } catch (Throwable t){
        }
        return null;
    }

    /**
     * The filter goes into the path as given. Boolean.valueOf is true only for "true" in any
     * letter case; any other body, null included, gives false.
     */
    public boolean assignContact(String filter){
        String url = String.format("%s/users/assign/%s/",
                settingsProvider.getSettingsModel().getWssUrl(), filter);
        String result = httpManager.postJSON(url);
        try{
            return Boolean.valueOf(result);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Gson returns null for a null body, so a failed request yields null rather than an exception;
     * malformed JSON is not caught here.
     */
    public CameraProfile requestCameraExtendedData(Camera camera) {
        if(camera == null || TextUtils.isEmpty(camera.getId())){
            return null;
        }
        String url = String.format("%s/cameras/%s/",
                settingsProvider.getSettingsModel().getWssUrl(), camera.getId());
        String extendedDataJson = httpManager.getJSON(url);
        return new Gson().fromJson(extendedDataJson, CameraProfile.class);
    }

    /**
     * Looks up the version record by this app's package name.
     */
    public VersionModel requestApplicationVersion() {
        String url = String.format("%s/general/version/%s",
                settingsProvider.getSettingsModel().getWssUrl(),
                context.getApplicationInfo().packageName);
        String json = httpManager.getJSON(url);
        return new Gson().fromJson(json, VersionModel.class);
    }

    /**
     * Creates an active group of type adhoc with priority 1, expiring expirationHours from now, or
     * with no expiration when it is -1. The body is parsed before the status is checked, so a
     * non-JSON reply ends in the JSONException branch and null. Other status codes and other 400
     * error codes also return null.
     */
    public AddHockGroupCreationResponse createAddHockGroup(String displayName,
                                                           String description,
                                                           int expirationHours,
                                                           List<String> members,
                                                           String serviceName,
                                                           boolean pttLocking){
        if(TextUtils.isEmpty(displayName)){
            return  null;
        }

        String url = String.format("%s/groups/", settingsProvider.getSettingsModel().getWssUrl());
        String jsonBody = createGroupJsonString(null, displayName, description,
                "adhoc", serviceName, true, 1, expirationHours, members, pttLocking);
        HttpResponse response = httpManager.postJSON(url,jsonBody);
        if (response != null && response.getBody() != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                if (response.isSucceeded()) {
                    // Success
                    return new AddHockGroupCreationResponse(true, jsonObject.getString("GroupId"));
                } else {
                    if (response.getCode() == 400) {
                        AddHockGroupCreationError error = new Gson().fromJson(response.getBody(), AddHockGroupCreationError.class);
                        if (error != null) {
                            // Error 1011 resends the same request with service name PTT in place
                            // of serviceName.
                            if (error.getErrorCode() == 1011) {
                                // Retry as a PTT group
                                return createAddHockGroup(displayName, description, expirationHours, members, "PTT", pttLocking);
                            } else if (error.getErrorCode() == 1012) {
                                // Group name already exists
                                return new AddHockGroupCreationResponse(false, AddHockGroupCreationErrorType.groupAlreadyExist);
                            }
                        }
                    } else if (response.getCode() == 403) {
                        // User forbidden
                        return new AddHockGroupCreationResponse(false, AddHockGroupCreationErrorType.userForbidden);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {
            Logger.error(LOG_TAG,"error to create new group");
        }
        return null;
    }

    /**
     * Null for an empty id, or when the request gives no body.
     */
    public GroupDetails getGroupDetails(String groupId) {
        if(TextUtils.isEmpty(groupId)){
            return  null;
        }
        String url = String.format("%s/groups/%s/",
                settingsProvider.getSettingsModel().getWssUrl(), groupId);
        String json = httpManager.getJSON(url);
        return new Gson().fromJson(json, GroupDetails.class);
    }

    public boolean deleteGroup(String groupId) {
        if(TextUtils.isEmpty(groupId)){
            return  false;
        }
        String url = String.format("%s/groups/%s/",
                settingsProvider.getSettingsModel().getWssUrl(), groupId);
        boolean res = httpManager.delete(url);
        return res;
    }

    /**
     * Re-sends the group's current fields with a new duration. The new expiration is counted from
     * now, not from the old one: hours 2 sets it two hours after the call even if ten hours were
     * left. Returns false when the group can't be read.
     */
    public boolean extendGroupDuration(String groupId, int hours) {
        if(TextUtils.isEmpty(groupId)) {
            return  false;
        }
        GroupDetails group = getGroupDetails(groupId);
        if (group != null) {
            return editGroup(groupId, group.getDisplayName(), group.getDescription(), group.getServiceType(), group.getGroupType(),
                group.isActive(), group.getPriority(), group.getMembers(), hours, group.isPttLocking());
        }
        return  false;
    }

    /**
     * Keys the result by group id and skips groups without one; a repeated id keeps the last
     * entry. An empty body gives null, while a body that parses to null gives an empty table.
     */
    public Hashtable<String,GroupDetails> getAddHockGroups() {
        String url = String.format("%s/groups/adhoc",
                settingsProvider.getSettingsModel().getWssUrl());
        String groupsJson = httpManager.getJSON(url);
        if(TextUtils.isEmpty(groupsJson)){
            return null;
        }

        List<GroupDetails> groups = new Gson().fromJson(groupsJson, new TypeToken<ArrayList<GroupDetails>>() {
        }.getType());
        Hashtable<String,GroupDetails> adhocGroups = new Hashtable<>();
        if (groups != null) {
            for (GroupDetails group : groups) {
                if(TextUtils.isEmpty(group.getGroupId())){
                    continue;
                }
                adhocGroups.put(group.getGroupId(),group);
            }
        }
        return adhocGroups;
    }

    public boolean resetPresence(String jid) {
        if(TextUtils.isEmpty(jid)) {
            return  false;
        }
        String url = String.format("%s/users/resetPresence/%s/",
                settingsProvider.getSettingsModel().getWssUrl(), jid);
        HttpResponse response = httpManager.put(url);
        // True only when the PUT returns a response that reports success.
        return response != null && response.isSucceeded();
    }

    public boolean setMute(Contact contact, boolean mute) {
        if(contact == null) {
            return false;
        }

        String urlPrefix;
        // Groups are muted under the groups path and any other contact under users; a Group with
        // id g1 and mute true gives base/groups/mute/g1/ with body { "mute": true }.
        if(contact instanceof Group){
            urlPrefix = "groups";
        } else {
            urlPrefix = "users";
        }
        String url = String.format("%s/%s/mute/%s/",
                settingsProvider.getSettingsModel().getWssUrl(), urlPrefix, contact.getId());
        String jsonBody = String.format("{ \"mute\": %s }",mute);
        HttpResponse response = httpManager.put(url,jsonBody, 5);
        return  response != null && response.isSucceeded();
    }

    /**
     * Each isEnabled check reads the loaded account's settings, which initCapabilities sets from
     * capability names on every load; before a profile loads they all return false.
     */
    public boolean isEnabledChat() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isChat();
    }

    public boolean isEnabledMap() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isMap();
    }

    public boolean isEnabledSOS() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isSOS();
    }

    public boolean isEnabledLocation() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isLocation();
    }

    public boolean isEnabledPTV() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isPTV();
    }

    public boolean isEnabledPTTLock() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isPTTLock();
    }

    public boolean isEnabledPrivateMaps() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isPrivateMaps();
    }

    public boolean isEnabledIndoorLocation() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isIndoorLocation();
    }

    public boolean isEnabledSearchUnlinkedUsers() {
        if(account == null) {
            return false;
        }
        return account.getAccountSettings().isSearchUnlinkedUsers();
    }

    /**
     * Posts one trace record with user id, local time to the millisecond, environment, OS release,
     * app version and the message. Every exception is swallowed, so tracing never fails the
     * caller, and a failed post is only logged.
     */
    public void traceServer(String log){

        try {
            String id = "";
            if(account != null){
                id = account.getUserId();
            }

            String env;
            if(settingsProvider.getSettingsModel() == null){
                env = "";
            } else {
                env = settingsProvider.getSettingsModel().getProxyDomain();
            }
            // A proxy domain containing the marker collapses to that marker; otherwise the fixed
            // proxy suffix is stripped, leaving the environment prefix.
            if(env.contains("telco")){
                env = "telco";
            } else {
                env = env.replace("-proxy.vendor.example", "");
            }
            String version = "";
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pinfo.versionName;
            } catch (Exception e){

            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            String time;
            // SimpleDateFormat is not thread-safe, and traces can arrive from several threads, so
            // formatting is serialized on the formatter.
            synchronized (traceTimeFormat) {
                time = traceTimeFormat.format(new Date());
            }
            jsonObject.put("time", time);
            jsonObject.put("env", env);
            jsonObject.put("client", "android " + Build.VERSION.RELEASE);
            jsonObject.put("version", version);
            jsonObject.put("log", log);

            String url = "https://tracer.vendor.example/lambda/ClientTracer";
            HttpResponse response = httpManager.post(url, jsonObject.toString(), 3);
            if(response == null || !response.isSucceeded()){
                Logger.info(LOG_TAG, "trace server failed for trace: " + log);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adding a listener that is already registered does nothing. The copy-on-write list lets the
     * timer thread iterate while listeners are added or removed.
     */
    public void addSyncListener(SyncListener listener){
        if(syncListeners.contains(listener)){
            return;
        }
        syncListeners.add(listener);
    }

    public void removeSyncListener(SyncListener listener){
        syncListeners.remove(listener);
    }


    //region private
    private void start(){
        // Called only from start(String, String), which holds the monitor.
        if(timerInitialized){
            return;
        }

        // Without settings nothing is scheduled and timerInitialized stays false, so a later start
        // can try again.
        if(settingsProvider.getSettingsModel() == null){
            Logger.error(LOG_TAG, "start() - failed to start because settings is null");
            return;
        }
        if(syncTimer != null) syncTimer.cancel();

        // Start sync timer
        syncTimer = new Timer(LOG_TAG+ "-SyncTimer");
        // The interval is configured in seconds and must be positive, since Timer rejects a
        // non-positive period. With 60, the first run comes after 60000 ms, not at once, and then
        // every 60000 ms.
        final long interval = TimeUnit.SECONDS.toMillis(settingsProvider.getSettingsModel().getWssSyncInterval());
        syncTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // A failed reload is only logged, and listeners are still notified afterwards.
                    loadAccount();
                } catch (RuntimeException e) {
                    Logger.error(LOG_TAG, "sync - failed to load user profile");
                }
                syncListeners();
            }
        }, interval, interval);
        Logger.debug(LOG_TAG, "start() - syncTimer was scheduled to " + settingsProvider.getSettingsModel().getWssSyncInterval() + " seconds");
        timerInitialized = true;
    }

    /**
     * Sends the full group body, so each field must be passed with its current value to stay
     * unchanged.
     */
    private boolean editGroup(String groupId, String displayName, String description,
                              String serviceType, String groupType, boolean isActive, int priority,
                              List<GroupDetails.GroupMember> membersList, int hours, boolean pttLocking){
        if(TextUtils.isEmpty(groupId)){
            return  false;
        }
        String url = String.format("%s/groups/%s/",
                settingsProvider.getSettingsModel().getWssUrl(), groupId);
        String jsonBody = createGroupJsonString(groupId, displayName, description, serviceType,
                groupType, isActive, priority, hours, membersList, pttLocking);
        // put answers an object only for a successful response with a body.
        return httpManager.put(url,jsonBody) != null;
    }

    /**
     * membersList is raw: String ids are wrapped in GroupMember, GroupMember entries are used as
     * they are, other types are skipped, and each kept member is added to both members and
     * newMembers.
     */
    private String createGroupJsonString(String groupId, String displayName,
                                  String description,String serviceType,
                                  String groupType,boolean isActive,
                                  int priority, int expirationHours, List membersList, boolean pttLocking) {

        GroupDetails group = new GroupDetails();
        group.setDisplayName(displayName);
        group.setDescription(description);
        group.setServiceType(serviceType);
        group.setGroupType(groupType);
        group.setActive(isActive);
        group.setGroupId(groupId);
        group.setPriority(priority);
        group.setOrganizationId(organizationId);
        group.setPttLocking(pttLocking);

        // add expiration time to group
        if(expirationHours != -1) {
            // Adds the hours to the current time and formats the result in UTC; 24 hours from
            // 10:00 UTC gives the next day at 10:00:00.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR, expirationHours);
            group.setExpirationTime(expiredGroupTimeFormat.format(cal.getTime()));
        } else {
            group.setExpirationTime(null);
        }

        group.setMembers(new ArrayList<GroupDetails.GroupMember>());
        for (Object member : membersList) {
            if(member instanceof String) {
                group.getMembers().add(new GroupDetails.GroupMember((String) member));
                group.getNewMembers().add(new GroupDetails.GroupMember((String) member));
            } else if (member instanceof GroupDetails.GroupMember) {
                group.getMembers().add((GroupDetails.GroupMember) member);
                group.getNewMembers().add((GroupDetails.GroupMember) member);
            }
        }
        // serializeNulls keeps null fields as JSON null, so a new group sends groupId and an unset
        // expiration explicitly.
        return new GsonBuilder().serializeNulls().create().toJson(group);
    }

    /**
     * Only turns flags on, for capability names matched without regard to case; other names are
     * ignored. account must already be set.
     */
    private void initCapabilities() {
        for (UserCapability capability : account.getCapabilities()) {
            if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("Chat")) {
                account.getAccountSettings().setChat(true);
            } else if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("Map")) {
                account.getAccountSettings().setMap(true);
            } else if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("sos")) {
                account.getAccountSettings().setSOS(true);
            } else if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("location")) {
                account.getAccountSettings().setLocation(true);
            } else if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("PTV")) {
                account.getAccountSettings().setPTV(true);
            } else if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("PTT Lock")) {
                account.getAccountSettings().setPTTLock(true);
            } else if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("Private Maps")) {
                account.getAccountSettings().setPrivateMaps(true);
            } else if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("Indoor Location")) {
                account.getAccountSettings().setIndoorLocation(true);
            } if(!TextUtils.isEmpty(capability.getName()) && capability.getName().equalsIgnoreCase("Global Search")) {
                account.getAccountSettings().setSearchUnlinkedUsers(true);
            }
        }
    }

    /**
     * Calls listeners in registration order on the sync timer's thread.
     */
    private void syncListeners(){
        for(SyncListener syncListener: syncListeners){
            syncListener.sync();
        }
    }

    @Subscribe
    public void onEvent(TraceEvent event) {
        traceServer(event.getLog());
    }
    //endregion
}
