/*
 * Builds and posts the app's Android notifications: the persistent active-PTT/service
 * notification, software-update prompts, missed-communication alerts, live incoming voice or video
 * transmission notices, and chat message alerts. It is a singleton bean wired by
 * AndroidAnnotations, and afterInject registers four channels on Android O and later. Most senders
 * fill a NotificationCompat.Builder and post it through the private sendNotification overloads,
 * which also refresh the launcher icon badge from the unread-message count. The isMandatoryUpdate
 * flag is shared state: while it is set, the mandatory-update notice holds service ID 1 and
 * updateActivePtt leaves it alone. An UPGRADE_AVAILABLE or UP_TO_DATE status clears the flag and
 * restores the active PTT notification. Several notification IDs also serve as PendingIntent
 * request codes.
 */
package com.vellerex.italk.service.generalService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.SplashActivity_;
import com.vellerex.italk.gui.activities.StartActivity;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.managers.ContactImageManager;
import com.vellerex.italk.gui.managers.SensorProximityManager;
import com.vellerex.italk.gui.views.helpers.BitmapHelper;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.helpers.ContactPresenceHelper;
import com.vellerex.italk.gui.views.helpers.ScreenSizeHelper;
import com.vellerex.italk.service.models.NotificationMediaType;
import com.vellerex.italk.service.receiver.AndroidNotificationReceiver_;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.VersionStatus;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.services.callLogsService.ActivityService;
import com.pelberen.sdk.services.chatService.ChatService;
import com.pelberen.sdk.services.contactsService.ContactsService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Singleton scope means every injection point shares one instance, so the maps, the handler and
 * both flags are seen by all callers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AndroidNotificationManager {

    private static final String LOG_TAG = AndroidNotificationManager.class.getSimpleName();

    /**
     * ID 1 is shared by the foreground service notification, the active PTT notification and the
     * mandatory-update notice, so posting any one of them replaces whichever is showing.
     */
    public static final int NOTIFICATION_SERVICE_ID = 1;
    private static final int NOTIFICATION_INCOMING_CHAT_MESSAGE_ID = 2;
    private static final int NOTIFICATION_INCOMING_VOICE_ON_CALLS_ID = 4;
    private static final int NOTIFICATION_UPDATE_VERSION_ID = 5;
    /**
     * Used only for the placeholder that addDummyNotification posts and cancels straight away.
     */
    private static final int NOTIFICATION_DUMMY_ID = -1;

    @SystemService
    NotificationManager notificationManager;

    @RootContext
    Context context;

    @Bean
    ContactsService contactsService;
    @Bean
    SettingsService settingsService;
    @Bean
    ChatService chatService;
    @Bean
    ActivityService activityService;
    @Bean
    SensorProximityManager sensorProximityManager;
    @Bean
    ContactImageManager contactImageManager;

    /**
     * Lock held only around posting the voice transmission notification, so concurrent
     * transmission updates reach NotificationManager one at a time.
     */
    private final Object syncPostNotification = new Object();
    /**
     * Keyed by the contact ID's hashCode, counting voice transmission notices per contact; two IDs
     * with the same hash share one counter.
     */
    private HashMap<Integer, Integer> notificationsCountByContact = new HashMap<>();
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this bean; cleanUserNotifications and removeMissedCallNotifications drop
     * everything queued on it.
     */
    private Handler cancelNotificationTimerHandler = new Handler();
    /**
     * Remembers the media type of the latest missed communication per caller ID;
     * cleanUserNotifications empties it.
     */
    private HashMap<String, NotificationMediaType> notificationsTypeByContact = new HashMap<>();
    /**
     * Becomes true after the placeholder notification has been posted once, and the shown code
     * never resets it, so addDummyNotification acts at most once per singleton.
     */
    private boolean isActivePttDisplayed = false;
    /**
     * Set by an OUT_DATED status; while true, updateActivePtt returns early so the
     * mandatory-update notice on ID 1 is not overwritten.
     */
    private boolean isMandatoryUpdate = false;

    @AfterInject()
    protected void afterInject() {
        // Channels exist only on API 26 and later. Calling createNotificationChannel again with an
        // existing ID updates only its name, so running this on each injection does not reset a
        // user's channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                    context.getResources().getString(R.string.missed_communication_channel_id),
                    context.getResources().getString(R.string.missed_communication_channel_name));

            createNotificationChannel(
                    context.getResources().getString(R.string.incoming_chat_message_channel_id),
                    context.getResources().getString(R.string.incoming_chat_message_channel_name));

            createNotificationChannel(
                    context.getResources().getString(R.string.incoming_voice_on_calls_channel_id),
                    context.getResources().getString(R.string.incoming_voice_on_calls_channel_name));

            createNotificationChannel(
                    context.getResources().getString(R.string.update_sw_channel_id),
                    context.getResources().getString(R.string.missed_update_sw_channel_name));
        }
    }

    /**
     * Drops queued handler work first, then cancels every notification this app posted, including
     * the ongoing service one on ID 1, and forgets the recorded missed-communication types.
     */
    public void cleanUserNotifications() {
        cancelNotificationTimerHandler.removeCallbacksAndMessages(null);
        notificationManager.cancelAll();
        notificationsTypeByContact.clear();
    }

    /**
     * Only clears pending callbacks and messages on the timer handler; notifications already shown
     * stay visible.
     */
    public void removeMissedCallNotifications() {
        if (cancelNotificationTimerHandler != null) {
            cancelNotificationTimerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Branches on the version status. OUT_DATED posts a mandatory notice on ID 1 and removes the
     * recommended one on ID 5. UPGRADE_AVAILABLE posts a recommended notice on ID 5. UP_TO_DATE
     * removes ID 5 and returns without posting. Both of the last two restore the active PTT
     * notification if a mandatory notice was showing.
     */
    public void sendUpdateSoftwareNotification(Context context, VersionStatus versionStatus) {
        Bitmap bitmapIcon = null;
        String contentTitle = "";
        String contentText = "";
        int notificationId = 0;
        Intent intent = null;
        Intent postIntent = new Intent(context, AndroidNotificationReceiver_.class);

        if (versionStatus == VersionStatus.OUT_DATED) {
            // Set before anything is posted, so any updateActivePtt call from here on keeps off ID
            // 1.
            isMandatoryUpdate = true;
            // The mandatory update notification replaces the service notification.
            notificationId = NOTIFICATION_SERVICE_ID;
            contentTitle = context.getString(R.string.notification_mandatory_update_header);
            contentText = context.getString(R.string.notification_mandatory_update_sub_header);
            bitmapIcon = BitmapHelper.getBitmapFromResId(context.getResources(), R.drawable.sw_update);
            postIntent.setAction(context.getString(R.string.mandatory_update_action));
            intent = SplashActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
            // The recommended prompt is withdrawn so only the mandatory notice remains.
            removeNotification(NOTIFICATION_UPDATE_VERSION_ID);
        } else if (versionStatus == VersionStatus.UPGRADE_AVAILABLE) {
            notificationId = NOTIFICATION_UPDATE_VERSION_ID;
            contentTitle = context.getString(R.string.new_version_available);
            postIntent.setAction(context.getString(R.string.recommended_update_action));
            intent = SplashActivity_.intent(context).showRecommendedUpdate(true).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();

            // The flag must be cleared before calling updateActivePtt, because that method returns
            // immediately while the flag is true and ID 1 would keep the mandatory notice.
            if (isMandatoryUpdate) {
                isMandatoryUpdate = false;
                // Restores ID 1 with no active speaker and the connected small icon.
                updateActivePtt(context, null, true);
            }

        } else if (versionStatus == VersionStatus.UP_TO_DATE) {
            removeNotification(NOTIFICATION_UPDATE_VERSION_ID);
            // Same restore step as the upgrade branch, done before the early return so the service
            // notification comes back even though nothing new is posted.
            if (isMandatoryUpdate) {
                isMandatoryUpdate = false;
                updateActivePtt(context, null, true);
            }
            return;
        }

        // Request code 5 is used for both the mandatory and the recommended notice.
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with that code, so a tap opens
        // the splash screen with the extras of the latest status.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_UPDATE_VERSION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The channel ID chooses the update channel. DEFAULT_ALL asks for the default sound,
        // vibration and lights; on API 26 and later the channel's importance decides how it
        // alerts.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.update_sw_channel_id))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSmallIcon(R.drawable.status_bar_sr_icon)
                .setLargeIcon(bitmapIcon)
                .setColorized(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(4);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Withdraws the live voice notice first, so a missed event ends the transmission display even
     * when the caller is unknown and the method returns without posting anything.
     */
    public void sendMissedCommunicationNotification(String callerId,
                                                    NotificationMediaType notificationMediaType,
                                                    Context context, String groupName) {
        removeNotification(NOTIFICATION_INCOMING_VOICE_ON_CALLS_ID);
        Contact caller = contactsService.getContact(callerId);
        if (caller == null) {
            return;
        }

        // A null or empty group name falls back to the caller's display name, but
        // getMissedCommunicationText adds the "from" part only when the caller is a Group.
        groupName = TextUtils.isEmpty(groupName) ? caller.getDisplayName() : groupName;
        String notificationMsg = getMissedCommunicationText(caller, notificationMediaType, context, groupName);
        // Always a stock thumbnail chosen by contact kind, never the contact's photo.
        Bitmap bitmap = getLargeIcon(caller, context);
        notificationsTypeByContact.put(callerId, notificationMediaType);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.missed_communication_channel_id))
                .setSmallIcon(R.drawable.status_bar_sr_icon)
                .setContentTitle(caller.getDisplayName())
                .setVibrate(new long[]{})
                .setContentText(notificationMsg)
                .setLargeIcon(bitmap)
                .setColorized(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The ID comes from the caller ID's hashCode, so each caller has one slot: a second missed
        // event from the same caller replaces the first instead of stacking.
        notificationManagerCompat.notify(caller.getId().hashCode(), notificationBuilder.build());
    }

    /**
     * Builds the custom transmission view and posts it on fixed ID 4. A transmission from any
     * contact therefore replaces the previous one. Returns without posting when the contact or
     * context is null or the view cannot be built.
     */
    public void sendContactTransmissionChangeNotification(Context context, Contact contact, String speakerId,
                                                          String speakerName, String speakerColor,
                                                          NotificationMediaType notificationMediaType,
                                                          boolean isBusy, boolean isInterrupted,
                                                          boolean isMakeCall) {
        if (contact == null || context == null) {
            return;
        }

        boolean isVideoMedia = notificationMediaType == NotificationMediaType.Video;
        RemoteViews contentView = getIncomingVoiceNotificationContentView(contact, context, isVideoMedia,
                speakerId, speakerName, speakerColor, isBusy, isInterrupted);
        if (contentView == null) {
            return;
        }

        if (isMakeCall) {
            // The screen is woken only when isMakeCall is set; other transmission changes update
            // the notification silently.
            sensorProximityManager.wakeUpScreen("iTalkApp::voiceNotificationWakeUp");
        }

        Intent notificationIntent = StartActivity_.intent(context).get();
        Intent[] intents = new Intent[1];
        intents[0] = notificationIntent;

        // Request code 4 with FLAG_CANCEL_CURRENT, so a matching PendingIntent left by an earlier
        // voice notification is cancelled and replaced.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, NOTIFICATION_INCOMING_VOICE_ON_CALLS_ID, intents, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.incoming_voice_on_calls_channel_id))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_CALL)
                .setSmallIcon(R.drawable.status_bar_sr_icon)
                .setContent(contentView)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setVibrate(new long[]{0L})
                .setColor(Color.BLUE)
                .setContentIntent(pendingIntent);

        // The count is bumped before posting, so it includes the notice that is about to be shown.
        updateNotificationCountForContact(contact.getId().hashCode());

        synchronized (syncPostNotification) {
            sendNotification(NOTIFICATION_INCOMING_VOICE_ON_CALLS_ID, context.getResources().getString(R.string.incoming_voice_on_calls_channel_id), notificationBuilder, context);
        }
    }

    /**
     * Picks one of three layouts from the chat service's unread counts. One unread message gives a
     * custom single-message view. One conversation with several messages gives an "N new messages"
     * notice with the participant's photo. Several conversations give a summary under the app
     * name. Nothing is posted when the list is empty or no conversation is unread.
     */
    public void sendChatNotification(ArrayList<ChatMessage> chatMessages, Context context) {
        if (chatMessages == null || chatMessages.size() == 0) {
            return;
        }

        Intent[] intents = new Intent[1];
        // Opens the recent tab in a fresh task; FLAG_ACTIVITY_CLEAR_TASK discards any existing
        // activity stack.
        Intent activityIntent = StartActivity_.intent(context).selectedTab(StartActivity.MainTabs.recent).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
        intents[0] = activityIntent;

        int unreadConversationsCount = chatService.getUnreadConversationsCount();

        if (unreadConversationsCount <= 0) {
            return;
        }

        // The screen is woken before the content is checked, so it also wakes when the method
        // later returns at the null-message guard.
        sensorProximityManager.wakeUpScreen("iTalkApp::messageNotificationWakeUp");

        long unreadMessagesCount = chatService.getUnreadMessagesCount();
        String title = "";
        Bitmap bitmap = null;
        String text = "";
        int largeIconId;
        ChatMessage chatMessage = null;

        // With one unread conversation, the first message in the list is taken as belonging to it;
        // its participant's display name becomes the title when available.
        if (unreadConversationsCount == 1) {
            chatMessage = chatMessages.get(0);
            Contact contact = contactsService.getContact(chatMessage.getChatConversation().getParticipantId());

            if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                title = contact.getDisplayName();
            }
        }

        //Use custom notification in-case of only one conversation with only one chat message.
        if (unreadMessagesCount == 1) {
            // chatMessage is set only when exactly one conversation is unread, so this guard stops
            // the custom view from running on a message that was never chosen.
            if (chatMessage == null) {
                return;
            }

            String chatNotificationText = "";
            if (chatMessage.getChatAttachment() == null) {
                chatNotificationText = chatMessage.getMessage();
            } else {
                // Maps the attachment type to an emoji prefix. Document-like types share one
                // emoji, and image, video and audio types each get their own. A type with no case
                // here keeps the empty prefix.
                switch (chatMessage.getChatAttachment().getChatAttachmentType()) {
                    case location:
                        chatNotificationText = "📌";
                        break;
                    case gif:
                    case txt:
                    case xls:
                    case ppt:
                    case doc:
                    case xlsx:
                    case pptx:
                    case docx:
                    case pdf:
                        chatNotificationText = "📄";
                        break;
                    case png:
                    case jpg:
                    case jpeg:
                        chatNotificationText = "📷";
                        break;
                    case mp4:
                    case _3gp:
                        chatNotificationText = "📹";
                        break;
                    case mp3:
                        chatNotificationText = "🎤";
                }

                // The caption follows the emoji; with no caption, the attachment type's display
                // name is used. For example, a jpg sent without text gives the camera emoji, a
                // space, then the jpg display name.
                chatNotificationText = String.format("%s %s", chatNotificationText, TextUtils.isEmpty(chatMessage.getMessage()) ? chatMessage.getChatAttachment().getChatAttachmentType().getDisplayName() : chatMessage.getMessage());
            }

            sentCustomChatNotification(chatMessage, title, chatNotificationText, intents);
            return;
        }

        if (unreadConversationsCount == 1) {
            // The count comes from the conversation object, not from the total unread messages. A
            // conversation with 3 unread messages fills the format's placeholder with 3.
            text = String.format(context.getString(R.string.notification_new_messages), chatMessage.getChatConversation().getUnreadMessages());
            // The profile photo is looked up only for a non-empty participant ID and may still
            // come back null, which sends the call down the resource-icon overload.
            bitmap = ((chatMessage.getChatConversation().getParticipantId() != null) && (!chatMessage.getChatConversation().getParticipantId().isEmpty())) ? getContactProfileBitmap(chatMessage.getChatConversation().getParticipantId(), context) : null;
            intents[0] = activityIntent;
            // Resource used as the large icon only when no profile bitmap was found.
            largeIconId = R.drawable.italk_incomingcall_contact_bigthumbnail;
        } else {
            // Re-read from the chat service. With 5 unread messages across 2 conversations, the
            // text is the from-chats format filled with 5 and 2.
            unreadMessagesCount = chatService.getUnreadMessagesCount();
            title = context.getString(R.string.app_name);
            text = String.format(context.getString(R.string.notification_new_messages_from_chats), unreadMessagesCount, unreadConversationsCount);
            bitmap = null;
            activityIntent = StartActivity_.intent(context).selectedTab(StartActivity.MainTabs.recent).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
            intents[0] = activityIntent;
            // -1 means no large icon, because the resource overload decodes only IDs greater than
            // zero.
            largeIconId = -1;
        }

        // Chooses the overload by whether a decoded profile bitmap exists; both post on ID 2,
        // replacing any earlier chat notification.
        if (bitmap == null) {
            this.sendNotification(intents, NOTIFICATION_INCOMING_CHAT_MESSAGE_ID, context.getResources().getString(R.string.incoming_chat_message_channel_id), NotificationCompat.PRIORITY_HIGH, title, text, largeIconId, R.drawable.status_bar_sr_icon, context, true);
        } else {
            this.sendNotification(intents, NOTIFICATION_INCOMING_CHAT_MESSAGE_ID, context.getResources().getString(R.string.incoming_chat_message_channel_id), NotificationCompat.PRIORITY_HIGH, title, text, bitmap, R.drawable.status_bar_sr_icon, context, true);
        }
    }

    /**
     * Returns, without posting, the ongoing notification a foreground service shows on start. On
     * API 26 and later it first creates the service channel, which the builder below needs. It
     * uses request code 1 with FLAG_UPDATE_CURRENT, the same code and flag as updateActivePtt, so
     * both refresh one shared PendingIntent.
     */
    public Notification getForegroundServiceNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getResources().getString(R.string.service_notification_channel_id),
                    context.getResources().getString(R.string.service_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        String msg = context.getString(R.string.notification_service_is_offline);
        // Joins the active-PTT label and the no-contact label with a space; this combined string
        // is shown as the content text, and the offline message as the title.
        String title = String.format("%s %s",
                context.getString(R.string.notification_service_active_ptt),
                context.getString(R.string.notification_service_active_ptt_no_contact));
        Bitmap thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.contactuser_thumbnail);
        // The default user thumbnail is cropped round and turned back into a Bitmap for the large
        // icon.
        Bitmap bitmap = BitmapHelper.drawableToBitmap(BitmapHelper.getRoundedBitmapDrawable(thumbnail, context));

        Intent notificationIntent = new Intent(context, SplashActivity_.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                NOTIFICATION_SERVICE_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.service_notification_channel_id))
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.status_bar_sr_icon)
                .setLargeIcon(bitmap)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(msg)
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setShowWhen(false)
                .setOngoing(true);

        return notificationBuilder.build();
    }

    /**
     * Rebuilds the ongoing service notification on ID 1 from the current speaker and connection
     * state. It does nothing while a mandatory update is showing. A null speaker shows the
     * no-contact text and the user thumbnail, and a Group speaker switches to the group thumbnail.
     */
    public void updateActivePtt(Context context, Contact activeSpeaker, boolean isConnected) {
        if (isMandatoryUpdate) {
            return;
        }

        String title = context.getString(R.string.notification_service_active_ptt);
        String text = context.getString(R.string.notification_service_active_ptt_no_contact);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contactuser_thumbnail);

        if (activeSpeaker != null) {
            text = activeSpeaker.getDisplayName();

            if (activeSpeaker instanceof Group) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contactgroup_thumbnail);
            }
        }

        bitmap = BitmapHelper.drawableToBitmap(BitmapHelper.getRoundedBitmapDrawable(bitmap, context));

        Intent notificationIntent = new Intent(context, SplashActivity_.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                NOTIFICATION_SERVICE_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.active_ptt_notification);
        notificationLayout.setTextViewText(R.id.activePttHeader, title);
        notificationLayout.setTextViewText(R.id.activePttSubHeader, text);
        // The small icon is the only sign of the connection state: the normal status icon when
        // connected, the disconnected icon otherwise.
        int resIconId = isConnected ? R.drawable.status_bar_sr_icon : R.drawable.italk_disconnected;
        // setOnlyAlertOnce means repeated speaker updates on ID 1 change the content without
        // sounding or vibrating again; setOngoing keeps the user from swiping it away.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.service_notification_channel_id))
                .setSmallIcon(resIconId)
                .setLargeIcon(bitmap)
                .setCustomContentView(notificationLayout)
                .setShowWhen(false)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_SERVICE_ID, notificationBuilder.build());

        // Runs after the PTT notification is posted, since the placeholder exists only to affect
        // how that notification is shown on older releases.
        addDummyNotification(context);
    }

    /**
     * Acts only below API 23 and only once, because isActivePttDisplayed is then set. It posts a
     * placeholder built from an empty-looking layout on ID -1, then cancels it at once, and
     * finally refreshes the badge.
     */
    private void addDummyNotification(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isActivePttDisplayed) {
            //Create a dummy notification to prevent the active PTT persistent notification from displaying the "controlling" behavior(dismiss and docked options).
            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.dummy_layout);
            RemoteViews notificationLayoutHeadUp = new RemoteViews(context.getPackageName(), R.layout.dummy_layout);
            NotificationCompat.Builder dummyNotificationBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.service_notification_channel_id))
                    .setCustomContentView(notificationLayout)
                    .setCustomHeadsUpContentView(notificationLayoutHeadUp)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.status_bar_sr_icon)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setOnlyAlertOnce(true)
                    .setVibrate(new long[]{})
                    .setTimeoutAfter(0);

            // Post and cancel run back to back, so the placeholder is meant never to remain
            // visible.
            notificationManager.notify(NOTIFICATION_DUMMY_ID, dummyNotificationBuilder.build());
            notificationManager.cancel(NOTIFICATION_DUMMY_ID);
            isActivePttDisplayed = true;
            updateApplicationIconBadge(context);
        }
    }

    /**
     * Missing keys start at 1; existing counts go up by one. Example: two voice notices from the
     * same contact leave its hash mapped to 2.
     */
    private void updateNotificationCountForContact(int hash) {
        Integer count = notificationsCountByContact.get(hash);

        if (count != null) {
            count++;
            notificationsCountByContact.put(hash, count);
        } else {
            notificationsCountByContact.put(hash, 1);
        }
    }

    private void createNotificationChannel(String notificationChannelId, String notificationChannelName) {
        // NotificationChannel is an API 26 class, so this guard keeps older devices from reaching
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Decodes the large icon from a resource only when the ID is positive; zero or -1 posts
     * without a large icon. The call then goes to the Bitmap overload.
     */
    private void sendNotification(Intent[] intents, int notificationId, String notificationChannelId, int priority,
                                  String title, String text, int largeIconId, int smallIconId, Context context,
                                  boolean withDefaults) {
        Bitmap bitmap = null;

        if (largeIconId > 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        }

        sendNotification(intents, notificationId, notificationChannelId, priority, title, text, bitmap, smallIconId, context, withDefaults);
    }

    private void sendNotification(Intent[] intents, int notificationId, String notificationChannelId, int priority,
                                  String title, String text, Bitmap largeIconBitmap, int smallIconId, Context context,
                                  boolean withDefaults) {

        // The notification ID doubles as the request code, so each notification slot keeps its own
        // PendingIntent, and FLAG_CANCEL_CURRENT replaces the earlier one for that slot.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, notificationId, intents, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, notificationChannelId);

        notificationBuilder.setContentIntent(pendingIntent)
                .setPriority(priority)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setContentText(text);

        // Each setDefaults call replaces the earlier value. withDefaults true ends up as
        // DEFAULT_ALL. Otherwise it stays at sound and lights, with a single-zero vibration
        // pattern.
        if (withDefaults) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            notificationBuilder
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setVibrate(new long[]{0L});
        }

        if (largeIconBitmap != null) {
            notificationBuilder.setLargeIcon(largeIconBitmap);
        }

        // A non-positive ID leaves the small icon unset.
        if (smallIconId > 0) {
            notificationBuilder.setSmallIcon(smallIconId);
        }

        sendNotification(notificationId, notificationChannelId, notificationBuilder, context);
    }

    /**
     * Last step of every chat and voice post: build, notify on the given ID, then bring the
     * launcher badge in line with the unread count.
     */
    private void sendNotification(int notificationId, String notificationChannelId,
                                  NotificationCompat.Builder notificationBuilder, Context context) {
        Notification notification = notificationBuilder.build();

        notificationManager.notify(notificationId, notification);
        updateApplicationIconBadge(context);
    }

    /**
     * Fills the single-message chat layout with title and text. Returns null when the text or
     * context is null. The contact photo, presence icon and emergency marker are added only when
     * the conversation has a non-empty participant ID.
     */
    private RemoteViews getIncomingMessageNotificationContentView(ChatConversation chatConversation, String title, String messageText, Context context) {
        if (messageText == null) {
            return null;
        }

        if (context == null) {
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.in_app_notification_chat_message);

        remoteViews.setTextViewText(R.id.textViewHeader, title);
        remoteViews.setTextViewText(R.id.textViewSubHeader, messageText);

        if (chatConversation != null && chatConversation.getParticipantId() != null && !chatConversation.getParticipantId().isEmpty()) {
            setContactImage(context, remoteViews, chatConversation.getParticipantId(), R.id.image);
            Contact contact = contactsService.getContact(chatConversation.getParticipantId());
            // Presence details are shown only for User contacts; a Group or an unknown ID leaves
            // the layout's default images.
            if (contact instanceof User) {
                User user = (User) contact;
                int presenceResId = ContactPresenceHelper.getContactImageResId(user.getPresence().getPresenceMode());
                // A non-positive resource ID from the presence helper means no presence icon is
                // set.
                if (presenceResId > 0) {
                    remoteViews.setImageViewResource(R.id.userPresenceButton, presenceResId);
                }
                if (user.getPresence().isEmergency()) {
                    remoteViews.setViewVisibility(R.id.imageViewEmergency, View.VISIBLE);
                }
            }
        }
        return remoteViews;
    }

    /**
     * Uses the rounded profile photo when one can be loaded, otherwise the default user thumbnail,
     * so the image view is never left as it was.
     */
    private void setContactImage(Context context, RemoteViews contentView, String contactId, int imageViewId) {
        Bitmap bitmap = getContactProfileBitmap(contactId, context);
        if (bitmap != null) {
            contentView.setImageViewBitmap(imageViewId, bitmap);
        } else {
            contentView.setImageViewResource(imageViewId, R.drawable.contactuser_thumbnail);
        }
    }

    private void removeNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * The badge is touched only when messaging is enabled in settings and allowed for this screen
     * size. The unread count, a long, is cast to int. applyCountOrThrow throws when the launcher
     * has no badge support, and the catch lets posting continue.
     */
    private void updateApplicationIconBadge(Context context) {
        if (settingsService.isMessagingEnabled() && ScreenSizeHelper.isMessagingEnabledByScreenSize(context)) {
            int count = (int) chatService.getUnreadMessagesCount();
            try {
                ShortcutBadger.applyCountOrThrow(context, count);
            } catch (Exception e) {
                //TODO: Handle this exception
            }
        }
    }

    /**
     * Goes from participant ID to thumbnail URI, to a decoded Bitmap, to a round drawable, and
     * back to a Bitmap. It returns null when any step yields nothing, and also when reading the
     * image throws IOException, which is logged.
     */
    private Bitmap getContactProfileBitmap(String chatConversationParticipantId, Context context) {
        Bitmap contactProfileBitmap = null;

        if (chatConversationParticipantId == null) {
            return null;
        }

        Uri contactProfileUrl = contactImageManager.getContactThumbnailUri(chatConversationParticipantId);
        if (contactProfileUrl == null) {
            return contactProfileBitmap;
        }

        try {
            contactProfileBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contactProfileUrl);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "getContactProfileBitmap(): Error:", e);
            return null;
        }

        if (contactProfileBitmap == null) {
            return null;
        }

        RoundedBitmapDrawable roundedContactProfileBitmap = BitmapHelper.getRoundedBitmapDrawable(contactProfileBitmap, context);
        if (roundedContactProfileBitmap == null) {
            return null;
        }
        return BitmapHelper.drawableToBitmap(roundedContactProfileBitmap);
    }

    /**
     * Returns a packaged thumbnail by contact kind: the group image for a Group, the user image
     * for anything else.
     */
    private Bitmap getLargeIcon(Contact contact, Context context) {
        Bitmap largeIcon = null;

        if (contact instanceof Group) {
            largeIcon = BitmapHelper.getBitmapFromResId(context.getResources(), R.drawable.contactgroup_thumbnail);
        } else {
            largeIcon = BitmapHelper.getBitmapFromResId(context.getResources(), R.drawable.contactuser_thumbnail);
        }
        return largeIcon;
    }

    /**
     * Posts the custom single-message view on ID 2 with maximum priority. It sounds and flashes
     * but passes a single-zero vibration pattern. It uses the bean's root context instead of a
     * caller-supplied one.
     */
    private void sentCustomChatNotification(ChatMessage chatMessage, String title,
                                            String chatNotificationText, Intent[] intents) {
        RemoteViews contentView = getIncomingMessageNotificationContentView(chatMessage.getChatConversation(), title, chatNotificationText, this.context);
        // Uses the chat request code 2, so the voice notification's PendingIntent is left intact.
        PendingIntent pendingIntent = PendingIntent.getActivities(this.context, NOTIFICATION_INCOMING_CHAT_MESSAGE_ID, intents, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, context.getResources().getString(R.string.incoming_chat_message_channel_id))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.status_bar_sr_icon)
                .setContent(contentView)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setVibrate(new long[]{0L});

        sendNotification(NOTIFICATION_INCOMING_CHAT_MESSAGE_ID, context.getResources().getString(R.string.incoming_chat_message_channel_id), notificationBuilder, this.context);
    }

    /**
     * Builds the missed-event text as an emoji prefix plus a localized phrase for the media type;
     * any type not listed is treated as Audio. For a Group with a group name, a formatted "from"
     * phrase is appended. For example, a missed Message in group Team gives the speech-bubble
     * emoji, the missing-message text, then the from text filled with Team.
     */
    private String getMissedCommunicationText(Contact contact, NotificationMediaType mediaType, Context context, String groupName) {
        String prefix;
        String postfix = "";
        switch (mediaType) {
            case Video:
                prefix = "📹";
                postfix = context.getString(R.string.notifications_missing_video);
                break;
            case Audio:
                prefix = "🔵";
                postfix = context.getString(R.string.notifications_missing_call);
                break;
            case Message:
                prefix = "💬";
                postfix = context.getString(R.string.notifications_missing_message);
                break;
            default:
                prefix = "🔵";
                postfix = context.getString(R.string.notifications_missing_call);
                break;
        }

        String completeText = prefix.concat(postfix);

        if (contact instanceof Group && groupName != null) {
            String text = context.getString(R.string.notification_from);
            String textWithGroupName = String.format(text, groupName);
            completeText = completeText.concat(textWithGroupName);
        }

        return completeText;
    }

    /**
     * Builds the custom transmission view. The header is the contact name, with either a group
     * icon or the user's photo, presence and emergency marker. A mute indicator or media icon
     * follows, then a sub-header naming the speaker and action, coloured by busy or interrupted
     * state. Role colour dots appear for the contact and the speaker when their colour strings
     * parse.
     */
    private RemoteViews getIncomingVoiceNotificationContentView(Contact contact, Context context,
                                                                boolean isVideoMedia, String speakerId,
                                                                String speakerName, String speakerColor,
                                                                boolean isTalkingContactBusy,
                                                                boolean isTalkingContactInterrupted) {
        if (contact == null) {
            return null;
        }

        if (context == null) {
            return null;
        }

        String prefix;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_view);

        remoteViews.setTextViewText(R.id.textViewHeader, contact.getDisplayName());
        if (contact instanceof Group) {
            remoteViews.setImageViewResource(R.id.image, R.drawable.group_contact_icon);
        } else if (contact instanceof User) {
            User user = (User) contact;
            setContactImage(context, remoteViews, contact.getId(), R.id.image);
            int presenceResId = ContactPresenceHelper.getContactImageResId(user.getPresence().getPresenceMode());
            if (presenceResId > 0) {
                remoteViews.setImageViewResource(R.id.userPresenceButton, presenceResId);
            }
            if (user.getPresence().isEmergency()) {
                remoteViews.setViewVisibility(R.id.imageViewEmergencyTalkingContact, View.VISIBLE);
            }
        }

        // Mute and media-type icons are mutually exclusive: a muted contact shows only the mute
        // icon, others show the video or audio button.
        if (!contact.isMute()) {
            int mediaTypeIconResId = isVideoMedia ? R.drawable.ptv_btn : R.drawable.ptt_btn;
            remoteViews.setImageViewResource(R.id.imageViewMediaType, mediaTypeIconResId);
            remoteViews.setViewVisibility(R.id.imageViewCallMute, View.GONE);
            remoteViews.setViewVisibility(R.id.imageViewMediaType, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.imageViewCallMute, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.imageViewMediaType, View.GONE);
        }

        int resStringId = isVideoMedia ? R.string.sending_video : R.string.talking;
        prefix = context.getString(resStringId);

        // Only a Group with a known speaker name shows the active-speaker image and puts the name
        // first. For example, speaker Dana gives "Dana" followed by the talking text.
        if (contact instanceof Group && !TextUtils.isEmpty(speakerName)) {
            remoteViews.setViewVisibility(R.id.imageViewActiveSpeaker, View.VISIBLE);
            prefix = String.format("%s %s", speakerName, prefix);
            setContactImage(context, remoteViews, speakerId, R.id.imageViewActiveSpeaker);
        } else { //hide active speaker UI for non group or in case of unknown speaker
            remoteViews.setViewVisibility(R.id.imageViewActiveSpeaker, View.GONE);
        }

        remoteViews.setTextViewText(R.id.textViewSubHeader, prefix);

        // Busy wins over interrupted. Both recolour header and sub-header; the normal case
        // recolours only the sub-header, using the dark background colour at half alpha.
        if (isTalkingContactBusy) {
            remoteViews.setInt(R.id.textViewSubHeader, "setTextColor", context.getResources().getColor(R.color.presence_busy));
            remoteViews.setInt(R.id.textViewHeader, "setTextColor", context.getResources().getColor(R.color.presence_busy));
        } else if (isTalkingContactInterrupted) {
            remoteViews.setInt(R.id.textViewSubHeader, "setTextColor", context.getResources().getColor(R.color.interrupted_orange));
            remoteViews.setInt(R.id.textViewHeader, "setTextColor", context.getResources().getColor(R.color.interrupted_orange));
        } else {
            remoteViews.setInt(R.id.textViewSubHeader, "setTextColor", ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(context, R.color.wb_bg_dark), 0.5f));
        }

        boolean isRoleColorValid = false;
        // Color.parseColor throws IllegalArgumentException for a string it cannot read; the catch
        // logs it and hides the colour dot instead of failing the whole view.
        if (!TextUtils.isEmpty(contact.getColor())) {
            try {
                remoteViews.setInt(R.id.imageViewContactRoleColor, "setColorFilter", Color.parseColor(contact.getColor()));
                isRoleColorValid = true;
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, e.toString());
                isRoleColorValid = false;
            }
        }

        remoteViews.setViewVisibility(R.id.imageViewContactRoleColor, isRoleColorValid ? View.VISIBLE : View.GONE);
        // The flag is reset so the speaker's colour dot is judged on its own and does not inherit
        // the contact's result.
        isRoleColorValid = false;
        if (!TextUtils.isEmpty(speakerColor)) {
            try {
                remoteViews.setInt(R.id.imageViewActiveSpeakerContactRoleColor, "setColorFilter", Color.parseColor(speakerColor));
                isRoleColorValid = true;
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, e.toString());
                isRoleColorValid = false;
            }
        }

        remoteViews.setViewVisibility(R.id.imageViewActiveSpeakerContactRoleColor, isRoleColorValid ? View.VISIBLE : View.GONE);

        return remoteViews;
    }
}
