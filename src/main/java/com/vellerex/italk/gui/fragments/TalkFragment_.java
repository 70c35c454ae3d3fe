/*
 * Sets up a TalkFragment subclass: it fills the fragment's resources, launch arguments, manager
 * instances, saved state and view references, and moves selected methods onto other threads. A
 * caller builds an arguments Bundle through FragmentBuilder_, and build() returns a new instance
 * carrying it. onCreate runs init_ before super.onCreate. After the view is created, onViewChanged
 * looks up every view by id and then calls afterViews, and onDestroyView clears those references
 * again. The overridden methods wrap the matching super call in a UiThreadExecutor or
 * BackgroundExecutor task, so the caller returns without waiting for the work.
 */
package com.vellerex.italk.gui.fragments;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIContactPttStateChangedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.vellerex.italk.gui.managers.ContactImageManager_;
import com.vellerex.italk.gui.managers.MapManager_;
import com.vellerex.italk.gui.managers.SensorProximityManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.managers.PelbeRenPresenceManager_;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;
import com.vellerex.italk.gui.views.helpers.DisplayContactHelper_;
import com.vellerex.italk.gui.views.helpers.EditGroupDialogHelper_;
import com.vellerex.italk.gui.views.helpers.RemoveContactDialogHelper_;
import com.vellerex.italk.gui.views.widgets.PttButton;
import com.vellerex.italk.gui.views.widgets.VideoPttView;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlsPanelView;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.TransmissionType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TalkFragment_ extends TalkFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by injectFragmentArguments_, onSaveInstanceState and
     * restoreSavedInstanceState_; the builder setters use the same literal strings, so a key
     * changed here must also change there.
     */
    public static final String CONTACT_ID_ARG = "contactId";
    public static final String START_WITH_VIDEO_ARG = "startWithVideo";
    public static final String START_WITH_CHAT_ARG = "startWithChat";
    public static final String CONTACT_DISPLAY_NAME_ARG = "contactDisplayName";
    public static final String IS_SOUND_OUTPUT_VISIBLE_ARG = "isSoundOutputVisible";
    public static final String IS_VOLUME_VISIBLE_ARG = "isVolumeVisible";
    public static final String SEARCHED_CHAT_MESSAGE_ID_ARG = "searchedChatMessageId";
    public static final String IS_READ_ONLY_ARG = "isReadOnly";
    public static final String CONTACT_IMAGE_URI_ARG = "contactImageUri";
    public static final String OPEN_SOFT_KEYBOARD_ARG = "openSoftKeyboard";

    /**
     * Root view of the fragment, or null before onCreateView and after onDestroyView; while it is
     * null, every internalFindViewById call returns null.
     */
    private View contentView_;

    /**
     * Per-instance notifier that collects listeners registered during init_ and fires them once
     * the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean map keyed by class, so it holds at most one object per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the registerOnViewChangedListener
        // call inside init_ lands on onViewChangedNotifier_; the previous notifier is put back
        // afterwards so later registrations elsewhere don't end up here.
        OnViewChangedNotifier previousNotifier =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that resources, arguments, managers and restored state are
        // already set when TalkFragment.onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type: a missing id gives null, and a view of a different
        // class fails with ClassCastException where the result is used.
        return (contentView_ == null)? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the view from super if it supplies one; otherwise inflates talk_fragment without
        // attaching it, because the fragment manager adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.talk_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference once the view hierarchy is gone, so the fragment does not
        // keep it alive; onViewChanged fills them again if a new view is created.
        super.onDestroyView();
        contentView_ = null;
        videoPttView = null;
        pttButton = null;
        controlsPanel = null;
        tabOpacityShadow = null;
        viewSeparator = null;
        shadowView = null;
        statsContainer = null;
        statText = null;
        ChatFragmentContainer = null;
        imageViewArrowBack = null;
        dummyFocusedItem = null;
        relativeLayoutAddHockGroup = null;
        textViewEditGroup = null;
        textViewDuration = null;
        textViewDurationHeader = null;
        textViewUserInDNDMode = null;
        textViewIdleMessage = null;
        imageViewCallControls = null;
        chatMessageActionBar = null;
        imageViewReplay = null;
        imageViewForward = null;
        imageViewCopy = null;
        imageViewDelete = null;
        imageViewBack = null;
        textViewMessageAmount = null;
        constraintLayoutPttButton = null;
    }

    /**
     * Order matters: arguments are read before the saved state, so for the seven fields written by
     * restoreSavedInstanceState_ the saved value wins. Example: argument contactId "A" and saved
     * contactId "B" leave contactId as "B".
     */
    private void init_(Bundle savedInstanceState) {
        // Needs the fragment attached; getActivity() is non-null here because init_ is called from
        // onCreate.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        talkingRes = resources_.getString(R.string.talking);
        videoDisableForGroup = resources_.getString(R.string.toast_video_disable_for_group);
        // getDimensionPixelOffset truncates the scaled value, while the getDimensionPixelSize
        // calls below round it and give at least 1 px for a non-zero size; a 10.6 px dimension
        // yields 10 here and 11 below.
        activeSpeakerImageSize = resources_.getDimensionPixelOffset(R.dimen.active_speaker_image_size);
        audioSourceIconSize = resources_.getDimensionPixelOffset(R.dimen.audio_source_icon_size);
        dialog_remove_contact_width = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_width);
        dialog_remove_contact_height = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_height);
        dialog_remove_contact_text_padding = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_text_padding);
        dialog_remove_contact_text_line_space = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_text_line_space);
        dialog_remove_contact_text_height = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_text_height);
        controls_panel_view_height = resources_.getDimensionPixelSize(R.dimen.controls_panel_view_height);
        add_hock_group_details_view_height = resources_.getDimensionPixelSize(R.dimen.add_hock_group_details_view_height);
        // Done after resources and before the managers, so argument fields such as contactId are
        // already set when the helpers below receive this fragment.
        injectFragmentArguments_();
        keyguardManager = ((KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE));
        // Manager instances are obtained through getInstance_ with the activity as context; the
        // two dialog helpers and DisplayContactHelper_ also receive this fragment.
        chatManager = ChatManager_.getInstance_(getActivity());
        sensorProximityManager = SensorProximityManager_.getInstance_(getActivity());
        displayContactHelper = DisplayContactHelper_.getInstance_(getActivity(), this);
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        contactImageManager = ContactImageManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        pelbeRenPresenceManager = PelbeRenPresenceManager_.getInstance_(getActivity());
        mapManager = MapManager_.getInstance_(getActivity());
        editGroupDialogHelper = EditGroupDialogHelper_.getInstance_(getActivity(), this);
        removeContactDialogHelper = RemoveContactDialogHelper_.getInstance_(getActivity(), this);
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(getActivity());
        // Last step, so saved values replace argument values when the fragment is recreated.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listener registered in init_, after super.onViewCreated has
        // finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so an id that is not in the inflated
        // layout leaves its field null.
        videoPttView = ((VideoPttView) hasViews.internalFindViewById(R.id.videoPttView));
        pttButton = ((PttButton) hasViews.internalFindViewById(R.id.pttButton));
        controlsPanel = ((ControlsPanelView) hasViews.internalFindViewById(R.id.controlsPanel));
        tabOpacityShadow = (hasViews.internalFindViewById(R.id.tabOpacityShadow));
        viewSeparator = (hasViews.internalFindViewById(R.id.viewSeparator));
        shadowView = (hasViews.internalFindViewById(R.id.shadowView));
        statsContainer = (hasViews.internalFindViewById(R.id.statsContainer));
        statText = ((TextView) hasViews.internalFindViewById(R.id.statText));
        ChatFragmentContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.ChatFragmentContainer));
        imageViewArrowBack = ((ImageView) hasViews.internalFindViewById(R.id.imageViewArrowBack));
        dummyFocusedItem = (hasViews.internalFindViewById(R.id.dummyFocusedItem));
        relativeLayoutAddHockGroup = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutAddHockGroup));
        textViewEditGroup = ((TextView) hasViews.internalFindViewById(R.id.textViewEditGroup));
        textViewDuration = ((TextView) hasViews.internalFindViewById(R.id.textViewDuration));
        textViewDurationHeader = ((TextView) hasViews.internalFindViewById(R.id.textViewDurationHeader));
        textViewUserInDNDMode = ((TextView) hasViews.internalFindViewById(R.id.textViewUserInDNDMode));
        textViewIdleMessage = ((TextView) hasViews.internalFindViewById(R.id.textViewIdleMessage));
        imageViewCallControls = ((ImageView) hasViews.internalFindViewById(R.id.imageViewCallControls));
        chatMessageActionBar = ((LinearLayout) hasViews.internalFindViewById(R.id.chatMessageActionBar));
        imageViewReplay = ((ImageView) hasViews.internalFindViewById(R.id.imageViewReplay));
        imageViewForward = ((ImageView) hasViews.internalFindViewById(R.id.imageViewForward));
        imageViewCopy = ((ImageView) hasViews.internalFindViewById(R.id.imageViewCopy));
        imageViewDelete = ((ImageView) hasViews.internalFindViewById(R.id.imageViewDelete));
        imageViewBack = ((ImageView) hasViews.internalFindViewById(R.id.imageViewBack));
        textViewMessageAmount = ((TextView) hasViews.internalFindViewById(R.id.textViewMessageAmount));
        constraintLayoutPttButton = ((ConstraintLayout) hasViews.internalFindViewById(R.id.constraintLayoutPttButton));
        // Called only after every view field has been assigned, so afterViews can rely on all of
        // them being set, or null where the layout lacks the id.
        afterViews();
    }

    /**
     * Only keys that are present overwrite a field; a missing key, or a null arguments Bundle,
     * leaves the field at its declared default.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(CONTACT_ID_ARG)) {
                contactId = args_.getString(CONTACT_ID_ARG);
            }
            if (args_.containsKey(START_WITH_VIDEO_ARG)) {
                startWithVideo = args_.getBoolean(START_WITH_VIDEO_ARG);
            }
            if (args_.containsKey(START_WITH_CHAT_ARG)) {
                startWithChat = args_.getBoolean(START_WITH_CHAT_ARG);
            }
            if (args_.containsKey(CONTACT_DISPLAY_NAME_ARG)) {
                contactDisplayName = args_.getString(CONTACT_DISPLAY_NAME_ARG);
            }
            if (args_.containsKey(IS_SOUND_OUTPUT_VISIBLE_ARG)) {
                isSoundOutputVisible = (args_.getBoolean(IS_SOUND_OUTPUT_VISIBLE_ARG));
            }
            if (args_.containsKey(IS_VOLUME_VISIBLE_ARG)) {
                isVolumeVisible = (args_.getBoolean(IS_VOLUME_VISIBLE_ARG));
            }
            if (args_.containsKey(SEARCHED_CHAT_MESSAGE_ID_ARG)) {
                searchedChatMessageId = args_.getString(SEARCHED_CHAT_MESSAGE_ID_ARG);
            }
            if (args_.containsKey(IS_READ_ONLY_ARG)) {
                isReadOnly = args_.getBoolean(IS_READ_ONLY_ARG);
            }
            if (args_.containsKey(CONTACT_IMAGE_URI_ARG)) {
                contactImageUri = args_.getString(CONTACT_IMAGE_URI_ARG);
            }
            if (args_.containsKey(OPEN_SOFT_KEYBOARD_ARG)) {
                openSoftKeyboard = (args_.getBoolean(OPEN_SOFT_KEYBOARD_ARG));
            }
        }
    }

    /**
     * Saves seven values. searchedChatMessageId, isReadOnly, contactImageUri and openSoftKeyboard
     * are not written, so after recreation those fields come only from the fragment arguments,
     * which Android keeps with the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CONTACT_ID_ARG, contactId);
        outState.putBoolean(START_WITH_VIDEO_ARG, startWithVideo);
        outState.putBoolean(START_WITH_CHAT_ARG, startWithChat);
        outState.putString(CONTACT_DISPLAY_NAME_ARG, contactDisplayName);
        outState.putBoolean(IS_SOUND_OUTPUT_VISIBLE_ARG, isSoundOutputVisible);
        outState.putBoolean(IS_VOLUME_VISIBLE_ARG, isVolumeVisible);
        // Stored under a literal key rather than a constant; restoreSavedInstanceState_ reads it
        // with the same literal, and the two strings must stay identical.
        outState.putBoolean("isShowCallControlsDialog", isShowCallControlsDialog);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a first creation, so the argument values are kept.
        if (savedInstanceState == null) {
            return ;
        }
        // Reads every key without checking for it, which works because onSaveInstanceState always
        // writes all seven; a missing key would give null for strings and false for booleans.
        contactId = savedInstanceState.getString(CONTACT_ID_ARG);
        startWithVideo = savedInstanceState.getBoolean(START_WITH_VIDEO_ARG);
        startWithChat = savedInstanceState.getBoolean(START_WITH_CHAT_ARG);
        contactDisplayName = savedInstanceState.getString(CONTACT_DISPLAY_NAME_ARG);
        isSoundOutputVisible = (savedInstanceState.getBoolean(IS_SOUND_OUTPUT_VISIBLE_ARG));
        isVolumeVisible = (savedInstanceState.getBoolean(IS_VOLUME_VISIBLE_ARG));
        isShowCallControlsDialog = (savedInstanceState.getBoolean("isShowCallControlsDialog"));
    }

    /**
     * Posts the super call to the UI thread with no delay and an empty task id; the method then
     * returns at once, and the panel work runs later on the main thread even if the call came from
     * there.
     */
    @Override
    protected void initExpirationPanel() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.initExpirationPanel();
            }

        }, 0L);
    }

    @Override
    protected void setGroupDetails(final Date expDate) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.setGroupDetails(expDate);
            }

        }, 0L);
    }

    @Override
    protected void setVideoEnabled() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.setVideoEnabled();
            }

        }, 0L);
    }

    @Override
    protected void showGroupExpiredTime(final Date expDate) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.showGroupExpiredTime(expDate);
            }

        }, 0L);
    }

    @Override
    protected void onPttStateChanged(final UIContactPttStateChangedEvent params) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.onPttStateChanged(params);
            }

        }, 0L);
    }

    @Override
    protected void setTextViewIdleMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.setTextViewIdleMessage();
            }

        }, 0L);
    }

    @Override
    protected void connectLocalTextureView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.connectLocalTextureView();
            }

        }, 0L);
    }

    @Override
    protected void connectRemoteSurfaces() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.connectRemoteSurfaces();
            }

        }, 0L);
    }

    @Override
    protected void disconnectLocalSurface() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.disconnectLocalSurface();
            }

        }, 0L);
    }

    @Override
    protected void refreshActiveSpeaker(final boolean isTransmission, final TransmissionType incomingTransmissionType) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.refreshActiveSpeaker(isTransmission, incomingTransmissionType);
            }

        }, 0L);
    }

    @Override
    protected void showRemoveContactDialog(final String displayName) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.showRemoveContactDialog(displayName);
            }

        }, 0L);
    }

    @Override
    protected void setPttStateUiThread(final PttState newState) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.setPttStateUiThread(newState);
            }

        }, 0L);
    }

    @Override
    public void onExtendGroupDuration(final String groupId, final int hours, final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TalkFragment_.super.onExtendGroupDuration(groupId, hours, success);
            }

        }, 0L);
    }

    @Override
    protected void extendGroupDuration(final int hours) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TalkFragment_.super.extendGroupDuration(hours);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler together
                    // with the current background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void setPttStateDelayed(final PttState newState) {
        // The 50 ms delay means super.setPttStateDelayed runs on a background thread no sooner
        // than 50 ms after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 50L, "") {


            @Override
            public void execute() {
                try {
                    TalkFragment_.super.setPttStateDelayed(newState);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects launch arguments into the inherited args Bundle; any setter left uncalled leaves
     * its key absent, and injectFragmentArguments_ then keeps that field's default.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TalkFragment>
    {


        @Override
        public TalkFragment build() {
            TalkFragment_ fragment_ = new TalkFragment_();
            // Arguments are set right after construction, before the fragment is attached, which
            // allows setArguments to succeed.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes its value and returns the builder so calls can be chained; calling a
         * setter twice keeps the last value.
         */
        public FragmentBuilder_ contactId(String contactId) {
            args.putString("contactId", contactId);
            return this;
        }

        public FragmentBuilder_ startWithVideo(boolean startWithVideo) {
            args.putBoolean("startWithVideo", startWithVideo);
            return this;
        }

        public FragmentBuilder_ startWithChat(boolean startWithChat) {
            args.putBoolean("startWithChat", startWithChat);
            return this;
        }

        public FragmentBuilder_ contactDisplayName(String contactDisplayName) {
            args.putString("contactDisplayName", contactDisplayName);
            return this;
        }

        public FragmentBuilder_ isSoundOutputVisible(boolean isSoundOutputVisible) {
            args.putBoolean("isSoundOutputVisible", isSoundOutputVisible);
            return this;
        }

        public FragmentBuilder_ isVolumeVisible(boolean isVolumeVisible) {
            args.putBoolean("isVolumeVisible", isVolumeVisible);
            return this;
        }

        /**
         * This value and the three after it are read only from the arguments and are not saved in
         * onSaveInstanceState.
         */
        public FragmentBuilder_ searchedChatMessageId(String searchedChatMessageId) {
            args.putString("searchedChatMessageId", searchedChatMessageId);
            return this;
        }

        public FragmentBuilder_ isReadOnly(boolean isReadOnly) {
            args.putBoolean("isReadOnly", isReadOnly);
            return this;
        }

        public FragmentBuilder_ contactImageUri(String contactImageUri) {
            args.putString("contactImageUri", contactImageUri);
            return this;
        }

        public FragmentBuilder_ openSoftKeyboard(boolean openSoftKeyboard) {
            args.putBoolean("openSoftKeyboard", openSoftKeyboard);
            return this;
        }

    }

}
