/*
 * Subclass of ChatFragment that fills in the parent's fields, looks up its views and moves some of
 * its calls onto the main thread or a background thread. onCreate makes this instance's
 * view-change notifier current while init_ loads resources, fragment arguments, manager instances
 * and saved state, then calls afterInject. After the view is created, onViewChanged looks up each
 * view through internalFindViewById and then calls afterViews. onDestroyView clears those
 * references again. The nested builder writes arguments into a Bundle under the same keys that
 * injectFragmentArguments_ reads back.
 */
package com.vellerex.italk.gui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.vellerex.italk.gui.managers.DisplayAppManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.views.adapters.ChatAdapter_;
import com.vellerex.italk.gui.views.widgets.AudioRecordView;
import com.vellerex.italk.gui.views.widgets.KeyNotifyEditText;
import com.vellerex.italk.gui.views.widgets.ReplayChatView;
import com.pelberen.sdk.common.NativeCameraHelper_;
import com.pelberen.sdk.common.SoundManager_;
import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatFragment_ extends ChatFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys used by the builder and by injectFragmentArguments_; the focus-message and
     * muted keys are also used as saved-state keys.
     */
    public static final String CHAT_CONVERSATION_ID_ARG = "chatConversationId";
    public static final String FOCUS_CHAT_MESSAGE_ID_ARG = "focusChatMessageId";
    public static final String IS_READ_ONLY_ARG = "isReadOnly";
    public static final String CONTACT_DISPLAY_NAME_ARG = "contactDisplayName";
    public static final String CONTACT_IMAGE_URI_ARG = "contactImageUri";
    public static final String OPEN_SOFT_KEYBOARD_ARG = "openSoftKeyboard";
    public static final String IS_MUTED_ARG = "isMuted";

    /**
     * Root of this fragment's layout. It is null before onCreateView and after onDestroyView, so
     * internalFindViewById returns null during those times.
     */
    private View contentView_;

    /**
     * Set only when super.onCreateView returns no view and the layout is inflated through data
     * binding here.
     */
    private ViewDataBinding viewDataBinding_;

    /**
     * Fired from onViewCreated. This fragment is on its listener list because onCreate makes this
     * notifier current while init_ registers the fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Objects stored by class through putBean; getBean returns null for a class that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so the swap must
        // happen before init_. The returned previous notifier is kept so it can be put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees resources, arguments,
        // managers and restored state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Makes the earlier notifier current again, so later registrations elsewhere do not attach
        // to this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority; the data-binding inflation runs only when
        // the parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates from the activity's inflater with attachToRoot false; the fragment
            // machinery adds the returned root to the container itself.
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_chat, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Runs the parent's teardown first, while the view fields are still set, and then drops
        // every layout reference so none outlives the destroyed view.
        super.onDestroyView();
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        chatListRecyclerView = null;
        messageEditText = null;
        relativeLayoutDate = null;
        textViewDate = null;
        imageViewAttachFileButton = null;
        imageViewAttachImageButton = null;
        textViewUnavailable = null;
        audioRecordView = null;
        cardViewEditText = null;
        rootView = null;
        attachmentPanelLayoutView = null;
        frameLayoutAttachmentFromGallery = null;
        frameLayoutAttachmentLocation = null;
        frameLayoutAttachmentFile = null;
        LinearLayoutAttachmentFromCamera = null;
        frameLayoutAttachmentFromCamera = null;
        layoutMessage = null;
        LinearLayoutAttachment = null;
        replayChatView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity must be non-null here; onCreate runs while the fragment is attached to an
        // activity.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings, pixel offsets and the minimum record time are read once per creation and kept
        // in parent fields.
        removeMessage = resources_.getString(R.string.remove_message);
        sendAgain = resources_.getString(R.string.send_again);
        copyMessage = resources_.getString(R.string.copy_message);
        unreadMessagesMarginTop = resources_.getDimensionPixelOffset(R.dimen.unread_messages_margin_top);
        attachmentPanelMargin = resources_.getDimensionPixelOffset(R.dimen.attachment_panel_side_margin);
        attachmentPanelBottomMargin = resources_.getDimensionPixelOffset(R.dimen.attachment_panel_bottom_margin);
        revealAnimationEndMargin = resources_.getDimensionPixelOffset(R.dimen.revealAnimationEndMargin);
        minimum_record_time = resources_.getInteger(R.integer.minimum_record_time);
        // Arguments are applied before saved state, so a state bundle overrides them. For example,
        // an isMuted argument of true followed by a saved isMuted of false leaves the field false.
        injectFragmentArguments_();
        chatManager = ChatManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        soundManager = SoundManager_.getInstance_(getActivity());
        // Unlike the other managers, the adapter is obtained with this fragment as a second
        // argument.
        mChatAdapter = ChatAdapter_.getInstance_(getActivity(), this);
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        nativeCameraHelper = NativeCameraHelper_.getInstance_(getActivity());
        displayAppManager = DisplayAppManager_.getInstance_(getActivity());
        permissionsManager = PermissionsManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        // Called last, once every resource, argument, manager and restored field has been set.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // notifyViewChanged calls onViewChanged on the registered listeners, which here is this
        // fragment, so the view fields are filled right after the parent's onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches contentView_ and yields null when the id is not in the inflated
        // layout.
        chatListRecyclerView = hasViews.internalFindViewById(R.id.chatListRecyclerView);
        messageEditText = hasViews.internalFindViewById(R.id.messageEditText);
        relativeLayoutDate = hasViews.internalFindViewById(R.id.relativeLayoutDate);
        textViewDate = hasViews.internalFindViewById(R.id.textViewDate);
        imageViewAttachFileButton = hasViews.internalFindViewById(R.id.imageViewAttachFileButton);
        imageViewAttachImageButton = hasViews.internalFindViewById(R.id.imageViewAttachImageButton);
        textViewUnavailable = hasViews.internalFindViewById(R.id.textViewUnavailable);
        audioRecordView = hasViews.internalFindViewById(R.id.audioRecordView);
        cardViewEditText = hasViews.internalFindViewById(R.id.cardViewEditText);
        rootView = hasViews.internalFindViewById(R.id.rootView);
        attachmentPanelLayoutView = hasViews.internalFindViewById(R.id.attachmentPanelLayoutView);
        frameLayoutAttachmentFromGallery = hasViews.internalFindViewById(R.id.frameLayoutAttachmentFromGallery);
        frameLayoutAttachmentLocation = hasViews.internalFindViewById(R.id.frameLayoutAttachmentLocation);
        frameLayoutAttachmentFile = hasViews.internalFindViewById(R.id.frameLayoutAttachmentFile);
        LinearLayoutAttachmentFromCamera = hasViews.internalFindViewById(R.id.LinearLayoutAttachmentFromCamera);
        frameLayoutAttachmentFromCamera = hasViews.internalFindViewById(R.id.frameLayoutAttachmentFromCamera);
        layoutMessage = hasViews.internalFindViewById(R.id.layoutMessage);
        LinearLayoutAttachment = hasViews.internalFindViewById(R.id.LinearLayoutAttachment);
        replayChatView = hasViews.internalFindViewById(R.id.replayChatView);
        // Runs only after every view field has been assigned, so afterViews can use all of them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Each field is set only when its key is present. A missing key, or a null Bundle, leaves
        // the field's current value unchanged.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(CHAT_CONVERSATION_ID_ARG)) {
                chatConversationId = args.getString(CHAT_CONVERSATION_ID_ARG);
            }
            if (args.containsKey(FOCUS_CHAT_MESSAGE_ID_ARG)) {
                focusChatMessageId = args.getString(FOCUS_CHAT_MESSAGE_ID_ARG);
            }
            if (args.containsKey(IS_READ_ONLY_ARG)) {
                isReadOnly = args.getBoolean(IS_READ_ONLY_ARG);
            }
            if (args.containsKey(CONTACT_DISPLAY_NAME_ARG)) {
                contactDisplayName = args.getString(CONTACT_DISPLAY_NAME_ARG);
            }
            if (args.containsKey(CONTACT_IMAGE_URI_ARG)) {
                contactImageUri = args.getString(CONTACT_IMAGE_URI_ARG);
            }
            if (args.containsKey(OPEN_SOFT_KEYBOARD_ARG)) {
                openSoftKeyboard = args.getBoolean(OPEN_SOFT_KEYBOARD_ARG);
            }
            if (args.containsKey(IS_MUTED_ARG)) {
                isMuted = args.getBoolean(IS_MUTED_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FOCUS_CHAT_MESSAGE_ID_ARG, focusChatMessageId);
        // Only these six values are saved. The conversation id, read-only flag, contact name,
        // image and keyboard flag come back from the arguments instead.
        outState.putLong("unreadMessagesCount", unreadMessagesCount);
        outState.putBoolean("isAttachmentPanelDisplayed", isAttachmentPanelDisplayed);
        outState.putBoolean(IS_MUTED_ARG, isMuted);
        outState.putBoolean("isChatMessageActionMode", isChatMessageActionMode);
        outState.putStringArrayList("messageList", messageList);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no saved state (a fresh creation), the fields keep the values set from the
        // arguments.
        if (savedInstanceState == null) {
            return;
        }
        focusChatMessageId = savedInstanceState.getString(FOCUS_CHAT_MESSAGE_ID_ARG);
        // Bundle getters return 0, false or null for a missing key, so a partial bundle resets
        // those fields instead of leaving them unchanged.
        unreadMessagesCount = savedInstanceState.getLong("unreadMessagesCount");
        isAttachmentPanelDisplayed = savedInstanceState.getBoolean("isAttachmentPanelDisplayed");
        isMuted = savedInstanceState.getBoolean(IS_MUTED_ARG);
        isChatMessageActionMode = savedInstanceState.getBoolean("isChatMessageActionMode");
        messageList = savedInstanceState.getStringArrayList("messageList");
    }

    @Override
    protected void addChatMessageToView(ChatMessage chatMessage) {
        // Hands the parent's implementation to the main thread. Callers on other threads can use
        // it without touching views directly.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches ChatFragment's method; a plain call would
                // re-enter this override and post again without end.
                ChatFragment_.super.addChatMessageToView(chatMessage);
            }
        }
                , 0L);
    }

    @Override
    public void setChatDisabledMode() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatFragment_.super.setChatDisabledMode();
            }
        }, 0L);
    }

    @Override
    protected void setEnabledSendMessage(final boolean enabled) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatFragment_.super.setEnabledSendMessage(enabled);
            }
        },
                0L);
    }

    @Override
    protected void forceStopRecording(final boolean showAttachmentPanel) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatFragment_.super.forceStopRecording(showAttachmentPanel);
            }
        },
                0L);
    }

    @Override
    protected void handleUIIncomingChatMessageEvent(final ChatMessage message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatFragment_.super.handleUIIncomingChatMessageEvent(message);
            }
        },
                0L);
    }

    @Override
    protected void updateItem(final int position, final boolean outGoing) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ChatFragment_.super.updateItem(position, outGoing);
            }
        },
                0L);
    }

    @Override
    protected void downloadAtBackground(final ChatMessage chatMessage) {
        // Runs the parent's download on BackgroundExecutor's threads instead of the caller's
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ChatFragment_.super.downloadAtBackground(chatMessage);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler, so a
                    // failed download is reported the same way as an uncaught crash on that
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    e);
                }
            }
        }
        );
    }

    /**
     * Builds the fragment with its arguments; each setter stores one key and returns the builder
     * for chaining, and a repeated call keeps the last value.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ChatFragment> {

        @Override
        public ChatFragment build() {
            // Always creates the subclass so that the injection above runs; it is returned as the
            // parent type.
            ChatFragment_ fragment_ = new ChatFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ chatConversationId(String chatConversationId) {
            args.putString(CHAT_CONVERSATION_ID_ARG, chatConversationId);
            return this;
        }

        public FragmentBuilder_ focusChatMessageId(String focusChatMessageId) {
            args.putString(FOCUS_CHAT_MESSAGE_ID_ARG, focusChatMessageId);
            return this;
        }

        public FragmentBuilder_ isReadOnly(boolean isReadOnly) {
            args.putBoolean(IS_READ_ONLY_ARG, isReadOnly);
            return this;
        }

        public FragmentBuilder_ contactDisplayName(String contactDisplayName) {
            args.putString(CONTACT_DISPLAY_NAME_ARG, contactDisplayName);
            return this;
        }

        public FragmentBuilder_ contactImageUri(String contactImageUri) {
            args.putString(CONTACT_IMAGE_URI_ARG, contactImageUri);
            return this;
        }

        public FragmentBuilder_ openSoftKeyboard(boolean openSoftKeyboard) {
            args.putBoolean(OPEN_SOFT_KEYBOARD_ARG, openSoftKeyboard);
            return this;
        }

        public FragmentBuilder_ isMuted(boolean isMuted) {
            args.putBoolean(IS_MUTED_ARG, isMuted);
            return this;
        }
    }
}
