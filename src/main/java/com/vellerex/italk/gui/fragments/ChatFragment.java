/*
 * Runs one chat conversation screen: it lists the conversation's messages in a reversed
 * RecyclerView, loads history a page at a time through ChatManager, and sends text, files,
 * locations and voice recordings. The chatMessages list is shared with ChatAdapter. The newest
 * message sits at index 0, and a ChatLoadingItem placeholder may sit at the end while a page is
 * loading. messageList holds the IDs of messages picked in action mode, and forward, copy, reply
 * and delete all read it. afterInject must load the conversation before afterViews builds the
 * views that use it. onResume wires the buttons and layout observers and onPause removes them.
 * EventBus handlers add incoming messages, apply state changes and react to connectivity.
 */
package com.vellerex.italk.gui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.common.KeyboardVisibilityListener;
import com.vellerex.italk.common.PermissionsManager;
import com.vellerex.italk.gui.activities.CameraActivity_;
import com.vellerex.italk.gui.events.UIChatMessageStateChangeEvent;
import com.vellerex.italk.gui.events.UIChatMessagesLoadedFromServerEvent;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.events.UIIncomingChatMessagesEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.managers.DisplayAppManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.models.MessageType;
import com.vellerex.italk.gui.views.adapters.ChatAdapter;
import com.vellerex.italk.gui.views.animations.SlideAnimation;
import com.vellerex.italk.gui.views.helpers.AttachmentDialogHelper;
import com.vellerex.italk.gui.views.helpers.DateHelper;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.vellerex.italk.gui.views.helpers.FilePathHelper;
import com.vellerex.italk.gui.views.helpers.OrientationHelper;
import com.vellerex.italk.gui.views.helpers.WindowManagerHelper;
import com.vellerex.italk.gui.views.listeners.ChangeTopItemRecycleViewScrollListener;
import com.vellerex.italk.gui.views.listeners.ChatMessageRecyclerViewClickListener;
import com.vellerex.italk.gui.views.listeners.DownloadAttachmentListener;
import com.vellerex.italk.gui.views.widgets.AudioRecordView;
import com.vellerex.italk.gui.views.widgets.KeyNotifyEditText;
import com.vellerex.italk.gui.views.widgets.ReplayChatView;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.NativeCameraHelper;
import com.pelberen.sdk.common.SoundManager;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.chat.BaseChatMessage;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatLoadingItem;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.chat.RequestChatMessagesResult;
import com.pelberen.sdk.models.contacts.Group;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment registers itself as the listener for adapter clicks, edit-text focus and text
 * changes, layout passes, the recorder widget and attachment downloads, so all those callbacks end
 * up in the methods below. AndroidAnnotations generates a subclass that injects the beans, views
 * and arguments.
 */
@EFragment
public class ChatFragment extends BaseFragment implements ChatMessageRecyclerViewClickListener,
        View.OnFocusChangeListener, TextWatcher,
        KeyboardVisibilityListener, ViewTreeObserver.OnGlobalLayoutListener,
        AudioRecordView.RecordingListener, DownloadAttachmentListener {

    public static final String TAG = ChatFragment.class.getCanonicalName();
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them. MESSAGE_SEND
     * comes back together with a boolean extra of the same name.
     */
    public static final int IMAGE_FROM_GALLERY = 3;
    public static final int MESSAGE_SEND = 4;
    public static final int DOCUMENT_FROM_STORAGE = 5;
    public static final int MUSIC_FROM_GALLERY = 6;
    public static final int IMAGE_FROM_CAMERA = 7;

    /**
     * Beans are injected before afterInject runs, so setupChatConversation can already use
     * chatManager and addressBookManager.
     */
    @Bean
    protected ChatManager chatManager;
    @Bean
    protected SoundManager soundManager;
    @Bean
    protected SettingsManager settingsManager;
    @Bean
    protected ApplicationDataManager applicationDataManager;
    @Bean
    protected AddressBookManager addressBookManager;
    @Bean
    protected NativeCameraHelper nativeCameraHelper;
    @Bean
    protected PermissionsManager permissionsManager;
    @Bean
    protected DisplayAppManager displayAppManager;


    /**
     * View fields stay null until afterViews. Several methods check them for null because they can
     * also run through initialize() or lifecycle callbacks.
     */
    @ViewById(R.id.rootView)
    RelativeLayout rootView;
    @ViewById(R.id.recycler_view_chat_messages)
    RecyclerView chatListRecyclerView;
    @ViewById(R.id.mButtonAttachFile)
    ImageView imageViewAttachFileButton;
    @ViewById(R.id.mButtonAttachImage)
    ImageView imageViewAttachImageButton;
    @ViewById(R.id.mEditText)
    protected KeyNotifyEditText messageEditText;
    @ViewById(R.id.cardViewEditText)
    protected CardView cardViewEditText;
    @ViewById(R.id.layoutMessage)
    protected LinearLayout layoutMessage;
    @ViewById(R.id.recorder_view)
    protected AudioRecordView audioRecordView;
    @ViewById(R.id.chat_read_only)
    TextView textViewUnavailable;
    @ViewById(R.id.linearLayoutAttachment)
    LinearLayout attachmentPanelLayoutView;
    @ViewById(R.id.frameLayoutAttachmentFile)
    FrameLayout frameLayoutAttachmentFile;
    @ViewById(R.id.frameLayoutAttachmentImage)
    FrameLayout frameLayoutAttachmentFromCamera;
    @ViewById(R.id.LinearLayout_attachment_from_camera)
    LinearLayout LinearLayoutAttachmentFromCamera;
    @ViewById(R.id.LinearLayout_attachment)
    LinearLayout LinearLayoutAttachment;
    @ViewById(R.id.frameLayoutAttachmentFromGallery)
    FrameLayout frameLayoutAttachmentFromGallery;
    @ViewById(R.id.frameLayoutLocation)
    FrameLayout frameLayoutAttachmentLocation;
    @ViewById(R.id.relativeLayoutAddedDate)
    View relativeLayoutDate;
    @ViewById(R.id.textViewChatListDate)
    TextView textViewDate;
    @ViewById(R.id.replayChatView)
    ReplayChatView replayChatView;

    /**
     * Arguments are read from the fragment's bundle by the generated code. initialize() overwrites
     * these fields directly when the same instance is reused for another conversation.
     */
    @FragmentArg
    String chatConversationId;
    @FragmentArg
    String focusChatMessageId;
    @FragmentArg
    boolean isReadOnly;
    @FragmentArg
    boolean isMuted;
    @FragmentArg
    String contactImageUri;
    @FragmentArg
    String contactDisplayName;


    @FragmentArg
    String removeMessage;
    @FragmentArg
    String sendAgain;
    @FragmentArg
    boolean openSoftKeyboard;


    @StringRes(R.string.chat_message_copied)
    String copyMessage;


    /**
     * revealAnimationEndMargin is the distance of the reveal circle's centre from the panel's end
     * edge. unreadMessagesMarginTop is subtracted from the list height to get the scroll offset
     * for the unread separator.
     */
    @FragmentArg
    int revealAnimationEndMargin;
    @FragmentArg
    int attachmentPanelMargin;
    @FragmentArg
    int attachmentPanelBottomMargin;
    @FragmentArg
    int unreadMessagesMarginTop;

    /**
     * The minimum voice-message length, compared with the recorder's duration metadata in
     * milliseconds. Shorter recordings are deleted instead of sent.
     */
    int minimum_record_time;


    /**
     * Index 0 is the newest message because the layout is reversed. ChatAdapter receives this same
     * list instance in initialize(), so every change here must be followed by a notify call on the
     * adapter.
     */
    private ArrayList<BaseChatMessage> chatMessages = new ArrayList<>();
    /**
     * The offset of the next history page. updateChatListWithNewItems advances it by
     * backgroundChatMessagesCount after each page, whatever the page size was.
     */
    private int lastLoadChatMessageIndex = 0;
    private boolean cameraEnable;
    private AlertDialog dialog;

    private boolean isGroup;
    /**
     * The page size for history requests: each loadMessages call asks for up to 10 messages
     * starting at the given offset.
     */
    private int backgroundChatMessagesCount = 10;
    private OnChatMessageClickListener chatMessageClickListener;
    private boolean enabledRecord = true;
    private boolean isRecording = false;
    /**
     * Location messages still waiting for a map snapshot. Only the head is rendered at a time, and
     * each finished snapshot starts the next one.
     */
    private ArrayDeque<ChatMessage> snapShotsDeque = new ArrayDeque<>();
    /**
     * Time of the last attachment-panel click, in epoch milliseconds, read and overwritten by
     * fastClick.
     */
    private long lastClick = 0;
    private MediaRecorder recorder = null;

    /**
     * allHistoryLoaded stops the load-more callback once a final page came back empty. isLoading
     * blocks overlapping loadMessages calls until a page arrives with its flag false.
     */
    private boolean allHistoryLoaded = false;
    private boolean isLoading = false;
    /**
     * Set after a document or music pick, so the onResume that follows skips getNewMessages. The
     * sent message is already in the list by then.
     */
    private boolean ignoreOnResume = false;
    /**
     * The last height of the activity's content view seen in onGlobalLayout. Zero means there is
     * no baseline yet, and no keyboard change is reported.
     */
    private int mPreviousHeight;
    private View content;
    private MediaPlayer successPlayer;
    private MapSnapshotter mapSnapshotter;
    private String recordFilePath;
    /**
     * Passed to the adapter to place the unread separator. Incoming messages increase it only
     * while it is non-zero, so the separator keeps its place once shown.
     */
    long unreadMessagesCount = 0;
    private ChatConversation chatConversation;
    /**
     * IDs of the messages picked in action mode. The adapter receives the list to draw the
     * selection. Reply, forward, copy and delete read it.
     */
    ArrayList<String> messageList = new ArrayList<>();
    private OnChatFragmentInteractionListener mListener;
    boolean isChatMessageActionMode;
    boolean isAttachmentPanelDisplayed;
    ChatAdapter mChatAdapter;


    /**
     * Snapshot size is 300 by 250 before scaling. boundsValue is the offset in degrees around the
     * location. For latitude 10 and longitude 20, the region runs from 9.9991 to 10.0009 and from
     * 19.9991 to 20.0009.
     */
    protected MapSnapshotter.Options snapShotOptions = new MapSnapshotter.Options(300, 250);
    protected double boundsValue = 0.0009;

    @AfterInject
    protected void afterInject() {
        // Loads the conversation, clears the list and works out whether the conversation is a
        // group. initView relies on this already having happened.
        setupChatConversation();

        // Cached once. It decides whether the camera button, the camera cell of the attachment
        // panel and its enable state are used at all.
        cameraEnable = nativeCameraHelper.isCameraAvailable();
    }

    @AfterViews
    protected void afterViews() {
        // Views are injected by now, so initView can bind the adapter and listeners.
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With the reversed layout, the lowest fully visible adapter index is the newest message
        // fully on screen. Its ID becomes focusChatMessageId, so a rebuild loads history around
        // it.
        if (chatListRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) chatListRecyclerView.getLayoutManager();
            int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // The bounds check and type check skip the trailing loading placeholder and positions
            // reported as -1 when nothing is fully visible.
            if (position > -1 && position < chatMessages.size() && chatMessages.get(position) instanceof ChatMessage) {
                focusChatMessageId = ((ChatMessage) chatMessages.get(position)).getId();
            }
        }

        isAttachmentPanelDisplayed = attachmentPanelLayoutView != null && attachmentPanelLayoutView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host gets keyboard, location and unread callbacks only if it implements the
        // interface. Otherwise mListener stays null and those calls are skipped.
        if (context instanceof ChatFragment.OnChatFragmentInteractionListener) {
            mListener = (ChatFragment.OnChatFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a conversation, none of the wiring below is done.
        if (chatConversation == null) {
            return;
        }

        if (chatConversation.getParticipantId() != null) {
            // Strips every "_vid" from the participant ID, so "abc_vid" becomes "abc" before any
            // address-book lookups.
            chatConversation.setParticipantId(chatConversation.getParticipantId().replace("_vid", ""));
        }

        // Click listeners are attached here and cleared in onPause, so they only act while the
        // fragment is resumed.
        imageViewAttachFileButton.setOnClickListener(view -> {
            if(applicationDataManager.isMyUserConnected()) {
                // An INVISIBLE panel opens with the growing reveal. Any other visibility closes it
                // with the shrinking reveal.
                showAttachmentPanel(attachmentPanelLayoutView.getVisibility() == View.INVISIBLE, cameraEnable);
            }
        });

        if(cameraEnable) {
            imageViewAttachImageButton.setOnClickListener(view -> {
                if (handleCameraPermission()) {
                    openCamera();
                }
            });
        }

        // A placeholder left from an interrupted load is removed, and the adapter is told that
        // loading finished.
        if (!isLoading)
            removeLoadingItem();


        // A file pick has just sent a message itself, so this single resume skips the refresh and
        // clears the flag.
        if (ignoreOnResume)
            ignoreOnResume = false;
        else
            getNewMessages();

        if (isVisible())
            resetUnReadMessages();


        if (chatListRecyclerView != null) {
            // One-shot layout listener. The list has no height before layout, and
            // scrollToFocusChatMessage needs that height for its offset.
            chatListRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (chatListRecyclerView != null) {
                        chatListRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    scrollToFocusChatMessage();
                }
            });
        }

        if (messageEditText != null && isVisible()) {
            messageEditText.requestFocus();
        }
        if (openSoftKeyboard) {
            showKeyboard();
        }
        // Starts the content-height watch that onGlobalLayout turns into keyboard-visibility
        // callbacks.
        addTreeObserverGlobalLayoutListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears unread counts and cancels any recording while keeping the typed text.
        if (hidden) {
            resetUnReadMessages();
            mChatAdapter.resetUnreadMessagesCount();
            forceStopRecording(true);
        } else {
            // When shown again, the adapter is rebuilt with the conversation's current unread
            // count. allHistoryLoaded is reset so paging can continue.
            unreadMessagesCount = chatConversation.getUnreadMessages();
            allHistoryLoaded = false;
            mChatAdapter.initialize(chatMessages, messageList, this, this, chatListRecyclerView, unreadMessagesCount, isGroup, chatConversation.getDisplayName());
            chatListRecyclerView.setAdapter(mChatAdapter);
            resetUnReadMessages();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unread counts are cleared only if the user could see the chat when it paused.
        if (isVisible()) {
            resetUnReadMessages();
            mChatAdapter.resetUnreadMessagesCount();
        }
        removeLoadingItem();
        // The placeholder is gone, so loading is marked finished. Otherwise loadMessages would
        // stay blocked after resuming.
        isLoading = false;
        forceStopRecording(true);
        if (imageViewAttachFileButton != null)
            imageViewAttachFileButton.setOnClickListener(null);
        if (imageViewAttachImageButton != null) {
            imageViewAttachImageButton.setOnClickListener(null);
        }

        removeTreeObserverGlobalLayoutListener();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without an Intent, such as a cancelled pick, is dropped for every request
        // code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case IMAGE_FROM_GALLERY:
                Uri imageData = data.getData();
                if (imageData == null) {
                    return;
                }
                // Turns the picked content URI into a file path. A URI with no resolvable path is
                // logged and dropped.
                String imagePath = FilePathHelper.getPath(getContext(), imageData);
                if (TextUtils.isEmpty(imagePath)) {
                    Logger.error(TAG, "onActivityResult - failed to extract path from imageUri : " + imageData);
                    return;
                }
                if(chatManager.isOverMaxAttachmentSize(imagePath)) {
                    AttachmentDialogHelper.showAttachmentMaxSizeDialog(getContext(), chatManager.getMaxFileSizeToUpload());
                } else {
                    // The type comes from the text after the last dot, so "/x/clip.mp4" gives
                    // "mp4". The preview fragment receives the draft text and the reply reference
                    // so it can send them together.
                    ChatAttachmentType chatAttachmentType = ChatAttachmentType.fromString(imagePath.substring(imagePath.lastIndexOf(".") + 1));
                    setContentFragment(AttachmentPreviewFragment_.builder()
                            .previewFilePath(imagePath)
                            .chatConversationId(chatConversationId)
                            .chatAttachmentType(chatAttachmentType)
                            .attachedMessageId(getAttachedMessageId())
                            .message(messageEditText.getText() != null ? messageEditText.getText().toString() : null)
                            .build(), AttachmentPreviewFragment.TAG, false);
                }
                break;

            case MESSAGE_SEND:
                // The draft is cleared only when the extra reports that a message went out.
                boolean isMessageSend = data.getBooleanExtra("MESSAGE_SEND", false);
                if (isMessageSend) {
                    messageEditText.setText("");
                }
                break;

            case DOCUMENT_FROM_STORAGE:
            case MUSIC_FROM_GALLERY:
                if (data != null) {
                    Uri uri = data.getData();
                    // Documents and music skip the preview and are sent at once through sendFile.
                    // An empty path is ignored there.
                    String path = FilePathHelper.getPath(getContext(), uri);
                    sendFile(path);
                    ignoreOnResume = true;
                }
                break;

            case IMAGE_FROM_CAMERA:
                String previewFilePath = data.getStringExtra("previewFilePath");
                // CameraActivity returns a path and an integer type. A type that maps to null, or
                // an empty path, drops the result.
                ChatAttachmentType chatAttachmentType = ChatAttachmentType.fromValue(data.getIntExtra("chatAttachmentType", -1));

                if (chatAttachmentType == null) {
                    return;
                }

                if (TextUtils.isEmpty(previewFilePath)) {
                    return;
                }

                setContentFragment(AttachmentPreviewFragment_.builder()
                        .previewFilePath(previewFilePath)
                        .chatConversationId(chatConversationId)
                        .attachedMessageId(getAttachedMessageId())
                        .chatAttachmentType(chatAttachmentType)
                        .message(messageEditText.getText() != null ? messageEditText.getText().toString() : null)
                        .build(), AttachmentPreviewFragment.TAG, false);
                break;
        }
    }


    private void afterSendMessage() {
        // Clears the reply preview and the selection, and redraws the list so selection marks
        // disappear.
        replayChatView.setVisibility(View.GONE);
        replayChatView.reset();
        messageList.clear();
        mChatAdapter.notifyDataSetChanged();
    }

    private void setupChatConversation() {
        // Resets paging and empties the shared list before a new conversation is looked up, so
        // messages from the last one are not kept.
        lastLoadChatMessageIndex = 0;
        if (chatMessages != null) {
            chatMessages.clear();
        }
        chatConversation = chatManager.getConversationById(chatConversationId);
        if (chatConversation == null) {
            Log.w(TAG, "Null chat conversation!!!");
            return;
        }
        // A conversation counts as a group when the address-book entry for its participant ID is a
        // Group.
        isGroup = getIsGroupChat();
    }

    private void resetUnReadMessages() {
        if (chatConversation == null) {
            return;
        }

        // The in-memory conversation and the stored record are both set to zero. The badge is then
        // recomputed from the manager's total over all conversations.
        chatConversation.setUnreadMessages(0L);
        chatManager.updateConversationUnReadMessage(chatConversation.getId(), chatConversation.getUnreadMessages());
        updateBadgeCounters();
        if (mListener != null)
            mListener.onResetUnreadMessages();
    }

    /**
     * ShortcutBadger throws when the launcher has no badge support. The exception is swallowed, so
     * badge updates never interrupt the chat.
     */
    private void updateBadgeCounters() {
        int unreadMessagesCount = chatManager.getUnreadMessagesCount();
        try {
            ShortcutBadger.applyCountOrThrow(this.getContext(), unreadMessagesCount);
        } catch (Exception ex) {

        }
    }

    protected void addChatMessageToView(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        // Index 0 is the bottom of the reversed list. The date header is refreshed for it and the
        // list scrolls there.
        chatMessages.add(0, chatMessage);
        lastItemChange(0);
        mChatAdapter.notifyDataSetChanged();
        chatListRecyclerView.scrollToPosition(0);
    }

    private void sendMessageAgain(ChatMessage chatMessage) {
        // The old copy is removed first, then the same text and attachment go out as a new
        // message. That new message lands at the bottom.
        removeMessage(chatMessage);
        send(chatMessage.getMessage(), chatMessage.getChatAttachment(), false);
    }

    private void playSuccessSound() {
        if (successPlayer == null) {
            // Created on first use and reused afterwards. If create returns null, no sound plays.
            successPlayer = MediaPlayer.create(getContext(), R.raw.success);
        }
        if (successPlayer != null) {
            successPlayer.start();
        }
    }

    private void removeMessage(ChatMessage chatMessage) {
        // The local list changes only when the manager reports the deletion. The position is taken
        // before removal so the adapter is told which row went.
        if (chatManager.removeMessage(chatMessage.getId(), chatMessage.getChatConversationId(), false)) {
            int position = chatMessages.indexOf(chatMessage);
            chatMessages.remove(chatMessage);
            mChatAdapter.notifyItemRemoved(position);
            // The conversation's last message becomes the new head, or null when the list is empty
            // or the head is a placeholder.
            if (chatMessages.size() > 0 && chatMessages.get(0) instanceof ChatMessage) {
                chatConversation.setLastMessage((ChatMessage) chatMessages.get(0));
            } else {
                chatConversation.setLastMessage(null);
            }
        }
    }

    private void copyToClipboard(String copyText) {
        if (getActivity() == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Each call replaces the primary clip, so copying several messages leaves only the last
        // one's text.
        ClipData clip = ClipData.newPlainText(copyText, copyText);
        clipboard.setPrimaryClip(clip);
    }

    private void lastItemChange(int newTopViewPosition) {
        if (relativeLayoutDate == null || textViewDate == null) {
            return;
        }

        // The date header shows the date of the message at the given position. Out-of-range
        // positions and the loading placeholder hide it.
        if (newTopViewPosition >= 0 && newTopViewPosition < chatMessages.size() && chatMessages.get(newTopViewPosition) instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) chatMessages.get(newTopViewPosition);

            if (chatMessage != null) {
                relativeLayoutDate.setVisibility(View.VISIBLE);
                textViewDate.setText(DateHelper.getDisplayDate(chatMessage.getDate(), true, false, getContext()));
                return;
            }
        }

        relativeLayoutDate.setVisibility(View.GONE);
    }

    private String getAttachedMessageId() {
        String messageId = null;
        // A reply reference exists only when exactly one message is selected. It uses that
        // message's external ID. With none or several selected, the result is null.
        if (messageList.size() == 1) {
            ChatMessage chatMessage = getMessageById(messageList.get(0));
            if (chatMessage != null) {
                messageId = chatMessage.getExternalId();
            }
        }

        return messageId;
    }

    public void setChatDisabledMode() {
        if(textViewUnavailable != null) {
            // Muted takes priority over read-only for the banner text. An empty name is used when
            // the conversation has no display name.
            if (isMuted) {
                textViewUnavailable.setText(String.format(getString(R.string.muted_user_message), chatConversation.getDisplayName() != null ? chatConversation.getDisplayName() : ""));
                textViewUnavailable.setVisibility(View.VISIBLE);
            } else if (isReadOnly) {
                textViewUnavailable.setText(String.format(getString(R.string.remove_user_message), (chatConversation.getDisplayName() != null ? chatConversation.getDisplayName() : "")));
                textViewUnavailable.setVisibility(View.VISIBLE);
            } else {
                textViewUnavailable.setVisibility(View.GONE);
            }
        }


        // Muted or read-only gives INVISIBLE, which keeps the input row's space. Otherwise the row
        // is VISIBLE when chat is enabled and GONE when it is not.
        int visibilityState = View.GONE;
        if(!applicationDataManager.isEnabledChat()) {
            visibilityState = (isMuted || isReadOnly) ? View.INVISIBLE : View.GONE;
        } else {
            visibilityState = isMuted || isReadOnly ? View.INVISIBLE : View.VISIBLE;
        }

        if(audioRecordView != null)  {
            audioRecordView.setVisibility(visibilityState);
        }

        if(cardViewEditText != null) {
            cardViewEditText.setVisibility(visibilityState);
        }

        if(messageEditText != null) {
            messageEditText.setVisibility(visibilityState);
        }

        // The attach-file button is changed only when attachments are enabled. Otherwise initView
        // keeps it GONE.
        if(applicationDataManager.isAttachmentsEnabled()) {
            if(imageViewAttachFileButton != null)  {
                imageViewAttachFileButton.setVisibility(visibilityState);
            }
        }
    }

    private void scrollToFocusChatMessage() {
        try {
            if (chatListRecyclerView == null) {
                return;
            }

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) chatListRecyclerView.getLayoutManager();
            // For a list 1000 px high and a margin of 200, the offset is 800. The item after the
            // separator is placed 800 px from the list's start edge.
            int marginTop = chatListRecyclerView.getHeight() - unreadMessagesMarginTop;
            for (int i = 0; i < mChatAdapter.getItemCount(); i++) {
                // Finds the first row whose view type carries the unread separator. Item i+1 is
                // the next older message, and the first match ends the loop.
                if (mChatAdapter.getItemViewType(i) == MessageType.IncomingWithUnreadMessages.get() || mChatAdapter.getItemViewType(i) == MessageType.IncomingWithDateAndUnreadMessages.get()) {
                    // When the separator row is the last item, there is no older item to place, so
                    // the list scrolls to the separator itself.
                    if (i + 1 >= mChatAdapter.getItemCount()) {
                        linearLayoutManager.scrollToPosition(i);
                    } else {
                        linearLayoutManager.scrollToPositionWithOffset(i + 1, marginTop);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "scrollToFocusChatMessage() error", e);
        }
    }

    private void setRecyclerViewScroolListeners(LinearLayoutManager linearLayoutManager) {
        chatListRecyclerView.addOnScrollListener(getChangeTopItemRecycleViewScrollListener(linearLayoutManager));
    }

    private RecyclerView.OnScrollListener getChangeTopItemRecycleViewScrollListener(LinearLayoutManager linearLayoutManager) {
        return new ChangeTopItemRecycleViewScrollListener(linearLayoutManager) {
            @Override
            public void onLastItemChange(int topItemPosition) {
                // Negative positions, reported when no item is found, leave the date header as it
                // is.
                if (topItemPosition < 0) {
                    return;
                }
                lastItemChange(topItemPosition);
            }
        };
    }

    private boolean getIsGroupChat() {
        return addressBookManager.getContactInsensitive(chatConversation.getParticipantId()) instanceof Group;
    }

    private void openCamera() {
        // The camera activity receives the draft text and the reply reference. Its result comes
        // back as IMAGE_FROM_CAMERA.
        Intent i = CameraActivity_
                .intent(this.getContext())
                .chatConversationId(chatConversationId)
                .message(messageEditText.getText() != null ? messageEditText.getText().toString() : null)
                .attachedMessageId(getAttachedMessageId())
                .get();

        startActivityForResult(i, IMAGE_FROM_CAMERA);
    }

    private void openDocuments() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, DOCUMENT_FROM_STORAGE);
    }

    private void openImageAndVideoGallery() {
        // Starting an activity for a result needs the fragment to be attached. A permission
        // callback can arrive after it has been removed.
        if (!this.isAdded())
            return;


        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // If no app handles the pick, the error is logged and nothing else happens.
        intent.setType("image/* video/*");
        try {
            startActivityForResult(intent, IMAGE_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "openImageAndVideoGallery - no app to pick media", e);
        }
    }

    private void addTreeObserverGlobalLayoutListener() {
        if (getView() == null || getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            // content is the activity's root content view. onGlobalLayout compares its height
            // between passes to detect the keyboard.
            content = activity.findViewById(android.R.id.content);
            if (getView().getViewTreeObserver() == null) {
                return;
            }
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void removeTreeObserverGlobalLayoutListener() {
        // Clearing the baseline means the first layout after the next registration only records a
        // height. It does not report a keyboard change.
        mPreviousHeight = 0;
        if (getView() == null) {
            return;
        }
        ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
        if (viewTreeObserver == null) {
            return;
        }
        viewTreeObserver.removeOnGlobalLayoutListener(this);
    }

    private void initView() {
        // Attachment buttons depend on the feature flag, and the camera button also needs a
        // camera.
        if(imageViewAttachFileButton != null) {
            imageViewAttachFileButton.setVisibility(applicationDataManager.isAttachmentsEnabled() ? View.VISIBLE : View.GONE);
        }

        if(imageViewAttachImageButton != null) {
            imageViewAttachImageButton.setVisibility(applicationDataManager.isAttachmentsEnabled() && cameraEnable? View.VISIBLE : View.GONE);
        }

        setChatDisabledMode();

        LinearLayoutManager linearLayoutManager = null;
        if (chatListRecyclerView != null) {
            chatListRecyclerView.setAdapter(mChatAdapter);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            chatListRecyclerView.setLayoutManager(linearLayoutManager);
            // Reverse layout puts index 0 at the bottom, so the newest message shows next to the
            // input field.
            linearLayoutManager.setReverseLayout(true);
        }

        // With a focus message, the list starts from the messages the manager returns around it.
        // Paging continues from that count, so 25 returned messages make the next page start at
        // 25.
        if (!TextUtils.isEmpty(focusChatMessageId)) {
            if (chatMessages == null) {
                chatMessages = new ArrayList<>();
            }
            chatMessages.clear();
            chatMessages.addAll(chatManager.getChatMessageFromConversation(chatConversationId, focusChatMessageId));
            if (chatMessages != null) {
                lastLoadChatMessageIndex = chatMessages.size();
            }
            loadMessages(lastLoadChatMessageIndex);
        }
        mChatAdapter.initialize(chatMessages, messageList, this, this, chatListRecyclerView, unreadMessagesCount, isGroup, chatConversation.getDisplayName());

        // Loading is skipped when the adapter asks at position 1 while the head is null, or once
        // history is complete.
        mChatAdapter.setOnLoadMoreListener((position) -> {
            if (position == 1 && chatMessages.get(0) == null) {
                return;
            }
            if (allHistoryLoaded) {
                return;
            }
            loadMessages(lastLoadChatMessageIndex);
        });

        if (chatMessages != null && chatMessages.size() > 0) {
            lastItemChange(0);
        }
        if (audioRecordView != null) {
            audioRecordView.setRecordingListener(this);
            // Recording is disabled when attachments are off or enabledRecord is false. The widget
            // also watches the edit text to switch between the send and record controls.
            audioRecordView.setRecordingDisableState(!applicationDataManager.isAttachmentsEnabled() || !enabledRecord);
            audioRecordView.registerToTextChangedListener(messageEditText);
        }

        if (messageEditText != null) {
            messageEditText.setOnFocusChangeListener(this);
            messageEditText.addTextChangedListener(this);

            // A draft saved in the conversation by onTextChanged is restored, and the cursor goes
            // to its end.
            if (chatConversation.getUnsetMessage() != null) {
                messageEditText.setText(chatConversation.getUnsetMessage());
                messageEditText.setSelection(messageEditText.getText().length());
            } else {
                messageEditText.setText("");
            }
        }

        // The keyboard is hidden when there are messages to read. An empty chat keeps the keyboard
        // state as it is.
        if(chatMessages == null || !chatMessages.isEmpty()) {
            WindowManagerHelper.hideKeyboard(getContext());
        }

        if (linearLayoutManager != null) {
            setRecyclerViewScroolListeners(linearLayoutManager);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setAttachmentPanelClickListeners();
        // Send controls follow the current connection state. Later UIConnectivityChangedEvent
        // events update it.
        setEnabledSendMessage(applicationDataManager.isMyUserConnected());
        // Without a focus message, the first page is loaded from offset 0. The adapter and
        // listeners are bound before this, so the inserted rows are drawn.
        if (focusChatMessageId == null || focusChatMessageId.isEmpty()) {
            loadMessages(0);
        }
    }

    private void getNewMessages() {
        // An empty list gets a full initial load. Otherwise only messages newer than the head are
        // fetched and put in front.
        if (chatMessages == null || chatMessages.size() == 0) {
            initChatList();
        } else if (chatMessages.get(0) instanceof ChatMessage) {
            ChatMessage messageToCompare = (ChatMessage) chatMessages.get(0);

            ArrayList<ChatMessage> newMessages = chatManager.getChatMessageFromConversationFromMessageId(messageToCompare.getId(), chatConversationId);
            if (newMessages == null || newMessages.size() == 0) {
                return;
            }
            // New messages go in at index 0 in the order the manager returns them, then the list
            // scrolls to the newest.
            chatMessages.addAll(0, newMessages);
            if (mChatAdapter != null) {
                mChatAdapter.notifyDataSetChanged();
            }
            chatListRecyclerView.scrollToPosition(0);
        }
    }

    private void initChatList() {
        if (chatListRecyclerView == null) {
            return;
        }
        allHistoryLoaded = false;
        isLoading = false;
        // Adds the stored unread count to the current value rather than replacing it.
        unreadMessagesCount += chatConversation.getUnreadMessages();
        if (focusChatMessageId == null || focusChatMessageId.isEmpty()) {
            loadMessages(0);
        } else {
            if (chatMessages == null) {
                chatMessages = new ArrayList<>();
            }
            chatMessages.clear();
            chatMessages.addAll(chatManager.getChatMessageFromConversation(chatConversationId, focusChatMessageId));
            if (chatMessages != null) {
                lastLoadChatMessageIndex = chatMessages.size();
            }
            loadMessages(lastLoadChatMessageIndex);
        }
        // The adapter is re-initialised with the refreshed list and count and set again, so the
        // list rebinds from scratch.
        mChatAdapter.initialize(chatMessages, messageList, this, this, chatListRecyclerView, unreadMessagesCount, isGroup, chatConversation.getDisplayName());
        chatListRecyclerView.setAdapter(mChatAdapter);
    }

    private void startRecording() {

        // Records mono AMR-NB into a 3GPP file at the manager's path. The size limit equals the
        // upload limit, so a finished recording can always be uploaded.
        recordFilePath = chatManager.getAudioPath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(recordFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setMaxFileSize(chatManager.getMaxFileSizeToUpload());
        // When the file nears the size limit, the widget is told to stop recording. The recording
        // is not cut off without notice.
        recorder.setOnInfoListener((mediaRecorder, what, extra) -> {
            if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING) {
                if(audioRecordView != null) {
                    audioRecordView.stopRecordOnMaxFileSize();
                }
            }
        });
        try {
            // If prepare fails, a toast is shown and isRecording stays false, so later stop calls
            // skip recorder.stop().
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            Toast.makeText(getContext(), getText(R.string.error_failed_start_record), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // If start fails, the widget is reset. The cancel path keeps the typed text, deletes
            // the file and releases the recorder.
            recorder.start();
        } catch (IllegalStateException e) {
            if (audioRecordView != null)
                audioRecordView.cancelRecord();
            onRecordingCanceled(false, true);
            return;
        }
        // Set only after a successful start. stopRecording and forceStopRecording rely on it.
        isRecording = true;
    }

    private void removeRecord(String recordName) {
        if (TextUtils.isEmpty(recordName)) {
            return;
        }
        // The file is removed through the manager's storage helper, which receives the mp3
        // attachment type.
        chatManager.removeAttachmentFileFromStorage(recordName, ChatAttachmentType.mp3);
    }

    private void stopRecording() {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when stopped right after starting. That case is ignored, and the file is
            // later dropped by the duration check or the cancel path.
            if (recorder != null && isRecording)
                recorder.stop();
        } catch (RuntimeException e) {
        }
        isRecording = false;
        // The recorder is released whether or not stop succeeded.
        if (recorder != null)
            recorder.release();
    }

    private boolean isRecordDurationOverMinimum(String recordPath) {
        if (TextUtils.isEmpty(recordPath)) {
            return false;
        }
        // The path is read through MediaMetadataRetriever. A failure to open it counts as too
        // short.
        Uri recordUri = Uri.parse(recordPath);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (getContext() != null || recordUri == null) {
                mmr.setDataSource(getContext(), recordUri);
            }
        } catch (RuntimeException e) {
            try { mmr.release(); } catch (java.io.IOException ignored) { }
            return false;
        }

        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { mmr.release(); } catch (java.io.IOException ignored) { }

        // The duration is in milliseconds. With a minimum of 1000, a value of "850" returns false
        // and "1200" returns true.
        return Integer.parseInt(durationStr) >= minimum_record_time;
    }

    private void sendRecord(String recordFilePath) {
        if (TextUtils.isEmpty(recordFilePath)) {
            return;
        }

        // Recordings under the minimum are deleted from storage and never sent.
        if (!isRecordDurationOverMinimum(recordFilePath)) {
            removeRecord(recordFilePath);
            return;
        }

        ChatAttachment chatAttachment = new ChatAttachment();
        chatAttachment.setChatAttachmentType(ChatAttachmentType.mp3);
        chatAttachment.setPath(recordFilePath);
        send(null, chatAttachment, true);
    }

    private void send(String message, ChatAttachment attachment, boolean isFromRecord) {
        // The reply reference is read before afterSendMessage clears the selection. Swapping these
        // two lines would always send without a reply.
        String attachedMessageId = getAttachedMessageId();
        afterSendMessage();
        // Text is trimmed, so "  hi  " is sent as "hi". Attachment-only sends pass null text,
        // which stays null.
        message = (message != null) ? message.trim() : message;
        ChatMessage chatMessage = chatManager.sendMessage(message, attachment, chatConversation, attachedMessageId);
        // A null result from the manager means no message was created, so nothing is added to the
        // list.
        if (chatMessage == null) {
            return;
        }
        // The success sound plays only for voice messages, and only when presence is not
        // do-not-disturb.
        if (isFromRecord && !applicationDataManager.getMyPresence().isDND()) {
            playSuccessSound();
        }
        addChatMessageToView(chatMessage);
        chatConversation.setLastMessage(chatMessage);
        chatMessage.setChatConversation(chatConversation);
    }

    private void sendFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        ChatAttachment chatAttachment = new ChatAttachment();
        // The path must have an extension: "notes." and "notes" are rejected, and "a.pdf" gives
        // the type "pdf".
        if ((path.lastIndexOf(".") == -1) || (path.lastIndexOf(".") == path.length() - 1))
            return;

        // Files over the upload limit show the size dialog instead of being sent.
        if(chatManager.isOverMaxAttachmentSize(path)) {
            AttachmentDialogHelper.showAttachmentMaxSizeDialog(getContext(), chatManager.getMaxFileSizeToUpload());
        } else {
            chatAttachment.setChatAttachmentType(ChatAttachmentType.fromString(path.substring(path.lastIndexOf(".") + 1)));
            chatAttachment.setPath(path);
            send(null, chatAttachment, false);
        }

    }

    private void openAttachmentPreviewFragment(ChatMessage message) {
        // Opens the full-screen attachment view. It receives the message's attachment, the contact
        // details and the read-only flag, so it can offer the same actions.
        if (message != null && message.getChatAttachment() != null && chatConversation != null) {
            setContentFragment(AttachmentFragment_.builder()
                    .contactId(chatConversation.getParticipantId())
                    .chatConversationId(message.getChatConversationId())
                    .chatMessageId(message.getId())
                    .attachmentPath(message.getChatAttachment().getPath())
                    .attachmentType(message.getChatAttachment().getChatAttachmentType())
                    .contactDisplayName(contactDisplayName)
                    .contactImageUri(contactImageUri)
                    .isReadOnly(isReadOnly)
                    .build(), AttachmentFragment.TAG, false, true);
        }
    }

    private void chooseAppToOpenFile(File attachedFile, ChatAttachmentType type) {
        // Another app may read a file of ours only through the FileProvider, with read permission.
        Intent intent = chatManager.getIntentToOpenFile(attachedFile, type);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app takes the manager's intent, a bare ACTION_VIEW with no data is tried. A
            // second failure is only logged.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.error(TAG, "chooseAppToOpenFile - no app to open file", ex);
            }
        }
    }

    private void setAttachmentPanelClickListeners() {
        if (frameLayoutAttachmentFile != null) {
            frameLayoutAttachmentFile.setOnClickListener((v) -> {
                // Rapid repeat clicks on any panel cell are ignored. All four cells share one
                // timestamp.
                if (fastClick()) return;

                // Request code 55 makes onRequestPermissionsResult open the document picker once
                // storage access is granted.
                if(handleStoragePermission(55)) {
                    openDocuments();
                }
            });
        }

        if (frameLayoutAttachmentFromCamera != null) {
            frameLayoutAttachmentFromCamera.setOnClickListener((v) -> {
                if (fastClick()) return;

                if (handleCameraPermission()) {
                    openCamera();
                }
            });
        }

        if (frameLayoutAttachmentFromGallery != null) {
            frameLayoutAttachmentFromGallery.setOnClickListener((v) -> {
                if (fastClick()) return;

                // Request code 44 makes onRequestPermissionsResult open the gallery once storage
                // access is granted.
                if(handleStoragePermission(44)) {
                    openImageAndVideoGallery();
                }
            });
        }

        if (frameLayoutAttachmentLocation != null) {
            frameLayoutAttachmentLocation.setOnClickListener((v) -> {
                if (fastClick()) return;

                // The location is sent at once with no preview, and the same call then toggles the
                // panel closed.
                sendLocationAttachment();
                showAttachmentPanel(attachmentPanelLayoutView.getVisibility() == View.INVISIBLE, cameraEnable);
            });
        }
    }

    private boolean handleCameraPermission() {
        if (!permissionsManager.isCameraPermissionGranted()) {
            // The system dialog is shown when a rationale is due or on the first request.
            // Otherwise the app shows its own alert, because the system stays silent after a
            // permanent denial.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) || settingsManager.getIsFirstCameraPermissionRequest()) {
                permissionsManager.requestCameraPermission(this);
            } else {
                DialogHelper.showLimitedFunctionalityAlert(getActivity(), R.string.storageAndCameraLimitedFunctionalityAlert, 22, null);
            }
            // Returns false while access is missing. After a grant, the camera is opened by
            // onRequestPermissionsResult with code 22, not by the caller.
            return false;
        }
        return true;
    }

    private boolean handleStoragePermission(int requestCode) {
        // While the storage alert is still on screen, further requests are refused, so alerts do
        // not stack.
        if (dialog != null && dialog.isShowing()) {
            return false;
        }

        if (!permissionsManager.isStoragePermissionGranted()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || settingsManager.getIsFirstStoragePermissionRequest()) {
                permissionsManager.requestStoragePermission(this, requestCode);
            } else {
                dialog = DialogHelper.showLimitedFunctionalityAlert(getActivity(), R.string.storageLimitedFunctionalityAlert, requestCode, null);
            }
            return false;
        }
        return true;
    }

    private boolean fastClick() {
        long time = lastClick;
        lastClick = System.currentTimeMillis();
        // Every call overwrites the timestamp, even ignored ones. Clicks at 10000 ms and 10600 ms
        // give true for the second, and a third at 11700 ms gives false.
        if (lastClick - time < 1000) return true;
        return false;
    }

    private void sendLocationAttachment() {
        // Only the location type is set here. The text is empty and no path is given before the
        // manager's sendMessage receives it.
        ChatAttachment chatAttachment = new ChatAttachment();
        chatAttachment.setChatAttachmentType(ChatAttachmentType.location);
        send("", chatAttachment, false);
    }

    private void showAttachmentPanel(boolean openWithAnimation, boolean cameraEnable) {
        // Without a camera, the camera cell is GONE and the weight sum drops to 3, so the other
        // three cells share the row.
        LinearLayoutAttachmentFromCamera.setVisibility(cameraEnable? View.VISIBLE : View.GONE);
        if(!cameraEnable) {
            LinearLayoutAttachment.setWeightSum(3);
            LinearLayoutAttachment.requestLayout();
        }

        // The panel's height is passed as the reveal centre's y, so the circle grows from the
        // bottom edge.
        showPanelWithAnimation(openWithAnimation, attachmentPanelLayoutView.getHeight());
    }

    private void showPanelWithAnimation(boolean animate, int startYValue) {
        // The centre x is measured from the end edge. For LTR, width 1080 and margin 100, the
        // centre is at 980. For RTL it is 100.
        int revealEndMargin = OrientationHelper.isRtlLayout(getContext()) ? revealAnimationEndMargin : attachmentPanelLayoutView.getWidth() - revealAnimationEndMargin;
        // The end radius is the panel's diagonal, so a 300 by 400 panel gives 500 and the circle
        // covers every corner.
        int endRadius = (int) Math.hypot(attachmentPanelLayoutView.getWidth(), attachmentPanelLayoutView.getHeight());
        if (animate) {
            Animator anim = ViewAnimationUtils.createCircularReveal(attachmentPanelLayoutView, revealEndMargin, startYValue, 0, endRadius);
            // The panel must be visible before the reveal starts, or the growing circle would not
            // be drawn.
            attachmentPanelLayoutView.setVisibility(View.VISIBLE);
            anim.setDuration(600);
            anim.start();
        } else {
            // createCircularReveal throws for a detached view, so the close path returns early and
            // leaves the panel as it is.
            if (!attachmentPanelLayoutView.isAttachedToWindow()) {
                return;
            }
            Animator anim = ViewAnimationUtils.createCircularReveal(attachmentPanelLayoutView, revealEndMargin, startYValue, endRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The panel goes INVISIBLE only when the shrink ends, so the whole animation
                    // is shown. INVISIBLE is the state the toggle tests for.
                    attachmentPanelLayoutView.setVisibility(View.INVISIBLE);
                }
            });

            anim.setDuration(600);
            anim.start();
        }
    }

    public void showRemoveMessageAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Two or more selected messages use the plural text with the count filled in. One uses the
        // singular text.
        builder.setMessage(messageList.size() > 1 ? getString(R.string.delete_messages_alert, messageList.size()) : getString(R.string.delete_message_alert));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            // Each selected ID is looked up and removed. IDs no longer in the list are skipped.
            for (String messagId : messageList) {
                ChatMessage chatMessage = getMessageById(messagId);
                if (chatMessage != null) {
                    removeMessage(chatMessage);
                }
            }
            messageList.clear();
            // The selection count goes back to the host, and chatMessageClickListener must already
            // be set. The dialog cannot be dismissed by touching outside it.
            chatMessageClickListener.updateMessageAmount(messageList.size());
            dialog.cancel();
        });
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }

    private void showLocationDialog(Location location) {
        CharSequence colors[] = new CharSequence[]{getString(R.string.show_on_map), getString(R.string.navigate)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(colors, (dialog, which) -> {
            // The first item asks the host to centre its map on the location. The second hands a
            // geo URI to an outside app.
            if (which == 0) {
                if (mListener != null) {
                    mListener.onLocationFocus(location);
                }

            } else if (which == 1) {
                // %f prints six decimals with a dot in any locale. Lat 1.5, lon 2.25 give
                // "geo:1.500000,2.250000?q=1.500000,2.250000".
                String geoCoordinate = String.format(Locale.US, "geo:%f,%f?q=%f,%f", location.getLatitude(), location.getLongitude(),
                        location.getLatitude(), location.getLongitude());
                try {
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse(geoCoordinate));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles geo URIs, a toast is shown instead.
                    Toast.makeText(getActivity(), getString(R.string.toast_there_is_no_navigation_app), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.create().show();
    }

    private void showFileActionsDialog(ChatAttachment attachment) {
        if (getContext() == null || attachment == null) {
            return;
        }
        File attachedFile = new File(attachment.getPath());
        // The first option shares the file through the manager's share intent. The second opens it
        // through the manager's view intent.
        CharSequence options[] = new CharSequence[]{getString(R.string.share), getString(R.string.open_with)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                chooseAppToSendFile(attachedFile, attachment.getChatAttachmentType());
            } else if (which == 1) {
                chooseAppToOpenFile(attachedFile, attachment.getChatAttachmentType());
            }
        });
        builder.create().show();
    }

    private void chooseAppToSendFile(File attachedFile, ChatAttachmentType type) {
        Intent intent = chatManager.getIntentToShareFile(attachedFile, type);
        if (getContext() != null) {
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If the share intent has no direct handler, a chooser is tried. NEW_TASK is added
                // because it is started from a Context rather than this fragment.
                intent = Intent.createChooser(intent, null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }

    private ChatMessage getMessageById(String messageId) {
        //TODO - performance
        for (BaseChatMessage baseChatMessage : chatMessages) {
            if (baseChatMessage instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) baseChatMessage;
                if (chatMessage.getId().equals(messageId)) {
                    return chatMessage;
                }
            }
        }
        return null;
    }


    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so a keyboard that is already open would be closed.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void setEnabledSendMessage(boolean val) {
        if (audioRecordView != null)
            audioRecordView.setEnabledMode(val);
        if (imageViewAttachFileButton != null){
            imageViewAttachFileButton.setEnabled(val);
        }

        if(imageViewAttachImageButton != null && cameraEnable){
            imageViewAttachImageButton.setEnabled(val);
        }
    }

    protected void forceStopRecording(boolean keepMessageText) {
        // Only an active recording is cancelled. keepMessageText decides whether the text field
        // comes back right away.
        if (isRecording) {
            if (audioRecordView != null)
                audioRecordView.cancelRecord();
            onRecordingCanceled(false, keepMessageText);
        }

    }

    protected void handleUIIncomingChatMessageEvent(ChatMessage chatMessage) {
        if(chatMessage == null) {
            return;
        }

        // A message with no conversation attached is treated as belonging here. Other
        // conversations' messages are ignored.
        if (chatMessage.getChatConversation() == null || chatMessage.getChatConversation().getId().equals(chatConversationId)) {
            if (chatMessages == null) {
                chatMessages = new ArrayList<>();
            }
            addChatMessageToView(chatMessage);

            // The unread separator grows only while one is shown. With a count of 3, a new message
            // makes it 4.
            if (this.unreadMessagesCount != 0) {
                this.unreadMessagesCount++;
                mChatAdapter.setUnreadMessagesCount(this.unreadMessagesCount);
            }
            // The notification sound needs the chat to be on screen and presence not set to
            // do-not-disturb.
            if (isVisible() && !applicationDataManager.getMyPresence().isDND()) {
                soundManager.doSoundNotification(getContext());
            }
            chatListRecyclerView.scrollToPosition(0);
        }
    }

    protected void sendMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // The field is cleared first, so the draft saved by onTextChanged becomes empty before
        // sending.
        messageEditText.setText("");

        // Sending counts as reading the chat, so the local count, the stored count and the
        // adapter's separator are all cleared.
        this.unreadMessagesCount = 0;
        resetUnReadMessages();
        mChatAdapter.resetUnreadMessagesCount();
        send(message, null, false);

        // When this is the only message in the list, the date header is refreshed for it.
        if (chatMessages.size() == 1) {
            lastItemChange(0);
        }
    }

    protected void updateItem(int itemPosition, boolean isOutgoing) {
        // A position of -1 from indexOf, meaning the message is no longer loaded, causes no
        // refresh.
        if (itemPosition < 0 || chatListRecyclerView == null) {
            return;
        }
        if (mChatAdapter != null) {
            mChatAdapter.notifyItemChanged(itemPosition);
        }
        if (!isOutgoing) {
            // Incoming rows get a second refresh, posted to the list's message queue after the
            // current frame.
            chatListRecyclerView.post(() -> {
                if (mChatAdapter != null) {
                    mChatAdapter.notifyItemChanged(itemPosition);
                }
            });
        }
    }

    protected void downloadLocationImageBackground() {
        if (getContext() == null) {
            return;
        }
        // The deque must not be empty here, since getFirst would throw. Both callers check this
        // first.
        ChatMessage chatMessage = snapShotsDeque.getFirst();
        // A message without a location or attachment is dropped from the queue, and the next one
        // is processed.
        if (chatMessage != null && chatMessage.getLocation() != null && chatMessage.getChatAttachment() != null) {
            LatLngBounds latLngBounds = LatLngBounds.from(chatMessage.getLocation().getLatitude() + boundsValue,
                    chatMessage.getLocation().getLongitude() + boundsValue,
                    chatMessage.getLocation().getLatitude() - boundsValue,
                    chatMessage.getLocation().getLongitude() - boundsValue);
            snapShotOptions.withRegion(latLngBounds);

            if (getContext() != null) {
                // The map style follows the app's dark or light display mode.
                snapShotOptions.withStyle(getContext().getString(displayAppManager.isDarkModeDisplay() ?
                        R.string.gradle_mapbox_dark_style_url : R.string.gradle_mapbox_light_style_url));

            }
            snapShotOptions.withLogo(false);
            mapSnapshotter = new MapSnapshotter(getContext(), snapShotOptions);

            mapSnapshotter.start(snapshot -> {
                Bitmap bitmap = snapshot.getBitmap();
                // The 300 by 250 snapshot is scaled to 600 by 500, and the top 390 rows are kept,
                // giving a 600 by 390 image.
                Bitmap result = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, 600, 500, false), 0, 0, 600, 390);
                String snapShotPath = chatManager.writeBitmapToInternalStorage(result, ChatAttachmentType.jpg);
                // Recreates a location attachment if it has gone missing since the check above, so
                // the path can be stored.
                if (chatMessage.getChatAttachment() == null) {
                    chatMessage.setChatAttachment(new ChatAttachment());
                    chatMessage.getChatAttachment().setChatAttachmentType(ChatAttachmentType.location);
                }
                chatMessage.getChatAttachment().setPath(snapShotPath);
                // The stored message is updated with the image path before the row refreshes, so
                // the adapter shows the saved file.
                chatManager.updateMessageAttachment(chatMessage, chatConversationId);
                updateItem(chatMessages.indexOf(chatMessage), chatMessage.isOutGoing());
                // Removed by identity, not from the head. Requests added meanwhile go to the
                // front, ahead of the message being rendered.
                snapShotsDeque.remove(chatMessage);
                if (!snapShotsDeque.isEmpty()) {
                    downloadLocationImageBackground();
                }
            });
        } else {
            snapShotsDeque.removeFirst();
            if (!snapShotsDeque.isEmpty()) {
                downloadLocationImageBackground();
            }
        }

    }

    protected void downloadAtBackground(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }

        // The row is refreshed only when the manager returns a non-empty path for the downloaded
        // file.
        String attachmentPath = chatManager.downloadAttachment(chatMessage);
        if (!TextUtils.isEmpty(attachmentPath)) {
            updateItem(chatMessages.indexOf(chatMessage), chatMessage.isOutGoing());
        }
    }

    private void loadMessages(int start) {
        // While a page is pending, more requests are ignored. The flag is cleared only by an
        // update whose flag is false, or by onPause and initChatList.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // A placeholder is added when the list is empty or its last entry is non-null. If the last
        // entry is null, the method returns with nothing added.
        if (chatMessages == null || mChatAdapter == null || chatMessages.size() == 0 || chatMessages.get(chatMessages.size() - 1) != null) {
            chatMessages.add(new ChatLoadingItem());
            mChatAdapter.notifyItemInserted(chatMessages.size() - 1);
        } else {
            return;
        }

        // Asks for up to backgroundChatMessagesCount messages from the offset. The result's
        // isPartial flag is passed as the second argument of the update.
        RequestChatMessagesResult result = chatManager.getChatMessageFromConversation(chatConversationId, start, backgroundChatMessagesCount);
        updateChatListWithNewItems(result.getChatMessages(), result.isPartial());
    }

    private void removeLoadingItem() {
        if (chatMessages.size() != 0 && (chatMessages.get(chatMessages.size() - 1) instanceof ChatLoadingItem)) {
            // Removing the last element means its old index equals the new size, which is the
            // position given to notifyItemRemoved.
            chatMessages.remove(chatMessages.size() - 1);
            if (mChatAdapter != null)
                mChatAdapter.notifyItemRemoved(chatMessages.size());
        }
        if (mChatAdapter != null) {
            // The adapter is told loading finished even when there was no placeholder, so its
            // load-more trigger can fire again.
            mChatAdapter.onFinishLoading();
        }
    }

    protected void updateChatListWithNewItems(ArrayList<ChatMessage> newItems, boolean isFullHistory) {
        // The offset moves by the page size even when fewer items came back. A first page of 4
        // still sets it to 10.
        lastLoadChatMessageIndex += backgroundChatMessagesCount;
        // With the flag false, the placeholder is removed with an adapter notice. With the flag
        // true, it is dropped silently, because a new one is appended below.
        if (!isFullHistory) {
            removeLoadingItem();
        } else if (chatMessages.size() != 0 && (chatMessages.get(chatMessages.size() - 1) instanceof ChatLoadingItem)) {
            chatMessages.remove(chatMessages.size() - 1);
        }

        // Taken after the placeholder is gone, so new items are reported from the first index past
        // the existing messages.
        int curSize = chatMessages.size();

        if (chatMessages != null && newItems != null) {
            chatMessages.addAll(newItems);
        }

        // With 10 messages and a placeholder, a flag-true page of 5 gives 10, then 15, then 16
        // with the new placeholder. isLoading stays true until a later update has the flag false.
        if (!isFullHistory) {
            isLoading = false;
        } else {
            chatMessages.add(new ChatLoadingItem());
        }

        if (mChatAdapter != null && newItems != null) {
            mChatAdapter.notifyItemRangeInserted(curSize, newItems.size());
        }

        // An empty final page marks history complete, and the load-more callback stops asking.
        if (newItems != null && newItems.size() == 0 && !isFullHistory) {
            allHistoryLoaded = true;
        }
    }

    public void setMuted(boolean isToMute) {
        // Unmuting reloads the list from scratch, since messages may have arrived while muted.
        // Muting or no change cancels any recording and hides the text field.
        boolean isChanged = isToMute != isMuted;
        isMuted = isToMute;
        setChatDisabledMode();
        if (!isMuted && isChanged) {
            if (chatMessages != null) {
                chatMessages.clear();
            }
            initChatList();
        } else {
            forceStopRecording(false);
        }
    }

    public void initialize(String chatConversationId, String focusChatMessageId, boolean isReadOnly, boolean isMuted, String contactImageUri, String contactDisplayName) {
        // Lets one fragment instance switch conversations. The arguments are overwritten, then the
        // conversation is reloaded and the views rebuilt in that order.
        this.chatConversationId = chatConversationId;
        this.focusChatMessageId = focusChatMessageId;
        this.isReadOnly = isReadOnly;
        this.isMuted = isMuted;
        this.contactImageUri = contactImageUri;
        this.contactDisplayName = contactDisplayName;

        setupChatConversation();
        initView();
    }

    public void resetMessageText() {
        if (messageEditText != null) {
            messageEditText.setText("");
        }
    }


    public void setChatMessageClickListener(OnChatMessageClickListener chatMessageClickListener) {
        this.chatMessageClickListener = chatMessageClickListener;
    }

    public void setChatMessageActionMode(boolean isEnable) {
        // Leaving action mode clears the selection and redraws so no row stays marked.
        if (!isEnable) {
            messageList.clear();
            mChatAdapter.notifyDataSetChanged();
        }
        isChatMessageActionMode = isEnable;
    }

    /**
     * The host implements this to show the action-mode UI and the selected count.
     */
    public interface OnChatMessageClickListener {
        void onMessageLongClicked();

        void updateMessageAmount(int size);
    }

    /**
     * The host activity implements this. onAttach picks it up from the context.
     */
    public interface OnChatFragmentInteractionListener {
        void onKeyboardStateChange(boolean isKeyboardVisible);

        void onLocationFocus(Location location);

        void onResetUnreadMessages();
    }

    //Action messages
    public void forwardMessage() {
        // Selected IDs no longer loaded are skipped. The rest go to ShareLocationFragment, which
        // acts here as the forward target picker with forward labels.
        ArrayList<ChatMessage> list = new ArrayList<>();
        for (String msgId : messageList) {
            ChatMessage chatMessage = getMessageById(msgId);
            if (chatMessage != null) {
                list.add(chatMessage);
            }
        }
        setContentFragment(ShareLocationFragment_.builder()
                .titleResId(R.string.forward_to)
                .buttonResId(R.string.forward)
                .attachedMessageId(getAttachedMessageId())
                .messageList(list).build(), ShareLocationFragment.TAG, false);
    }

    public void replayMessage() {
        // Replies quote the first selected message. Item clicks hide the quote once more than one
        // is selected.
        if (messageList.isEmpty()) {
            return;
        }
        ChatMessage chatMessage = getMessageById(messageList.get(0));
        if (chatMessage != null) {
            replayChatView.setVisibility(View.VISIBLE);
            String whoSent = getString(R.string.you);
            if (!chatMessage.isOutGoing()) {
                // An incoming message in a group is labelled with its sender's address-book name.
                // In a one-to-one chat it uses the conversation name.
                whoSent = isGroup ? addressBookManager.getContact(chatMessage.getFromId()).getDisplayName() : chatConversation.getDisplayName();
            }
            replayChatView.setChatMessage(chatMessage, whoSent);
        }
    }

    public void copyMessage() {
        if (getContext() == null) {
            return;
        }

        // Every selected message with text is copied in turn. Each replaces the clipboard, so the
        // last one stays.
        for (String messageId : messageList) {
            ChatMessage chatMessage = getMessageById(messageId);
            if (chatMessage != null && chatMessage.getMessage() != null && !chatMessage.getMessage().isEmpty()) {
                copyToClipboard(chatMessage.getMessage());
            }
        }
    }


    // *************************************************************************************************
    // Events
    // *************************************************************************************************
    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        // Keyboard changes go to the host only when it implements the listener interface.
        if (mListener != null) {
            mListener.onKeyboardStateChange(keyboardVisible);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Keyboard detection from the content height: 1800 dropping to 1100 reports visible, and a
        // rise reports hidden. An equal height or the first pass after registration only stores
        // the value.
        int rotation = content.getHeight();
        if (mPreviousHeight != 0) {
            if (mPreviousHeight > rotation) {
                onKeyboardVisibilityChanged(true);
            } else if (mPreviousHeight < rotation) {
                onKeyboardVisibilityChanged(false);
            }
        }
        mPreviousHeight = rotation;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled, so nothing is opened.
        if (grantResults.length == 0) {
            return;
        }
        // The codes match those passed by handleStoragePermission and handleCameraPermission, so
        // each grant resumes the action that asked for it.
        if (requestCode == 44 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImageAndVideoGallery();
        }
        if (requestCode == 55 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openDocuments();
        }

        if (requestCode == 22 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void chatMessageItemClicked(View v, ChatMessage chatMessage) {
        // Clicks only change the selection in action mode. Outside it, a plain click on a message
        // does nothing here.
        if (isChatMessageActionMode) {
            if (messageList.contains(chatMessage.getId())) {
                // Deselecting also clears the reply quote, since it may have shown this message.
                messageList.remove(chatMessage.getId());
                replayChatView.setVisibility(View.GONE);
                replayChatView.reset();
            } else {
                messageList.add(chatMessage.getId());
            }
            chatMessageClickListener.updateMessageAmount(messageList.size());
            mChatAdapter.notifyDataSetChanged();
            // A reply quotes a single message, so the quote is removed once two or more are
            // selected.
            if (messageList.size() > 1) {
                replayChatView.setVisibility(View.GONE);
                replayChatView.reset();
            }
        }
    }

    @Override
    public void chatMessageItemLongClicked(ChatMessage chatMessage) {
        // A long click while already in action mode is ignored, so it cannot reset the selection.
        if (isChatMessageActionMode) {
            return;
        }
        if (chatMessageClickListener != null) {
            chatMessageClickListener.onMessageLongClicked();
        }
        // Action mode starts with an empty selection. The click handler then selects this message,
        // updates the count and redraws.
        isChatMessageActionMode = true;
        messageList.clear();
        chatMessageItemClicked(null, chatMessage);
    }

    @Override
    public void chatAttachmentClicked(ChatMessage chatMessage, View view) {
        // Attachments without a stored path, such as media not yet downloaded, do nothing when
        // clicked.
        if (chatMessage == null || chatMessage.getChatConversationId() == null || chatMessage.getChatAttachment() == null
                || TextUtils.isEmpty(chatMessage.getChatAttachment().getPath())) {
            return;
        }

        // Office documents, PDF and text get the share-or-open dialog. Images and videos open the
        // preview, and locations offer map or navigation. Other types, such as mp3, do nothing
        // here.
        switch (chatMessage.getChatAttachment().getChatAttachmentType()) {
            case docx:
            case doc:
            case ppt:
            case pptx:
            case xls:
            case xlsx:
            case pdf:
            case txt:
                showFileActionsDialog(chatMessage.getChatAttachment());
                break;

            case jpg:
            case png:
            case jpeg:
            case mp4:
            case _3gp:
                openAttachmentPreviewFragment(chatMessage);
                break;

            case location:
                showLocationDialog(chatMessage.getLocation());
                break;

            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (chatConversation != null) {
            // Every change is kept as the conversation's draft, and initView restores it when the
            // chat is rebuilt.
            chatConversation.setUnsetMessage(charSequence.toString());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }


    //AudioRecordView.RecordingListener
    @Override
    public void onRecordingStarted() {
        // While recording, the attach buttons and text card are hidden but keep their space, so
        // the record widget's layout stays the same.
        imageViewAttachFileButton.setVisibility(View.INVISIBLE);
        if(cameraEnable) {
            imageViewAttachImageButton.setVisibility(View.INVISIBLE);
        }
        cardViewEditText.setVisibility(View.INVISIBLE);
        startRecording();
    }

    @Override
    public void onRecordingLocked() {

    }

    @Override
    public void onRecordingCompleted() {
        // Recording ends normally here: the inputs come back, and the recorder is stopped and
        // released before sending so the file is complete.
        if (imageViewAttachFileButton != null) {
            imageViewAttachFileButton.setVisibility(View.VISIBLE);
        }
        if(cameraEnable) {
            if(imageViewAttachImageButton != null) {
                imageViewAttachImageButton.setVisibility(View.VISIBLE);
            }
        }

        if (cardViewEditText != null) {
            cardViewEditText.setVisibility(View.VISIBLE);
        }

        stopRecording();
        sendRecord(recordFilePath);
        // The path is cleared after the send, so a later cancel cannot delete a file that was
        // sent.
        recordFilePath = null;
    }

    @Override
    public void onRecordingCanceled(boolean deleteAnimationDone, boolean keepMessageText) {
        // The text field comes back at once when the delete animation has finished or the text is
        // to be kept. Otherwise it stays INVISIBLE until onDeleteAnimationFinished.
        if (deleteAnimationDone || keepMessageText) {
            if (messageEditText != null) {
                messageEditText.setVisibility(View.VISIBLE);
            }

            if (cardViewEditText != null) {
                cardViewEditText.setVisibility(View.VISIBLE);
            }
        } else {
            if (messageEditText != null) {
                messageEditText.setVisibility(View.INVISIBLE);
            }
        }

        if (imageViewAttachFileButton != null) {
            imageViewAttachFileButton.setVisibility(View.VISIBLE);
        }

        if(cameraEnable) {
            if(imageViewAttachImageButton != null) {
                imageViewAttachImageButton.setVisibility(View.VISIBLE);
            }
        }
        stopRecording();
        // A cancelled recording's file is deleted and its path cleared.
        removeRecord(recordFilePath);
        recordFilePath = null;
    }

    @Override
    public void onSendMessageClick() {
        if (messageEditText != null && messageEditText.getText() != null) {
            // Empty input is not sent, and sendMessage checks for emptiness again.
            if (!TextUtils.isEmpty(messageEditText.getText().toString())) {
                sendMessage(messageEditText.getText().toString());
            }
        }
    }

    @Override
    public void onEditTextEmpty(boolean isEmpty) {
        // When the field empties, the attach buttons slide back and the card goes transparent.
        // When text appears, they slide out by the message row's width, negative in RTL, and the
        // card turns white.
        if (isEmpty) {
            if(applicationDataManager.isAttachmentsEnabled()) {
                if(cameraEnable) {
                    imageViewAttachImageButton.setVisibility(View.VISIBLE);
                    SlideAnimation.animateSlide(imageViewAttachImageButton, 100L, 0, 0, null);
                }
                SlideAnimation.animateSlide(imageViewAttachFileButton, 100L, 0, 0, null);
            }
            int backgroundColor = getContext().getResources().getColor(R.color.transparent);
            cardViewEditText.setCardBackgroundColor(backgroundColor);
        } else {
            if(applicationDataManager.isAttachmentsEnabled()) {
                int scrollXValue = 0;
                if (OrientationHelper.isRtlLayout(getContext())) {
                    scrollXValue = -layoutMessage.getWidth();
                } else {
                    scrollXValue = layoutMessage.getWidth();
                }
                if(cameraEnable) {
                    SlideAnimation.animateSlide(imageViewAttachImageButton, 100L, 0, scrollXValue, null);
                }
                SlideAnimation.animateSlide(imageViewAttachFileButton, 100L, 0, scrollXValue, null);
            }
            int backgroundColor = getContext().getResources().getColor(R.color.wb_bg_white);
            cardViewEditText.setCardBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onDeleteAnimationFinished() {
        // The card starts fully transparent and fades in over 320 ms after a 280 ms delay, once
        // the delete animation is done.
        cardViewEditText.setAlpha(0);
        if (messageEditText != null) {
            messageEditText.setVisibility(View.VISIBLE);
        }
        cardViewEditText.setVisibility(View.VISIBLE);
        cardViewEditText.animate().alpha(1f).setDuration(320L).setStartDelay(280L).start();
    }

    // download
    @Override
    public void onDownloadAttachment(ChatMessage chatMessage) {
        // Runs the manager's download for this message and refreshes its row if a path comes back.
        downloadAtBackground(chatMessage);
    }

    @Override
    public void onDownloadLocationImage(ChatMessage chatMessage) {
        // New requests go to the front. Rendering starts only when the queue was empty, and a
        // running snapshot picks up the rest when it finishes.
        snapShotsDeque.addFirst(chatMessage);
        if (snapShotsDeque.size() == 1) {
            downloadLocationImageBackground();
        }
    }


    @Subscribe(priority = 10)
    public void onEvent(UIIncomingChatMessagesEvent event) {
        // Priority 10 runs this handler before lower-priority subscribers. Delivery is cancelled
        // only when every non-null message belongs to this chat and the chat is on screen, so no
        // other screen also reacts.
        boolean shouldCancellation = true;
        for (ChatMessage chatMessage : event.chatMessages) {
            if(chatMessage == null)
                continue;

            if (!TextUtils.equals(chatConversationId, chatMessage.getChatConversationId())) {
                shouldCancellation = false;
            }
            // Every message is passed on, and handleUIIncomingChatMessageEvent ignores those from
            // other conversations.
            handleUIIncomingChatMessageEvent(chatMessage);
        }
        if (shouldCancellation && isVisible()) {
            // Cancellation needs the default posting thread mode, which this subscriber uses.
            EventBus.getDefault().cancelEventDelivery(event);
        }

    }

    @Subscribe
    public void onEvent(UIConnectivityChangedEvent event) {
        // Connected and Connecting_Voice both count as online. Going offline also cancels any
        // recording but keeps the typed text.
        boolean isConnected = (event.connectivity == Connectivity.Connected || event.connectivity == Connectivity.Connecting_Voice);
        setEnabledSendMessage(isConnected);
        if (!isConnected) {
            forceStopRecording(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIChatMessageStateChangeEvent event) {
        //TODO - performance
        if (!event.getConversationId().equals(chatConversationId)) {
            return;
        }
        for (int i = 0; i < chatMessages.size(); i++) {
            if (chatMessages.get(i) instanceof ChatMessage && TextUtils.equals(((ChatMessage) chatMessages.get(i)).getId(), event.getMessageId())) {
                ChatMessage chatMessage = (ChatMessage) chatMessages.get(i);
                chatMessage.setState(event.getChatMessageState());
                updateItem(i, chatMessage.isOutGoing());
                break;
            }
        }
    }

    @Subscribe
    public void onEvent(UIChatMessagesLoadedFromServerEvent event) {
        if (!TextUtils.equals(event.getChatConversationId(), chatConversationId)) {
            return;
        }
        // Posted to the list's queue so the update runs on the UI thread. The false flag removes
        // the placeholder and clears isLoading.
        chatListRecyclerView.post(() -> updateChatListWithNewItems(event.getChatMessages(), false));
    }
}
