/*
 * Shows a talk screen for one contact, a user or a group, with a push-to-talk button, a
 * push-to-video view, a child chat fragment and a controls panel that switches between PTT, video
 * and chat modes. setupContact resolves the contact from the address book, reads its mute and PTT
 * state, and builds the panel buttons. Taps on the panel, the PTT button, the video view and the
 * call controls dialog come back through listener callbacks and mostly end in VoiceManager calls.
 * EventBus events keep the button state, the chat badge, the map button and the audio icon
 * current. The isChatActive and isVideoActive flags are shared by every mode switch, and onResume
 * wires the widget listeners that onPause clears again.
 */
package com.vellerex.italk.gui.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import com.vellerex.italk.R;
import com.vellerex.italk.common.StringUtils;
import com.vellerex.italk.gui.events.UIAccountLoadedEvent;
import com.vellerex.italk.gui.events.UIAudioSourceChangedEvent;
import com.vellerex.italk.gui.events.UIBluetoothStateChangedEvent;
import com.vellerex.italk.gui.events.UICellularCallStateChangedEvent;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactPttStateChangedEvent;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.events.UIContactsAddedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.events.UIDeviceVolumeStreamVoiceChange;
import com.vellerex.italk.gui.events.UIHeadphonePlugEvent;
import com.vellerex.italk.gui.events.UIIncomingChatMessagesEvent;
import com.vellerex.italk.gui.events.UIStreamStatEvent;
import com.vellerex.italk.gui.events.UIUsersLocationsChangedEvent;
import com.vellerex.italk.gui.events.UIUsersPelbeRenPresencesChangedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.managers.ContactImageManager;
import com.vellerex.italk.gui.managers.MapManager;
import com.vellerex.italk.gui.managers.SensorProximityManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.managers.PelbeRenPresenceManager;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.helpers.DateHelper;
import com.vellerex.italk.gui.views.helpers.DisplayContactHelper;
import com.vellerex.italk.gui.views.helpers.EditGroupDialogHelper;
import com.vellerex.italk.gui.views.helpers.LocationHelper;
import com.vellerex.italk.gui.views.helpers.RemoveContactDialogHelper;
import com.vellerex.italk.gui.views.helpers.ScreenSizeHelper;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.widgets.PttButton;
import com.vellerex.italk.gui.views.widgets.VideoPttView;
import com.vellerex.italk.gui.views.widgets.VolumeAndAudioControlPanel;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlButtonType;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlButtonView;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlsPanelView;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.AddHockGroup;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.OnDemandGroup;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.location.UserLocationUpdate;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.utils.StreamStatsUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AndroidAnnotations generates the TalkFragment_ subclass that injects the arguments, views, beans
 * and resources below; the listener interfaces let each widget, child fragment and dialog helper
 * call back into this fragment.
 */
@EFragment(R.layout.fragment_talk)
public class TalkFragment extends BaseFragment implements ControlsPanelView.ControlsPanelListener,
        VideoPttView.VideoPtvViewListener, PttButton.PttButtonListener,
        ContactHeaderFragment.OnContactMuteStateChangeListener, DisplayManager.DisplayListener,
        EditGroupDialogHelper.EditGroupDialogHelperListener, ContactHeaderFragment.OnShowGroupMembersListener,
        VolumeAndAudioControlPanel.CallControlsListener, ChatFragment.OnChatMessageClickListener {
    /**
     * Used both as the log tag and as the prefix of the expiration timer's thread name.
     */
    public static final String TAG = "TalkFragment";
    /**
     * May carry a "_vid" suffix, which is stripped before each address book lookup; setupContact
     * replaces it, and setupContact(null) sets it to null.
     */
    @FragmentArg
    String contactId;

    /**
     * showVideo sets this and releaseVideo clears it, so after start-up it mirrors the current
     * video mode, which setupContact reads when the contact is set up again.
     */
    @FragmentArg
    boolean startWithVideo;

    /**
     * showChat sets this and releaseChat clears it; setupContact reads it to choose between
     * opening and closing chat, and initControlsPanel leaves the PTT button unselected while it is
     * true.
     */
    @FragmentArg
    boolean startWithChat;

    /**
     * When set, the chat opens focused on this message; when empty, toggleChatFragmentVisibility
     * focuses the first unread message of the conversation instead.
     */
    @FragmentArg
    String searchedChatMessageId;

    /**
     * While true, afterViews only sets up the header and a chat with a disabled CHAT button; the
     * UIContactsAddedEvent handler clears it when the contact reappears.
     */
    @FragmentArg
    boolean isReadOnly;

    /**
     * Starts as an argument, but setupContact overwrites it from contact.isMute() and the header's
     * mute callback updates it.
     */
    @FragmentArg
    boolean isMuted;

    @FragmentArg
    protected String contactDisplayName;

    @FragmentArg
    protected String contactImageUri;

    @FragmentArg
    protected boolean openSoftKeyboard;

    /**
     * Stays true while the call controls dialog is open, because its dismiss listener resets it;
     * when afterViews sees it set, the dialog is reopened.
     */
    @FragmentArg
    boolean isShowCallControlsDialog;

    @ViewById(R.id.controlsPanelView)
    ControlsPanelView controlsPanel;

    @ViewById(R.id.pttButton)
    PttButton pttButton;

    @ViewById(R.id.videoPttView)
    VideoPttView videoPttView;

    @ViewById(R.id.textViewUserInDNDMode)
    TextView textViewUserInDNDMode;

    @ViewById(R.id.textViewIdleMessage)
    TextView textViewIdleMessage;

    @ViewById(R.id.tab_opacity_shadow)
    View tabOpacityShadow;

    @ViewById(R.id.shadow_view)
    View shadowView;

    @ViewById(R.id.ChatFragmentContainer)
    RelativeLayout ChatFragmentContainer;

    @Bean
    VoiceManager voiceManager;

    @SystemService
    KeyguardManager keyguardManager;

    @Bean
    SensorProximityManager sensorProximityManager;

    @Bean
    AddressBookManager addressBookManager;

    @Bean
    ApplicationDataManager applicationDataManager;

    @Bean
    SettingsManager settingsManager;

    @Bean
    ServiceConnectionManager serviceConnectionManager;

    @Bean
    PelbeRenPresenceManager pelbeRenPresenceManager;

    @Bean
    MapManager mapManager;

    @Bean
    ChatManager chatManager;

    @ViewById(R.id.imageViewCallControls)
    ImageView imageViewCallControls;

    @ViewById(R.id.constraintLayoutPttButton)
    ConstraintLayout constraintLayoutPttButton;

    @ViewById(R.id.chatMessageActionBar)
    LinearLayout chatMessageActionBar;

    @ViewById(R.id.imageViewBack)
    ImageView imageViewBack;

    @ViewById(R.id.textViewMessageAmount)
    TextView textViewMessageAmount;

    @ViewById(R.id.imageViewForward)
    ImageView imageViewForward;

    @ViewById(R.id.imageViewReplay)
    ImageView imageViewReplay;

    @ViewById(R.id.imageViewCopy)
    ImageView imageViewCopy;

    @ViewById(R.id.imageViewDelete)
    ImageView imageViewDelete;

    @ViewById(R.id.viewSeparator)
    View viewSeparator;

    /**
     * Base top margin for the chat container in initExpirationPanel, so the chat starts below the
     * controls panel.
     */
    @DimensionPixelSizeRes(R.dimen.controlsPanelView_height)
    int controls_panel_view_height;

    /**
     * Top margin that fadeInControlsAnimation gives back to the chat container after
     * fadeOutControlsAnimation set it to 0.
     */
    @DimensionPixelSizeRes(R.dimen.audio_source_icon_size)
    protected int audioSourceIconSize;

    @DimensionPixelSizeRes(R.dimen.dialog_remove_contact_height)
    int dialog_remove_contact_height;

    @DimensionPixelSizeRes(R.dimen.dialog_remove_contact_width)
    int dialog_remove_contact_width;

    @DimensionPixelSizeRes(R.dimen.dialog_remove_contact_text_height)
    int dialog_remove_contact_text_height;

    @DimensionPixelSizeRes(R.dimen.dialog_remove_contact_text_padding)
    int dialog_remove_contact_text_padding;

    @DimensionPixelSizeRes(R.dimen.dialog_remove_contact_text_line_space)
    int dialog_remove_contact_text_line_space;

    /**
     * Added to the chat container's top margin when the expiration row for an AddHockGroup is
     * visible.
     */
    @DimensionPixelSizeRes(R.dimen.group_details_view_height)
    int add_hock_group_details_view_height;

    @DimensionPixelSizeRes(R.dimen.group_active_speaker_image_size)
    protected int activeSpeakerImageSize;

    @ViewById(R.id.vgGroupDuration)
    RelativeLayout relativeLayoutAddHockGroup;

    @ViewById(R.id.tv_group_duration)
    TextView textViewDuration;

    @ViewById(R.id.tvDurationHeader)
    TextView textViewDurationHeader;

    @ViewById(R.id.tvEdit)
    TextView textViewEditGroup;

    @ViewById(R.id.dummyScreen)
    View dummyFocusedItem;

    @ViewById(R.id.statsContainer)
    View statsContainer;

    @ViewById(R.id.statText)
    TextView statText;

    @Bean
    RemoveContactDialogHelper removeContactDialogHelper;
    protected String talkingRes;
    /**
     * Text of the toast shown when video support is withdrawn from the open contact while video
     * mode is active.
     */
    protected String videoDisableForGroup;
    /**
     * Set through the call controls panel callbacks soundOutputVisible and volumeVisible.
     */
    boolean isSoundOutputVisible;
    boolean isVolumeVisible;
    /**
     * Child fragment found by its simple class name tag or built in toggleChatFragmentVisibility;
     * it stays null until chat is first opened.
     */
    private ChatFragment chatFragment;
    private ContactHeaderFragment contactHeaderFragment;
    /**
     * Panel inside the most recently built call controls dialog; the field keeps pointing at it
     * after the dialog is dismissed, so the audio event handlers go on updating that panel.
     */
    private VolumeAndAudioControlPanel callControlsView;
    /**
     * Resolved through addressBookManager with the "_vid" suffix removed; it is null when the
     * lookup fails, and several methods return early on that case.
     */
    private Contact contact;
    /**
     * Background color animator for the controls panel; a running one is cancelled before a new
     * one starts and in onPause.
     */
    private ValueAnimator colorAnimation;
    /**
     * Ticks the remaining lifetime of an AddHockGroup; at most one is kept, because
     * startExpiredTimer cancels the previous one.
     */
    private Timer expiredTimer;
    /**
     * Reloaded from voiceManager in onResume and flipped only when a camera swap succeeds, so it
     * follows the camera actually in use.
     */
    private boolean isCameraFacingFront = true;
    /**
     * At most one of isVideoActive and isChatActive is left true by showChat and showVideo,
     * because each one releases the other mode first.
     */
    private boolean isVideoActive;
    private boolean isChatActive;
    /**
     * Set in onPause and cleared in onResume.
     */
    private boolean isPaused;
    /**
     * Set by the fade animations' start callbacks, not when the fade methods are called, so it
     * changes only once the animation begins.
     */
    private boolean isTabHidden = false;
    /**
     * Extra gate checked before the MAP button is added, both in initControlsPanel and in
     * showUserLocationControl.
     */
    private boolean isCanShowMapButton = true;
    /**
     * Last display rotation as a Surface rotation constant (0 to 3), used to spot 180 degree turns
     * in onDisplayChanged.
     */
    private int prevRotation;
    @Bean
    EditGroupDialogHelper editGroupDialogHelper;
    @Bean
    DisplayContactHelper displayContactHelper;
    @Bean
    ContactImageManager contactImageManager;
    /**
     * Host activity, captured in onAttach; group removal and duration results are forwarded to it
     * after this fragment has reacted.
     */
    private EditGroupDialogHelper.EditGroupDialogHelperListener editGroupDialogHelperListener;

    /**
     * Receives true when the on-screen PTT button is pressed and false when it is released, unless
     * an external PTT is held for this contact.
     */
    public interface IPttPressedListener {
        void onPttButtonPressed(boolean isPressed);
    }

    /**
     * Set in onAttach only when the host context implements the interface; MAP clicks do nothing
     * while it is null.
     */
    private IFocusOnMapListener focusOnMapListener = null;
    private IPttPressedListener pttPressedListener = null;
    private IGroupModeListener groupModeListener = null;

    /**
     * Map actions requested by this screen; focusOnMap is called with the user's contactId when
     * MAP is tapped.
     */
    public interface IFocusOnMapListener {
        void focusOnLocation(Location location);

        void focusOnMap(String contactId);
    }

    /**
     * Called with true and the group's contactId when MAP is tapped for a group.
     */
    public interface IGroupModeListener {
        void setGroupMode(boolean isGroupMode, String contactId);
    }

    /**
     * The header is set up first so that read-only mode, which returns early, still shows it; the
     * rest wires video, asks for presence and location, loads the contact, and opens the requested
     * start mode.
     */
    @AfterViews
    protected void afterViews() {
        // Stores the starting rotation so that onDisplayChanged compares later rotations against
        // it.
        this.prevRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        initHeaderFragment();
        if (this.isReadOnly) {
            setUpReadOnlyMode();
            return;
        }
        initVideoPttView();
        // Presence and location are only requested for a user whose presence is connected.
        if ((this.contact instanceof User) && ((User) this.contact).getPresence().isConnected()) {
            this.pelbeRenPresenceManager.requestPelbeRenPresence(this.contactId);
            this.mapManager.requestUserLocation(this.contactId);
        }
        setupContact(this.contactId);
        // Video takes precedence over chat when both start flags are set.
        if (this.startWithVideo) {
            showVideo();
        } else if (this.startWithChat) {
            showChat();
        }
        // Gives focus to the dummyScreen view, taking it from any other focusable view.
        View view = this.dummyFocusedItem;
        if (view != null) {
            view.requestFocus();
        }
        if (this.isShowCallControlsDialog) {
            showCallControlsDialog();
        }
    }

    /**
     * Re-attaches every listener that onPause cleared and reloads the PTT state, camera facing,
     * remote video, DND label, chat badge and audio icon from the managers, since they may have
     * changed while paused.
     */
    public void onResume() {
        super.onResume();
        // The contact may have been removed while the screen was away; the suffix-stripped id is
        // checked, and in read-only mode no dialog is shown.
        if (this.addressBookManager.getContact(this.contactId == null ? null : this.contactId.replace("_vid", "")) == null && !this.isReadOnly) {
            showRemoveContactDialog(this.contactDisplayName);
        }
        refreshProximity();
        // Tells VoiceManager whether the last PTT was in video mode so that it matches this
        // screen's mode.
        this.voiceManager.setIsLastPTTIsVideoMode(this.isVideoActive);
        this.isCameraFacingFront = this.voiceManager.getIsCurrentCameraFacingFront();
        if (this.isPaused) {
            this.isPaused = false;
        }
        checkIfNeedToShowRemoteVideo();
        // The state is read for the media type of the current mode, video or audio.
        this.pttButton.setPttState(this.voiceManager.getPttState(this.contactId, this.isVideoActive ? MediaType.Video : MediaType.Audio));
        TextView textViewIdleMessage = this.textViewIdleMessage;
        if (textViewIdleMessage != null) {
            // The idle hint is visible only in the Idle state.
            textViewIdleMessage.setVisibility(this.pttButton.getPttState() == PttState.Idle ? View.VISIBLE : View.GONE);
        }
        if ((this.contact instanceof User) && ((User) this.contact).getPresence().isConnected()) {
            this.pelbeRenPresenceManager.requestPelbeRenPresence(this.contactId);
            this.mapManager.requestUserLocation(this.contactId);
        }
        VideoPttView videoPttView = this.videoPttView;
        if (videoPttView != null) {
            videoPttView.setVideoPtvViewListener(this);
            setVideoPtvDimensions();
        }
        PttButton pttButton = this.pttButton;
        if (pttButton != null) {
            pttButton.setPttButtonListener(this);
        }
        ControlsPanelView controlsPanel = this.controlsPanel;
        if (controlsPanel != null) {
            controlsPanel.setControlsPanelListener(this);
        }
        ContactHeaderFragment contactHeaderFragment = this.contactHeaderFragment;
        if (contactHeaderFragment != null) {
            contactHeaderFragment.setMuteStateChangedListener(this);
            this.contactHeaderFragment.setShowGroupMembers(this);
        }
        // The chat badge is not refreshed for a muted contact.
        if (this.contact != null && !this.isMuted) {
            updateChatControlButtonBadge();
        }
        this.voiceManager.setLocalVideoOrientation(false);
        Contact selectedContact = this.contact;
        // Muted contacts are not selected in VoiceManager; onStop deselects the contact again.
        if (selectedContact != null && !selectedContact.isMute()) {
            this.voiceManager.onUserSelectContact(this.contactId);
        }
        // The DND label is left alone while chat is shown, because chat covers the PTT area.
        if (!this.isChatActive) {
            Contact dndContact = this.contact;
            boolean isDnd = false;
            if ((dndContact instanceof User) && ((User) dndContact).getPresence().isDND()) {
                isDnd = true;
            }
            showDNDMode(isDnd);
        }
        ImageView imageViewCallControls = this.imageViewCallControls;
        if (imageViewCallControls != null) {
            imageViewCallControls.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TalkFragment.this.showCallControlsDialog();
                }
            });
        }
        ChatFragment chatFragment = this.chatFragment;
        if (chatFragment != null) {
            chatFragment.setChatMessageClickListener(this);
        }
        ImageView imageViewBack = this.imageViewBack;
        if (imageViewBack != null) {
            imageViewBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TalkFragment.this.onMessageActionsBackClick();
                }
            });
        }
        ImageView imageViewForward = this.imageViewForward;
        if (imageViewForward != null) {
            imageViewForward.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TalkFragment.this.chatFragment.forwardMessage();
                }
            });
        }
        ImageView imageViewReplay = this.imageViewReplay;
        if (imageViewReplay != null) {
            imageViewReplay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TalkFragment.this.chatFragment.replayMessage();
                }
            });
        }
        ImageView imageViewCopy = this.imageViewCopy;
        if (imageViewCopy != null) {
            imageViewCopy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TalkFragment.this.chatFragment.copyMessage();
                }
            });
        }
        ImageView imageViewDelete = this.imageViewDelete;
        if (imageViewDelete != null) {
            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    TalkFragment.this.chatFragment.showRemoveMessageAlertDialog();
                }
            });
        }
        // Sets the audio source icon, then syncs the slider of a call controls dialog if one was
        // opened.
        initCallControls();
        VolumeAndAudioControlPanel callControlsView = this.callControlsView;
        if (callControlsView != null) {
            callControlsView.setVolumeLevel(this.voiceManager.getCurrentAudioSourceLevel());
        }
    }

    /**
     * Stops the color animation, disconnects the remote surface, ends this screen's transmission,
     * resets the PTT button and clears all listeners so that no widget calls back while paused.
     */
    public void onPause() {
        super.onPause();
        this.isPaused = true;
        ValueAnimator colorAnimation = this.colorAnimation;
        if (colorAnimation != null && colorAnimation != null) {
            colorAnimation.cancel();
            this.colorAnimation.removeAllUpdateListeners();
        }
        disconnectRemoteSurface(this.contactId);
        // In audio mode PTT is closed only when the on-screen button is held and the press is not
        // an external PTT for this contact; in video mode it is closed in every case.
        if (!this.isVideoActive) {
            PttButton pttButton = this.pttButton;
            if (pttButton != null && pttButton.getIsPressed() && !this.voiceManager.isExternalPttPressedForContact(this.contactId)) {
                this.voiceManager.closePtt(this.contactId);
            }
        } else {
            this.voiceManager.closePtt(this.contactId);
        }
        PttButton pttButton = this.pttButton;
        if (pttButton != null) {
            pttButton.setPttState(PttState.None);
            this.pttButton.setPttButtonListener(null);
        }
        TextView textViewIdleMessage = this.textViewIdleMessage;
        if (textViewIdleMessage != null) {
            textViewIdleMessage.setVisibility(View.GONE);
        }
        // refreshProximity starts the sensor only on earpiece, so a running sensor means audio is
        // on the earpiece, and it is moved to the speaker.
        if (this.sensorProximityManager.isStarted()) {
            this.voiceManager.setAudioSource(AudioSource.SPEAKER);
        }
        this.sensorProximityManager.stop();
        this.voiceManager.setIsLastPTTIsVideoMode(false);
        VideoPttView videoPttView = this.videoPttView;
        if (videoPttView != null) {
            videoPttView.setVideoPtvViewListener(null);
        }
        ControlsPanelView controlsPanel = this.controlsPanel;
        if (controlsPanel != null) {
            controlsPanel.setControlsPanelListener(null);
        }
        ImageView imageViewCallControls = this.imageViewCallControls;
        if (imageViewCallControls != null) {
            imageViewCallControls.setOnClickListener(null);
        }
        ChatFragment chatFragment = this.chatFragment;
        if (chatFragment != null) {
            chatFragment.setChatMessageClickListener(null);
        }
        ImageView imageViewBack = this.imageViewBack;
        if (imageViewBack != null) {
            imageViewBack.setOnClickListener(null);
        }
        ImageView imageViewForward = this.imageViewForward;
        if (imageViewForward != null) {
            imageViewForward.setOnClickListener(null);
        }
        ImageView imageViewReplay = this.imageViewReplay;
        if (imageViewReplay != null) {
            imageViewReplay.setOnClickListener(null);
        }
        ImageView imageViewCopy = this.imageViewCopy;
        if (imageViewCopy != null) {
            imageViewCopy.setOnClickListener(null);
        }
        ImageView imageViewDelete = this.imageViewDelete;
        if (imageViewDelete != null) {
            imageViewDelete.setOnClickListener(null);
        }
    }

    /**
     * Paired with the onUserSelectContact calls in onResume and setupContact.
     */
    public void onStop() {
        super.onStop();
        this.voiceManager.onUserDeselectContact(this.contactId);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers for display changes with a null handler, so callbacks come on the calling thread's
     * looper, and keeps the host context as each listener interface it implements.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        ((DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(this, null);
        if (context instanceof IFocusOnMapListener) {
            this.focusOnMapListener = (IFocusOnMapListener) context;
        }
        if (context instanceof IGroupModeListener) {
            this.groupModeListener = (IGroupModeListener) context;
        }
        if (context instanceof EditGroupDialogHelper.EditGroupDialogHelperListener) {
            this.editGroupDialogHelperListener = (EditGroupDialogHelper.EditGroupDialogHelperListener) context;
        }
    }

    /**
     * Stops the expiration timer and unregisters from DisplayManager before the fragment loses its
     * context.
     */
    public void onDetach() {
        super.onDetach();
        stopExpiredTimer();
        ((DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(this);
        ContactHeaderFragment contactHeaderFragment = this.contactHeaderFragment;
        if (contactHeaderFragment != null) {
            contactHeaderFragment.hidePopup();
        }
    }

    /**
     * Adds panel buttons from the contact's type and capabilities and the settings, and always
     * ends with the PTT button selected unless the screen starts in chat. For a Group, when the
     * screen size allows neither messaging nor PTV and the local user is not connected, the panel
     * is hidden, but the PTT button is still added.
     */
    private void initControlsPanel() {
        Contact currentContact = this.contact;
        if (currentContact == null) {
            return;
        }
        // A user gets MAP only when the local user is connected and the contact supports maps, is
        // connected and has a known location; CHAT needs message support, chat enabled in both
        // settings and the screen size.
        if (currentContact instanceof User) {
            User privateContact = (User) this.contact;
            if (this.applicationDataManager.isMyUserConnected() && this.isCanShowMapButton && privateContact.isMapSupport() && privateContact.getPresence().isConnected() && LocationHelper.getContactLocation(this.contact) != null) {
                this.controlsPanel.addControlButton(ControlButtonType.MAP);
            }
            if (privateContact.isMessageSupport() && this.settingsManager.getSettingsModel() != null && this.applicationDataManager.isEnabledChat() && this.settingsManager.getSettingsModel().getEnableMessaging() && ScreenSizeHelper.isMessagingEnabledByScreenSize(getContext())) {
                this.controlsPanel.addControlButton(ControlButtonType.CHAT);
            }
        }
        if (!(this.contact instanceof Group) || ScreenSizeHelper.isMessagingEnabledByScreenSize(getContext()) || ScreenSizeHelper.isPtvEnabledByScreenSize(getContext()) || this.applicationDataManager.isMyUserConnected()) {
            if (getContext() != null && (this.contact instanceof Group) && this.settingsManager.getSettingsModel() != null && this.settingsManager.getSettingsModel().getEnableMessaging() && this.applicationDataManager.isEnabledChat() && ScreenSizeHelper.isMessagingEnabledByScreenSize(getContext())) {
                this.controlsPanel.addControlButton(ControlButtonType.CHAT);
            }
            // VIDEO needs PTV enabled, a camera, video support on the contact and a screen size
            // that allows PTV.
            if (this.applicationDataManager.isEnabledPTV() && this.voiceManager.isCameraAvailable() && this.contact.isVideoSupport() && ScreenSizeHelper.isPtvEnabledByScreenSize(getContext())) {
                this.controlsPanel.addControlButton(ControlButtonType.VIDEO);
            }
            // A group's MAP button opens group mode, so it is added only when a group mode
            // listener exists.
            if ((this.contact instanceof Group) && this.applicationDataManager.isMyUserConnected() && this.groupModeListener != null) {
                this.controlsPanel.addControlButton(ControlButtonType.MAP);
            }
        } else {
            this.controlsPanel.setVisibility(View.GONE);
        }
        this.controlsPanel.setControlsPanelListener(this);
        this.controlsPanel.addControlButton(ControlButtonType.PTT);
        this.controlsPanel.setSelectedControlState(ControlButtonType.PTT, !this.startWithChat);
    }

    /**
     * Cancels any earlier timer so only one ticks, then runs showGroupExpiredTime at once and
     * every 1000 ms on the Timer's own thread with the same expiration date.
     */
    private void startExpiredTimer(final Date expirationDate) {
        Timer expiredTimer = this.expiredTimer;
        if (expiredTimer != null) {
            expiredTimer.cancel();
        }
        this.expiredTimer = new Timer(TAG + "-ExpiredTimer");
        this.expiredTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                TalkFragment.this.showGroupExpiredTime(expirationDate);
            }
        }, 0, 1000);
    }

    /**
     * Cancels the timer and drops it, so a later start creates a fresh one.
     */
    private void stopExpiredTimer() {
        Timer expiredTimer = this.expiredTimer;
        if (expiredTimer != null) {
            expiredTimer.cancel();
            this.expiredTimer = null;
        }
    }

    private void initVideoPttView() {
        this.videoPttView.setVideoPtvViewListener(this);
        setVideoPtvDimensions();
    }

    private void setVideoPtvDimensions() {
        this.videoPttView.setVideoDimensions(this.settingsManager.getVideoSize());
    }

    /**
     * Surface rotations 0 to 3 stand for 0, 90, 180 and 270 degrees, so only 1 and 3 or 0 and 2
     * are half turns. For example, prevRotation 1 with currentRotation 3 gives true, while 0 with
     * 1 gives false.
     */
    private boolean getIs180Rotation(int currentRotation) {
        return (this.prevRotation == 1 && currentRotation == 3) || (this.prevRotation == 3 && currentRotation == 1) || ((this.prevRotation == 0 && currentRotation == 2) || (this.prevRotation == 2 && currentRotation == 0));
    }

    /**
     * Shows or hides the child ChatFragment inside ChatFragmentContainer in one transaction; with
     * no contactId it does nothing.
     */
    private void toggleChatFragmentVisibility(final boolean isSelected) {
        if (this.contactId == null) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        this.chatFragment = (ChatFragment) getChildFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        if (isSelected) {
            // The stored contactId loses its "_vid" suffix from this point on, because chat works
            // with the plain contact id.
            this.contactId = this.contactId.replace("_vid", "");
            String chatConversationId = this.chatManager.startChat(this.contactId);
            // When startChat returns an empty id, nothing is added or shown, but the empty
            // transaction is still committed.
            if (!TextUtils.isEmpty(chatConversationId)) {
                // The conversation id is lowercased here and for the fragment, so both must match
                // the chat manager's keys in that form.
                String focusMessageId = TextUtils.isEmpty(this.searchedChatMessageId) ? this.chatManager.getFirstUnreadMessageIdForConversation(chatConversationId.toLowerCase()) : this.searchedChatMessageId;
                if (this.chatFragment == null) {
                    // A fragment that already exists is re-initialized instead of rebuilt, so chat
                    // state that lives in the fragment stays.
                    this.chatFragment = ChatFragment_.builder().chatConversationId(chatConversationId.toLowerCase()).focusChatMessageId(focusMessageId).isReadOnly(this.isReadOnly).isMuted(this.isMuted).contactImageUri(this.contactImageUri).contactDisplayName(this.contactDisplayName).openSoftKeyboard(this.openSoftKeyboard).build();
                    this.chatFragment.setChatMessageClickListener(this);
                } else {
                    this.chatFragment.initialize(chatConversationId.toLowerCase(), focusMessageId, this.isReadOnly, this.isMuted, this.contactImageUri, this.contactDisplayName);
                }
                if (this.chatFragment.isAdded()) {
                    ft.show(this.chatFragment);
                } else {
                    ft.add(R.id.ChatFragmentContainer, this.chatFragment, ChatFragment.class.getSimpleName());
                }
                PttButton pttButton = this.pttButton;
                // The PTT button is set back to its full percent height when chat opens over a
                // shrunken button.
                if (pttButton != null && pttButton.isInFullScreenMode()) {
                    maximizedPttButtonSize();
                }
            }
        } else {
            ChatFragment chatFragment = this.chatFragment;
            if (chatFragment != null) {
                ft.hide(chatFragment);
            }
        }
        // Committing with state loss lets the switch work even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
        // After the commit the CHAT button's badge is cleared, but only when chat was being
        // opened.
        ft.runOnCommit(new Runnable() {
            public void run() {
                ControlButtonView controlButtonView = TalkFragment.this.controlsPanel.getActionControlButton(ControlButtonType.CHAT);
                if (controlButtonView != null && TalkFragment.this.chatFragment != null && isSelected) {
                    controlButtonView.resetBadge();
                }
            }
        });
    }

    /**
     * Reads the unread count for the contact's conversation, narrowed to int; with no contact
     * nothing happens.
     */
    private void updateChatControlButtonBadge() {
        if (this.contact == null) {
            return;
        }
        updateChatControlButtonBadge((int) this.chatManager.getConversationUnreadMessagesByContactId(this.contact.getId()));
    }

    /**
     * The badge is not changed while the CHAT button is selected, and nothing happens when the
     * panel has no CHAT button.
     */
    private void updateChatControlButtonBadge(int unReadedMessages) {
        ControlButtonView controlButtonView = this.controlsPanel.getActionControlButton(ControlButtonType.CHAT);
        if (controlButtonView != null && !controlButtonView.isSelected()) {
            controlButtonView.updateControlButtonBadge(unReadedMessages);
        }
    }

    /**
     * Goes back to plain PTT mode only when the PTT state is None, so a transmission in progress
     * blocks the switch; it then releases video and chat, deselects their buttons and hides the
     * chat fragment.
     */
    private void showPtt() {
        if (this.pttButton.getPttState() != PttState.None) {
            return;
        }
        this.pttButton.setPttState(PttState.None);
        this.controlsPanel.setSelectedControlState(ControlButtonType.PTT, true);
        this.pttButton.setPtvMode(false);
        this.pttButton.setIsFullScreen(false);
        if (this.isVideoActive) {
            releaseVideo();
            this.controlsPanel.setSelectedControlState(ControlButtonType.VIDEO, false);
        }
        if (this.isChatActive) {
            releaseChat();
            this.controlsPanel.setSelectedControlState(ControlButtonType.CHAT, false);
        }
        setCallControlsVisibility();
        toggleChatFragmentVisibility(false);
    }

    /**
     * Opens chat only when it is not already open, the views are bound and the PTT state is None.
     */
    private void showChat() {
        if (this.isChatActive || this.pttButton == null || this.videoPttView == null || this.pttButton.getPttState() != PttState.None) {
            return;
        }
        // A maximized remote preview gets out of the way of the chat: a stopped one is hidden, a
        // running one is minimized.
        if (this.videoPttView.getIsRemotePreviewMaximized()) {
            if (this.videoPttView.getIsRemotePreviewStopped()) {
                this.videoPttView.hideRemotePreview();
            } else {
                this.videoPttView.minimizeRemotePreview();
            }
        }
        setCallControlsVisibility();
        if (this.pttButton == null || this.controlsPanel == null) {
            return;
        }
        this.isChatActive = true;
        this.startWithChat = true;
        // INVISIBLE keeps the PTT button's space in the layout, unlike GONE.
        this.pttButton.setVisibility(View.INVISIBLE);
        // The PTT is not closed when it was opened by an external PTT, in emergency call mode, or
        // for the emergency contact.
        if (!this.voiceManager.isExternalPttPressedForContact(this.contactId) && !this.applicationDataManager.isInEmergencyCallMode() && !TextUtils.equals(this.contactId, this.voiceManager.getEmergencyContactId())) {
            this.voiceManager.closePtt(this.contactId);
        }
        showDNDMode(false);
        if (this.isVideoActive) {
            this.controlsPanel.setSelectedControlState(ControlButtonType.VIDEO, false);
            releaseVideo();
        }
        this.controlsPanel.setSelectedControlState(ControlButtonType.PTT, false);
        toggleChatFragmentVisibility(this.isChatActive);
    }

    /**
     * Switches to push-to-video. It does nothing with no contact, or for an OnDemandGroup with
     * video support, which setupContact has already put into video mode.
     */
    private void showVideo() {
        if (this.isVideoActive) {
            return;
        }
        if (this.contact != null && !(this.contact instanceof OnDemandGroup && ((OnDemandGroup) this.contact).isVideoSupport())) {
            // While a PTT state other than None is in progress the switch is refused, and the
            // VIDEO button is set back to unselected, since isVideoActive is still false here.
            if (this.pttButton.getPttState() != PttState.None) {
                this.controlsPanel.setSelectedControlState(ControlButtonType.VIDEO, this.isVideoActive);
                return;
            }
            this.pttButton.setPttState(PttState.None);
            this.isVideoActive = true;
            this.startWithVideo = true;
            // The local preview is connected first; when its surface is not valid yet,
            // onSurfaceCreated connects it later.
            connectLocalTextureView();
            setControlsPanelToPtvMode(true);
            // The proximity sensor is stopped because video is not meant to run on the earpiece
            // screen-off path.
            this.sensorProximityManager.stop();
            this.voiceManager.setIsLastPTTIsVideoMode(true);
            closeSoftKeyBoard();
            this.videoPttView.setPTVMode();
            this.videoPttView.togglePreview(true, true);
            this.pttButton.setPtvMode(true);
            this.pttButton.setIsFullScreen(true);
            if (this.isChatActive) {
                this.controlsPanel.setSelectedControlState(ControlButtonType.CHAT, false);
                releaseChat();
            }
            this.controlsPanel.setSelectedControlState(ControlButtonType.PTT, false);
            toggleChatFragmentVisibility(false);
        }
    }

    /**
     * Clears the chat flags, restarts proximity handling now that chat is gone, hides the keyboard
     * and brings back the PTT button and the DND label.
     */
    private void releaseChat() {
        this.isChatActive = false;
        this.startWithChat = false;
        refreshProximity();
        closeSoftKeyBoard();
        this.pttButton.setVisibility(View.VISIBLE);
        if ((this.contact instanceof User) && ((User) this.contact).getPresence().isDND()) {
            showDNDMode(true);
        }
    }

    /**
     * Clears the video flags, shows the controls again if they were faded out, returns the video
     * view to PTT mode, minimizes the remote preview and disconnects the local preview.
     */
    private void releaseVideo() {
        this.isVideoActive = false;
        this.startWithVideo = false;
        if (this.isTabHidden) {
            fadeInControlsAnimation();
        }
        this.voiceManager.setIsLastPTTIsVideoMode(false);
        this.videoPttView.setPttMode();
        refreshProximity();
        this.videoPttView.minimizeRemotePreview();
        this.voiceManager.disconnectPreviewSurface();
    }

    /**
     * Adds or removes the HEADSET and BLUETOOTH panel buttons to match the current headphone and
     * Bluetooth audio state.
     */
    private void setupControlPanel() {
        if (this.voiceManager.getHeadphoneState()) {
            this.controlsPanel.addControlButton(ControlButtonType.HEADSET);
        } else if (this.controlsPanel.isControlButtonExist(ControlButtonType.HEADSET)) {
            this.controlsPanel.removeControlButton(ControlButtonType.HEADSET);
        }
        if (this.voiceManager.isBluetoothAudioConnected()) {
            this.controlsPanel.addControlButton(ControlButtonType.BLUETOOTH);
        } else if (this.controlsPanel.isControlButtonExist(ControlButtonType.BLUETOOTH)) {
            this.controlsPanel.removeControlButton(ControlButtonType.BLUETOOTH);
        }
    }

    /**
     * Three cases: a source other than the earpiece stops the sensor; the earpiece in plain PTT
     * mode starts it; the earpiece in chat or video mode leaves the sensor as it is.
     */
    private void refreshProximity() {
        if (this.voiceManager.getCurrentlyUsedAudioSource() != AudioSource.EARPIECE) {
            this.sensorProximityManager.stop();
        } else if (!this.isChatActive && !this.isVideoActive) {
            this.sensorProximityManager.start();
        }
    }

    /**
     * Skipped while muted; any exception from VoiceManager or the view is logged instead of
     * thrown.
     */
    private void checkIfNeedToShowRemoteVideo() {
        if (!this.isMuted) {
            try {
                if (!(this.contactId == null || this.voiceManager == null)) {
                    toggleRemoteVideoPreview(this.voiceManager.isIncomingVideoTransmissionActive(this.contactId));
                }
            } catch (Exception e) {
                Logger.error(TAG, "checkIfNeedToShowRemoteVideo error: " + e.getMessage());
            }
        }
    }

    /**
     * Turning on also enables the remote toggle, but only when local video is off; turning off
     * first marks a running remote stream as stopped.
     */
    private void toggleRemoteVideoPreview(boolean show) {
        try {
            if (show) {
                this.videoPttView.togglePreview(false, true);
                this.videoPttView.setRemotePtvOn(true);
                if (!this.isVideoActive) {
                    this.videoPttView.setEnabledToggleRemote(true);
                }
            } else {
                if (this.videoPttView.getIsRemotePtvIsOn()) {
                    this.videoPttView.setRemoteVideoStopped();
                }
                this.videoPttView.setRemotePtvOn(false);
            }
        } catch (Exception e) {
            Logger.error(TAG, "toggleRemoteVideoPreview error: " + e.getMessage());
        }
    }

    /**
     * Hides the controls over a maximized remote preview. The chat container's top margin is set
     * to 0 so it moves up. One 200 ms fade runs on all four views; at its end their alpha is set
     * to 0 and the panel becomes INVISIBLE, keeping its layout space.
     */
    private void fadeOutControlsAnimation() {
        // Any fade still running is cleared first so two fades never fight over the same views.
        this.controlsPanel.clearAnimation();
        this.viewSeparator.clearAnimation();
        this.tabOpacityShadow.clearAnimation();
        this.shadowView.clearAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.ChatFragmentContainer.getLayoutParams();
        params.topMargin = 0;
        this.ChatFragmentContainer.setLayoutParams(params);
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        fadeOut.setDuration(200);
        this.controlsPanel.startAnimation(fadeOut);
        this.tabOpacityShadow.startAnimation(fadeOut);
        this.shadowView.startAnimation(fadeOut);
        this.viewSeparator.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                TalkFragment.this.viewSeparator.setAlpha(0.0f);
                TalkFragment.this.controlsPanel.setAlpha(0.0f);
                TalkFragment.this.tabOpacityShadow.setAlpha(0.0f);
                TalkFragment.this.shadowView.setAlpha(0.0f);
                TalkFragment.this.controlsPanel.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                TalkFragment.this.isTabHidden = true;
                TalkFragment.this.controlsPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reverses fadeOutControlsAnimation: restores the chat margin to audioSourceIconSize and fades
     * the views back over 200 ms. The shadow view uses an 80 percent fade and ends at alpha 0.8.
     */
    private void fadeInControlsAnimation() {
        this.controlsPanel.clearAnimation();
        this.viewSeparator.clearAnimation();
        this.tabOpacityShadow.clearAnimation();
        this.shadowView.clearAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.ChatFragmentContainer.getLayoutParams();
        params.topMargin = this.audioSourceIconSize;
        this.ChatFragmentContainer.setLayoutParams(params);
        final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        Animation fadeIn80Percent = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_80);
        fadeIn.setDuration(200);
        fadeIn80Percent.setDuration(200);
        this.controlsPanel.startAnimation(fadeIn);
        this.viewSeparator.startAnimation(fadeIn);
        this.tabOpacityShadow.startAnimation(fadeIn);
        this.shadowView.startAnimation(fadeIn80Percent);
        // Alpha is set at once and again at the end of the animation, so the views are visible
        // even if the animation is cleared before it ends.
        this.controlsPanel.setAlpha(1.0f);
        this.tabOpacityShadow.setAlpha(1.0f);
        this.viewSeparator.setAlpha(1.0f);
        this.shadowView.setAlpha(0.8f);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                TalkFragment.this.controlsPanel.setAlpha(1.0f);
                TalkFragment.this.tabOpacityShadow.setAlpha(1.0f);
                TalkFragment.this.viewSeparator.setAlpha(1.0f);
                TalkFragment.this.shadowView.setAlpha(0.8f);
                // The listener removes itself so a later reuse of this animation does not run it
                // again.
                fadeIn.setAnimationListener(null);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                TalkFragment.this.isTabHidden = false;
                TalkFragment.this.controlsPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * True when VoiceManager has an emergency call active for this contact, or when the app is in
     * emergency call mode and this contact is the emergency contact.
     */
    private boolean isEmergencyCall() {
        return this.voiceManager.isEmergencyCallActiveForContact(this.contactId) || (this.applicationDataManager.isInEmergencyCallMode() && TextUtils.equals(this.voiceManager.getEmergencyContactId(), this.contactId));
    }

    /**
     * Animates the panel background over 1000 ms, from wb_bg_dark to wb_bg_black_alpha for PTV and
     * back the other way; ArgbEvaluator blends each color channel separately.
     */
    private void setControlsPanelToPtvMode(boolean isPtvMode) {
        ValueAnimator colorAnimation = this.colorAnimation;
        if (colorAnimation != null) {
            colorAnimation.cancel();
        }
        int startColor;
        int endColor;
        if (isPtvMode) {
            startColor = getResources().getColor(R.color.wb_bg_dark);
            endColor = getResources().getColor(R.color.wb_bg_black_alpha);
        } else {
            startColor = getResources().getColor(R.color.wb_bg_black_alpha);
            endColor = getResources().getColor(R.color.wb_bg_dark);
        }
        this.colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{Integer.valueOf(startColor), Integer.valueOf(endColor)});
        this.colorAnimation.setDuration(1000);
        this.colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animator can still tick after the view is gone, so each update checks the
                // panel first.
                if (TalkFragment.this.controlsPanel != null) {
                    TalkFragment.this.controlsPanel.setBackgroundColor(((Integer) animator.getAnimatedValue()).intValue());
                }
            }
        });
        this.colorAnimation.start();
    }

    /**
     * Opens chat and shows the CHAT button selected but disabled, so the read-only screen cannot
     * leave chat.
     */
    private void setUpReadOnlyMode() {
        showChat();
        this.controlsPanel.setSelectedControlState(ControlButtonType.CHAT, true);
        this.controlsPanel.addControlButton(ControlButtonType.CHAT);
        this.controlsPanel.setEnabledControlState(ControlButtonType.CHAT, false);
    }

    private void hideUserLocationControl() {
        if (this.controlsPanel.isControlButtonExist(ControlButtonType.MAP)) {
            this.controlsPanel.removeControlButton(ControlButtonType.MAP);
        }
    }

    /**
     * INVISIBLE rather than GONE, so hiding the label does not shift the layout.
     */
    private void showDNDMode(boolean visibility) {
        TextView textViewUserInDNDMode = this.textViewUserInDNDMode;
        if (textViewUserInDNDMode != null) {
            textViewUserInDNDMode.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Adds MAP once for a user who has a location and is connected and not on standby, then
     * enables the whole panel unless the contact is muted.
     */
    private void showUserLocationControl() {
        if (this.isCanShowMapButton && (this.contact instanceof User) && !this.controlsPanel.isControlButtonExist(ControlButtonType.MAP)) {
            User privateContact = (User) this.contact;
            if (privateContact.getLocation() != null && privateContact.getPresence().isConnected() && !privateContact.getPresence().isStandby()) {
                this.controlsPanel.addControlButton(ControlButtonType.MAP);
                this.controlsPanel.setEnabled(!this.isMuted);
            }
        }
    }

    /**
     * The header is a child fragment declared in the layout, found by its id; if it is not a
     * ContactHeaderFragment, the field stays null.
     */
    private void initHeaderFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.contactHeaderFragment);
        if (fragment instanceof ContactHeaderFragment) {
            this.contactHeaderFragment = (ContactHeaderFragment) fragment;
            this.contactHeaderFragment.initialize(this.contactId, this.contactDisplayName, this.contactImageUri, this.isReadOnly);
        }
    }

    private void onMessageActionsBackClick() {
        setChatMessageActionBarVisibility(false);
    }

    /**
     * Does nothing before the chat fragment exists; the message action bar and the controls panel
     * take turns in the same area.
     */
    private void setChatMessageActionBarVisibility(boolean visible) {
        if (this.chatFragment != null) {
            if (visible) {
                this.chatMessageActionBar.setVisibility(View.VISIBLE);
                this.chatFragment.setChatMessageActionMode(true);
                this.controlsPanel.setVisibility(View.INVISIBLE);
                return;
            }
            this.chatMessageActionBar.setVisibility(View.GONE);
            this.chatFragment.setChatMessageActionMode(false);
            this.controlsPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not opened while the PTT button is held. Each call builds a new Dialog, points
     * callControlsView at the new panel and fills it from the current audio state and levels.
     */
    public void showCallControlsDialog() {
        if (this.pttButton.getIsPressed()) {
            return;
        }
        this.isShowCallControlsDialog = true;
        Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(1);
        builder.setCancelable(true);
        builder.setContentView(R.layout.call_controls_popup);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                TalkFragment.this.isShowCallControlsDialog = false;
            }
        });
        this.callControlsView = (VolumeAndAudioControlPanel) builder.findViewById(R.id.callControlsView);
        VolumeAndAudioControlPanel callControlsView = this.callControlsView;
        if (callControlsView != null) {
            callControlsView.setCallControlsListener(this);
            this.callControlsView.setup(this.voiceManager.getHeadphoneState(), this.voiceManager.isBluetoothAudioConnected(), this.voiceManager.getMaxVoiceVolume(), this.voiceManager.getMinVoiceVolume(), this.voiceManager.getCurrentAudioSourceLevel(), this.voiceManager.getCurrentlyUsedAudioSource(), this.settingsManager.getAutoPlayOnBluetooth());
        }
        builder.show();
    }

    /**
     * Shows the icon of the current audio source; any other value leaves the icon unchanged.
     */
    private void initCallControls() {
        switch (this.voiceManager.getCurrentlyUsedAudioSource()) {
            case SPEAKER:
                setCallControlsImageView(R.drawable.control_button_speaker_not_active);
                return;
            case EARPIECE:
                setCallControlsImageView(R.drawable.control_button_earpiece_not_active);
                return;
            case HEADPHONES:
                setCallControlsImageView(R.drawable.control_button_headset_not_active);
                return;
            case BLUETOOTH:
                setCallControlsImageView(R.drawable.control_button_bluetooth_not_active);
                return;
            default:
                return;
        }
    }

    private void setCallControlsImageView(int id) {
        this.imageViewCallControls.setImageResource(id);
    }

    /**
     * Reads ptt_size as a float through TypedValue and makes it the button's percent height in the
     * ConstraintLayout. The change is animated with a 150 ms ChangeBounds using an anticipate
     * interpolator.
     */
    private void maximizedPttButtonSize() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.ptt_size, typedValue, true);
        float myFloat = typedValue.getFloat();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.constraintLayoutPttButton);
        constraintSet.constrainPercentHeight(R.id.pttButton, myFloat);
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new AnticipateInterpolator(1.0f));
        changeBounds.setDuration(150);
        TransitionManager.beginDelayedTransition(this.constraintLayoutPttButton, changeBounds);
        constraintSet.applyTo(this.constraintLayoutPttButton);
        // Maximizing clears the button's full screen flag, while minimizedPttButtonSize sets it.
        this.pttButton.setIsFullScreen(false);
    }

    /**
     * Same as maximizedPttButtonSize but with ptt_small_size, used while the remote preview fills
     * the screen.
     */
    private void minimizedPttButtonSize() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.ptt_small_size, typedValue, true);
        float myFloat = typedValue.getFloat();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this.constraintLayoutPttButton);
        constraintSet.constrainPercentHeight(R.id.pttButton, myFloat);
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new AnticipateInterpolator(1.0f));
        changeBounds.setDuration(150);
        TransitionManager.beginDelayedTransition(this.constraintLayoutPttButton, changeBounds);
        constraintSet.applyTo(this.constraintLayoutPttButton);
        this.pttButton.setIsFullScreen(true);
    }

    /**
     * Focus moves to the panel first so the text field loses it, then the keyboard is hidden
     * through the panel's window token.
     */
    protected void closeSoftKeyBoard() {
        if (this.controlsPanel != null) {
            this.controlsPanel.requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.controlsPanel.getWindowToken(), 0);
        }
    }

    /**
     * Shows the expiration row only for an AddHockGroup and sets the chat container's top margin
     * to match. For example, with a 56 px panel and a 40 px details row, the margin is 96 px for
     * such a group and 56 px otherwise.
     */
    protected void initExpirationPanel() {
        RelativeLayout relativeLayout = this.relativeLayoutAddHockGroup;
        if (relativeLayout == null) {
            return;
        }
        int heightForLayout = this.controls_panel_view_height;
        if (!(this.contact instanceof AddHockGroup)) {
            relativeLayout.setVisibility(View.GONE);
            // Other contact types cannot expire, so any running timer is stopped.
            stopExpiredTimer();
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            heightForLayout += this.add_hock_group_details_view_height;
            if (this.textViewEditGroup != null) {
                setGroupDetails(((AddHockGroup) this.contact).getExpirationDate());
                this.textViewEditGroup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog reports back through onExtendGroupDuration or onRemoveGroup
                        // of this fragment.
                        TalkFragment.this.editGroupDialogHelper.showDialogDuration(TalkFragment.this.getContext(), TalkFragment.this.contactId, TalkFragment.this);
                    }
                });
            }
        }
        if (this.ChatFragmentContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.ChatFragmentContainer.getLayoutParams();
            layoutParams.topMargin = heightForLayout;
            this.ChatFragmentContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null date hides both duration views and stops the timer; otherwise they are shown and the
     * timer starts ticking.
     */
    protected void setGroupDetails(Date expirationDate) {
        if (expirationDate != null) {
            TextView textViewDuration = this.textViewDuration;
            if (textViewDuration != null) {
                textViewDuration.setVisibility(View.VISIBLE);
            }
            TextView textViewDurationHeader = this.textViewDurationHeader;
            if (textViewDurationHeader != null) {
                textViewDurationHeader.setVisibility(View.VISIBLE);
            }
            startExpiredTimer(expirationDate);
            return;
        }
        TextView textViewDuration = this.textViewDuration;
        if (textViewDuration != null) {
            textViewDuration.setVisibility(View.GONE);
        }
        TextView textViewDurationHeader = this.textViewDurationHeader;
        if (textViewDurationHeader != null) {
            textViewDurationHeader.setVisibility(View.GONE);
        }
        stopExpiredTimer();
    }

    /**
     * VIDEO is disabled during an emergency call or while the contact is muted, and enabled
     * otherwise.
     */
    protected void setVideoEnabled() {
        if (this.controlsPanel == null) {
            return;
        }
        boolean emergencyCall = isEmergencyCall();
        ControlsPanelView controlsPanelView = this.controlsPanel;
        ControlButtonType controlButtonType = ControlButtonType.VIDEO;
        boolean enabled = true;
        if (emergencyCall || this.isMuted) {
            enabled = false;
        }
        controlsPanelView.setEnabledControlState(controlButtonType, enabled);
    }

    /**
     * Asks the address book to extend the group by the given number of seconds, then rebuilds the
     * expiration row.
     */
    protected void extendGroupDuration(int seconds) {
        this.addressBookManager.extendGroupDuration(this.contactId, seconds);
        initExpirationPanel();
    }

    /**
     * Runs on each timer tick. An empty string from DateHelper means no time is left, so the timer
     * stops and the view shows zeros.
     */
    protected void showGroupExpiredTime(Date expirationDate) {
        if (this.textViewDuration == null) {
            return;
        }
        String timeAndNow = DateHelper.getDifferentBetweenTimeAndNow(expirationDate);
        if (TextUtils.isEmpty(timeAndNow)) {
            stopExpiredTimer();
            this.textViewDuration.setText("00:00:00");
            return;
        }
        this.textViewDuration.setText(timeAndNow);
        this.textViewDuration.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores events for other contacts. When the local presence is in emergency and this is the
     * emergency contact, the event is also ignored, so the state set from the emergency call is
     * kept.
     */
    protected void onPttStateChanged(UIContactPttStateChangedEvent uiPttStateEvent) {
        if (TextUtils.equals(this.contactId, uiPttStateEvent.getContactId())) {
            if (!this.applicationDataManager.getMyPresence().isEmergency() || !TextUtils.equals(this.voiceManager.getEmergencyContactId(), this.contactId)) {
                PttButton pttButton = this.pttButton;
                if (pttButton != null) {
                    pttButton.setPttState(uiPttStateEvent.getState());
                }
                if (uiPttStateEvent.getState() == PttState.Idle) {
                    setTextViewIdleMessage();
                    return;
                }
                TextView textViewIdleMessage = this.textViewIdleMessage;
                if (textViewIdleMessage != null) {
                    textViewIdleMessage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the idle prompt with the contact's display name and colors that name with the theme's
     * primary color; the contact must be non-null.
     */
    protected void setTextViewIdleMessage() {
        if (this.textViewIdleMessage == null) {
            return;
        }
        Spannable text = StringUtils.createSpannableText(String.format(getString(R.string.idle_ptt_text), new Object[]{this.contact.getDisplayName()}), this.contact.getDisplayName(), ThemeColorsHelper.getPrimaryColor(getContext()));
        this.textViewIdleMessage.setText(text, TextView.BufferType.SPANNABLE);
        this.textViewIdleMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Connects only when the local preview surface is valid; otherwise onSurfaceCreated makes the
     * connection once the surface exists.
     */
    protected void connectLocalTextureView() {
        VideoPttView videoPttView = this.videoPttView;
        if (videoPttView != null && videoPttView.getIsLocalPreviewSurfaceValid()) {
            this.voiceManager.connectPreviewTextureView(this.videoPttView.getLocalPreviewTextureView());
        }
    }

    protected void connectRemoteSurfaces() {
        VideoPttView videoPttView = this.videoPttView;
        if (videoPttView != null && videoPttView.getIsRemoteSurfaceValid()) {
            this.voiceManager.connectRemoteSurface(this.contactId, this.videoPttView.getRemoteSurfaceHolder());
        }
    }

    protected void disconnectLocalSurface() {
        this.voiceManager.disconnectPreviewSurface();
    }

    /**
     * An empty id is skipped, so there is no call for a screen without a contact.
     */
    protected void disconnectRemoteSurface(String contactId) {
        if (!TextUtils.isEmpty(contactId)) {
            this.voiceManager.disconnectRemoteSurface(contactId);
        }
    }

    /**
     * Only incoming transmissions change the preview: video shows the remote preview and any other
     * type hides it.
     */
    protected void refreshActiveSpeaker(boolean isIncoming, TransmissionType transmissionType) {
        if (isIncoming) {
            if (transmissionType == TransmissionType.Video) {
                toggleRemoteVideoPreview(true);
            } else {
                toggleRemoteVideoPreview(false);
            }
        }
    }

    /**
     * Confirming the dialog leaves this screen through onBackPressed(true).
     */
    protected void showRemoveContactDialog(String contactDisplayName) {
        this.removeContactDialogHelper.showRemoveContactDialog(getContext(), contactDisplayName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TalkFragment.this.onBackPressed(true);
            }
        });
    }

    /**
     * Moves to the main thread, then setPttStateUiThread applies the state 250 ms later. For
     * example, releasing PTT shows None about a quarter second after the release.
     */
    @UiThread
    protected void setPttStateDelayed(PttState state) {
        setPttStateUiThread(state);
    }

    @UiThread(delay = 250)
    protected void setPttStateUiThread(PttState state) {
        PttButton pttButton = this.pttButton;
        if (pttButton != null) {
            pttButton.setPttState(state);
        }
        if (state == PttState.Idle) {
            setTextViewIdleMessage();
            return;
        }
        TextView textViewIdleMessage = this.textViewIdleMessage;
        if (textViewIdleMessage != null) {
            textViewIdleMessage.setVisibility(View.GONE);
        }
    }

    public PttButton getPttButton() {
        return this.pttButton;
    }

    /**
     * The PTT button is also disabled when the local presence is in emergency and an emergency
     * contact exists. pttButton, videoPttView and controlsPanel are used without null checks, so
     * views must be bound.
     */
    public void setUiMuted(boolean isMuted) {
        PttButton pttButton = this.pttButton;
        boolean disabled = false;
        if (isMuted || (this.applicationDataManager.getMyPresence().isEmergency() && !TextUtils.isEmpty(this.voiceManager.getEmergencyContactId()))) {
            disabled = true;
        }
        pttButton.setDisabledMode(disabled);
        if (isMuted) {
            this.videoPttView.togglePreview(false, false);
        } else {
            checkIfNeedToShowRemoteVideo();
        }
        this.controlsPanel.setEnabled(!isMuted);
        // Muting while in video mode drops back to PTT mode.
        if (isMuted && this.isVideoActive) {
            releaseVideo();
        }
        updateChatControlButtonBadge();
        ChatFragment chatFragment = this.chatFragment;
        if (chatFragment != null) {
            chatFragment.setMuted(isMuted);
        }
        setVideoEnabled();
    }

    /**
     * Switches the screen to a contact, or clears it when contactId is null. It reloads the
     * contact, resets chat and video mode from the start flags, swaps the VoiceManager selection
     * and surfaces from the old contact, sets the PTT state and rebuilds the panel. Nothing
     * happens before the views are bound.
     */
    public void setupContact(String contactId) {
        if (this.pttButton == null) {
            return;
        }
        if (!TextUtils.isEmpty(contactId)) {
            this.contact = this.addressBookManager.getContact(contactId.replace("_vid", ""));
        }
        if (this.contact == null) {
            Logger.warn(TAG, "onResume(): contact is null for contactId=" + contactId);
        } else {
            this.isMuted = this.contact.isMute();
            this.pttButton.setDisabledMode(this.isMuted);
            this.controlsPanel.setEnabled(!this.isMuted);
        }
        // When the contact can no longer be found, the text typed in the open chat is cleared.
        if (this.isChatActive) {
            ChatFragment chatFragment = this.chatFragment;
            if (chatFragment != null && this.contact == null) {
                chatFragment.resetMessageText();
            }
        }
        // The flag is cleared first so showChat's guard passes and chat is opened afresh for this
        // contact.
        this.isChatActive = false;
        if (this.startWithChat) {
            showChat();
        } else {
            releaseChat();
        }
        closeSoftKeyBoard();
        if (!this.startWithChat) {
            this.pttButton.setVisibility(View.VISIBLE);
        }
        if (!this.startWithChat && (this.contact instanceof User) && ((User) this.contact).getPresence().isDND()) {
            showDNDMode(true);
        } else {
            showDNDMode(false);
        }
        this.voiceManager.setIsLastPTTIsVideoMode(this.startWithVideo);
        // Outside video mode, the video view and PTT button are reset and the button is set back
        // to full size.
        if (!this.startWithVideo) {
            this.isVideoActive = false;
            this.videoPttView.reset();
            maximizedPttButtonSize();
            PttButton pttButton = this.pttButton;
            if (pttButton != null) {
                pttButton.reset();
            }
        }
        refreshProximity();
        // A null id deselects the previous contact, frees its surfaces and clears contactId.
        if (contactId == null) {
            if (!TextUtils.isEmpty(this.contactId)) {
                this.voiceManager.onUserDeselectContact(this.contactId);
                disconnectLocalSurface();
                disconnectRemoteSurface(this.contactId);
                this.contactId = null;
            }
            return;
        }
        ContactHeaderFragment contactHeaderFragment = this.contactHeaderFragment;
        if (contactHeaderFragment != null) {
            contactHeaderFragment.setupContact(contactId);
        }
        Contact currentContact = this.contact;
        if (currentContact != null && !currentContact.isMute()) {
            this.voiceManager.onUserSelectContact(contactId);
        }
        // Surfaces still belong to the previous contactId, so they are released before the field
        // is overwritten.
        if (!TextUtils.isEmpty(this.contactId)) {
            disconnectLocalSurface();
            disconnectRemoteSurface(this.contactId);
        }
        this.contactId = contactId;
        PttState pttState = PttState.None;
        // In emergency presence only the emergency contact gets a state: Active when its call is
        // up, Pending otherwise; every other contact shows None.
        if (!this.applicationDataManager.getMyPresence().isEmergency()) {
            pttState = this.voiceManager.getPttState(contactId, this.isVideoActive ? MediaType.Video : MediaType.Audio);
        } else if (TextUtils.equals(this.voiceManager.getEmergencyContactId(), contactId)) {
            if (this.voiceManager.getEmergencyCallState()) {
                pttState = PttState.Active;
            } else {
                pttState = PttState.Pending;
            }
        }
        this.pttButton.setPttState(pttState);
        TextView textViewIdleMessage = this.textViewIdleMessage;
        if (textViewIdleMessage != null) {
            textViewIdleMessage.setVisibility(pttState == PttState.Idle ? View.VISIBLE : View.GONE);
        }
        // Looked up again because the contact may differ from the first lookup when the argument
        // was empty; a missing contact stops here, before the panel is built.
        this.contact = this.addressBookManager.getContact(contactId.replace("_vid", ""));
        if (this.contact == null) {
            return;
        }
        initControlsPanel();
        this.controlsPanel.setEnabled(!this.isMuted);
        setVideoEnabled();
        this.controlsPanel.setSelectedControlState(ControlButtonType.VIDEO, this.startWithVideo);
        this.controlsPanel.setSelectedControlState(ControlButtonType.CHAT, this.startWithChat);
        // An OnDemandGroup with video support is forced into video mode with a small PTT button,
        // and its video views are marked as not dynamic.
        if ((this.contact instanceof OnDemandGroup) && ((OnDemandGroup) this.contact).isVideoSupport()) {
            this.controlsPanel.setSelectedControlState(ControlButtonType.VIDEO, true);
            this.videoPttView.togglePreview(true, true);
            this.videoPttView.togglePreview(false, true);
            this.videoPttView.setIsDynamicViews(false);
            this.pttButton.setIsFullScreen(true);
            this.pttButton.setPtvMode(true);
            minimizedPttButtonSize();
            this.isVideoActive = true;
        } else {
            this.videoPttView.setIsDynamicViews(true);
        }
        Contact loadedContact = this.contact;
        if (loadedContact != null && !loadedContact.isMute()) {
            this.voiceManager.setSelectedContactId(this.contact.getId());
        }
        showUserLocationControl();
        if (this.contact != null) {
            updateChatControlButtonBadge();
        }
        checkIfNeedToShowRemoteVideo();
        initExpirationPanel();
    }

    /**
     * Routes panel taps to the mode switches and then updates the call controls icon.
     */
    public void onControlButtonClick(ControlButtonType type, boolean isSelected) {
        if (type == ControlButtonType.VIDEO) {
            showVideo();
        } else if (type == ControlButtonType.PTT) {
            showPtt();
        } else if (type == ControlButtonType.CHAT) {
            // While PTT is held, or while the PTT state is not None, CHAT stays selected but chat
            // is not opened.
            if (this.pttButton.getIsPressed()) {
                this.controlsPanel.setSelectedControlState(ControlButtonType.CHAT, true);
                return;
            }
            PttButton pttButton = this.pttButton;
            if (pttButton == null || pttButton.getPttState() == PttState.None) {
                this.controlsPanel.setSelectedControlState(ControlButtonType.CHAT, true);
                showChat();
            } else {
                this.controlsPanel.setSelectedControlState(ControlButtonType.CHAT, true);
            }
        } else if (type == ControlButtonType.MAP) {
            // MAP for a group enters group mode through groupModeListener; for a user the map
            // focuses on that user.
            if (this.focusOnMapListener != null) {
                if (this.addressBookManager.getContact(this.contactId.replace("_vid", "")) instanceof Group) {
                    this.groupModeListener.setGroupMode(true, this.contactId);
                } else {
                    this.focusOnMapListener.focusOnMap(this.contactId);
                }
            }
        }
        setCallControlsVisibility();
    }

    /**
     * The audio source icon is shown only in plain PTT mode.
     */
    private void setCallControlsVisibility() {
        this.imageViewCallControls.setVisibility((this.isChatActive || this.isVideoActive) ? View.GONE : View.VISIBLE);
    }

    /**
     * Called by VideoPttView when a surface becomes usable, so the connection waits until the
     * surface exists.
     */
    public void onSurfaceCreated(boolean isLocalContact) {
        Log.d(TAG, "connectSurfaces - onSurfaceCreated " + isLocalContact);
        if (isLocalContact) {
            connectLocalTextureView();
        } else {
            connectRemoteSurfaces();
        }
    }

    public void onSurfaceDestroyed(boolean isLocalContact) {
        Log.d(TAG, "connectSurfaces - onSurfaceDestroyed " + isLocalContact);
        if (isLocalContact) {
            disconnectLocalSurface();
        } else {
            disconnectRemoteSurface(this.contactId);
        }
    }

    /**
     * Asks for the opposite direction and flips the flag only when the swap succeeds.
     */
    public void onChangeCameraClicked() {
        if (this.voiceManager.swapCameraDirection(this.contactId, !this.isCameraFacingFront)) {
            this.isCameraFacingFront = !this.isCameraFacingFront;
        }
    }

    /**
     * A tap on a preview leaves chat first. In any orientation other than landscape (2), with the
     * remote preview maximized, it toggles the controls between faded in and faded out.
     */
    public void onPreviewClicked(boolean isLocalPreview) {
        if (this.isChatActive) {
            this.controlsPanel.setSelectedControlState(ControlButtonType.CHAT, false);
            releaseChat();
        }
        if (this.videoPttView.getIsRemotePreviewMaximized() && getResources().getConfiguration().orientation != 2) {
            if (this.isTabHidden) {
                fadeInControlsAnimation();
            } else {
                fadeOutControlsAnimation();
            }
        }
    }

    /**
     * Brings the controls back when they were hidden and restores the full-size PTT button, except
     * while chat is shown.
     */
    public void startRemotePreviewMinimized() {
        if (this.isTabHidden) {
            fadeInControlsAnimation();
        }
        if (this.isChatActive) {
            return;
        }
        maximizedPttButtonSize();
    }

    public void startRemotePreviewMaximized() {
        minimizedPttButtonSize();
    }

    public void endRemotePreviewMinimized() {
    }

    /**
     * Ignored while an external PTT is held for this contact. The button shows Pending before the
     * PTT opens, with the media type of the current mode.
     */
    public void pttButtonPressedDown() {
        if (!this.voiceManager.isExternalPttPressedForContact(this.contactId)) {
            IPttPressedListener iPttPressedListener = this.pttPressedListener;
            if (iPttPressedListener != null) {
                iPttPressedListener.onPttButtonPressed(true);
            }
            if (this.pttButton != null) {
                this.pttButton.setPttState(PttState.Pending);
            }
            this.voiceManager.openPtt(this.contactId, this.isVideoActive ? MediaType.Video : MediaType.Audio);
        }
    }

    /**
     * Ignored while an external PTT is held; the button returns to None after the 250 ms delay in
     * setPttStateUiThread.
     */
    public void pttButtonPressedUp() {
        if (!this.voiceManager.isExternalPttPressedForContact(this.contactId)) {
            IPttPressedListener iPttPressedListener = this.pttPressedListener;
            if (iPttPressedListener != null) {
                iPttPressedListener.onPttButtonPressed(false);
            }
            if (this.pttButton != null) {
                setPttStateDelayed(PttState.None);
            }
            this.voiceManager.closePtt(this.contactId);
        }
    }

    public void togglePtvTimer(boolean isStopped) {
        VideoPttView videoPttView = this.videoPttView;
        if (videoPttView != null) {
            videoPttView.toggleTimer(isStopped);
        }
    }

    /**
     * The header menu cannot be opened while the PTT button is locked.
     */
    public void pttButtonLocked() {
        this.contactHeaderFragment.enableOpenMenu(false);
    }

    public void pttButtonUnlocked() {
        this.contactHeaderFragment.enableOpenMenu(true);
    }

    public void pttButtonEnableLock() {
    }

    /**
     * On success the screen is left and the host is told; on failure only an alert is shown and
     * the host is not told.
     */
    public void onRemoveGroup(Group group, boolean isGroupRemoved) {
        if (isGroupRemoved) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            EditGroupDialogHelper.EditGroupDialogHelperListener editGroupDialogHelperListener = this.editGroupDialogHelperListener;
            if (editGroupDialogHelperListener != null) {
                editGroupDialogHelperListener.onRemoveGroup(group, isGroupRemoved);
                return;
            }
            return;
        }
        new AlertDialog.Builder(getActivity()).setMessage(R.string.error_group_not_deleted).show();
    }

    /**
     * The panel is refreshed only on success, and the host is told in both cases.
     */
    public void onExtendGroupDuration(String contactId, int seconds, boolean success) {
        if (success) {
            initExpirationPanel();
        } else {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.error_group_not_edited).show();
        }
        EditGroupDialogHelper.EditGroupDialogHelperListener editGroupDialogHelperListener = this.editGroupDialogHelperListener;
        if (editGroupDialogHelperListener != null) {
            editGroupDialogHelperListener.onExtendGroupDuration(contactId, seconds, success);
        }
    }

    public void onContactMuteStateChange(boolean isMuted) {
        this.isMuted = isMuted;
        setUiMuted(isMuted);
    }

    /**
     * Only a change of rotation counts. A half turn reconnects the local preview; prevRotation is
     * updated for every change. For example, 0 to 2 reconnects, while 0 to 1 only stores 1.
     */
    public void onDisplayChanged(int displayId) {
        int currentRotation;
        if (getActivity() != null && getActivity().getWindowManager() != null && this.prevRotation != (currentRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation())) {
            if (getIs180Rotation(currentRotation)) {
                connectLocalTextureView();
            }
            this.prevRotation = currentRotation;
        }
    }

    public void onDisplayAdded(int displayId) {
    }

    public void onDisplayRemoved(int displayId) {
    }

    /**
     * Opens the member list only for an id that the address book resolves to a Group.
     */
    public void showGroupMembersClick(String contactId) {
        if (!TextUtils.isEmpty(contactId) && (this.addressBookManager.getContact(contactId) instanceof Group)) {
            setContentFragment(GroupMembersFragment_.builder().contactId(contactId).build(), GroupMembersFragment.TAG, false);
        }
    }

    /**
     * Stores the level for the current audio source, with any source other than earpiece,
     * headphones or Bluetooth counted as the speaker, then applies it; nothing happens without a
     * settings model.
     */
    public void onVolumeLevelChange(int level) {
        if (this.settingsManager.getSettingsModel() != null) {
            switch (this.voiceManager.getCurrentlyUsedAudioSource()) {
                case EARPIECE:
                    this.settingsManager.setEarpieceLevel(level);
                    break;
                case HEADPHONES:
                    this.settingsManager.setHeadphonesLevel(level);
                    break;
                case BLUETOOTH:
                    this.settingsManager.setBluetoothLevel(level);
                    break;
                default:
                    this.settingsManager.setSpeakerLevel(level);
                    break;
            }
            this.voiceManager.setVolumeLevel(level);
        }
    }

    /**
     * Each audio button sets the source in VoiceManager and shows its icon right away.
     */
    public void onSpeakerButtonClick() {
        this.voiceManager.setAudioSource(AudioSource.SPEAKER);
        setCallControlsImageView(R.drawable.control_button_speaker_not_active);
    }

    public void onEarpieceButtonClick() {
        this.voiceManager.setAudioSource(AudioSource.EARPIECE);
        setCallControlsImageView(R.drawable.control_button_earpiece_not_active);
    }

    public void onHeadsetButtonClick() {
        this.voiceManager.setAudioSource(AudioSource.HEADPHONES);
        setCallControlsImageView(R.drawable.control_button_headset_not_active);
    }

    public void onBluetoothButtonClick() {
        this.voiceManager.setAudioSource(AudioSource.BLUETOOTH);
        setCallControlsImageView(R.drawable.control_button_bluetooth_not_active);
    }

    public void soundOutputVisible(boolean visible) {
        this.isSoundOutputVisible = visible;
    }

    public void volumeVisible(boolean visible) {
        this.isVolumeVisible = visible;
    }

    /**
     * Reacts only when the entry for this contactId has a changed presence. For example, a
     * previous offline presence with a now connected one hides nothing and asks for fresh presence
     * and location.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactPresenceChangedEvent uiContactPresenceChangedEvent) {
        if (this.contactId != null && uiContactPresenceChangedEvent.getPresenceMap() != null && uiContactPresenceChangedEvent.getPresenceMap().containsKey(this.contactId)) {
            UserPresenceUpdateModel userPresenceUpdateModel = (UserPresenceUpdateModel) uiContactPresenceChangedEvent.getPresenceMap().get(this.contactId);
            if (userPresenceUpdateModel.Presence != userPresenceUpdateModel.PreviousPresence) {
                boolean isOffline = !userPresenceUpdateModel.PreviousPresence.isConnected();
                boolean isOfflineNow = !userPresenceUpdateModel.Presence.isConnected();
                if (!this.isChatActive) {
                    showDNDMode(userPresenceUpdateModel.Presence.isDND());
                }
                // Going offline or into standby removes the MAP button.
                if (isOfflineNow || userPresenceUpdateModel.Presence.isStandby()) {
                    hideUserLocationControl();
                }
                // Coming online, or leaving standby while online, asks again for presence and
                // location.
                if ((isOffline && !isOfflineNow) || (!isOfflineNow && userPresenceUpdateModel.PreviousPresence.isStandby() && !userPresenceUpdateModel.Presence.isStandby())) {
                    this.pelbeRenPresenceManager.requestPelbeRenPresence(userPresenceUpdateModel.User.getId());
                    this.mapManager.requestUserLocation(userPresenceUpdateModel.User.getId());
                }
            }
        }
    }

    /**
     * Delivered on the posting thread, so the PTT state is applied without a thread switch.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(UIContactPttStateChangedEvent uiContactPttStateChangedEvent) {
        onPttStateChanged(uiContactPttStateChangedEvent);
    }

    /**
     * Priority 9 delivers this before lower-priority subscribers. For this contact, any type that
     * is not stop-interrupted is consumed with cancelEventDelivery, which EventBus allows only in
     * POSTING mode, so later subscribers never see it.
     */
    @Subscribe(priority = 9, threadMode = ThreadMode.POSTING)
    public void onEvent(UIContactTransmissionChangeEvent uiTransmissionChangeEvent) {
        if (!(TextUtils.isEmpty(uiTransmissionChangeEvent.getContactId()) || TextUtils.isEmpty(this.contactId))) {
            String privateContactId = this.contactId.replace("_vid", "");
            if (!TextUtils.equals(uiTransmissionChangeEvent.getContactId(), privateContactId)) {
                return;
            }
            if (!TransmissionType.isStopInterrupted(uiTransmissionChangeEvent.getTransmissionType())) {
                EventBus.getDefault().cancelEventDelivery(uiTransmissionChangeEvent);
                refreshActiveSpeaker(uiTransmissionChangeEvent.isIncoming(), uiTransmissionChangeEvent.getTransmissionType());
                setVideoEnabled();
            }
        }
    }

    /**
     * Updates the icon and, when a dialog was built, its radio buttons and level; unplugging with
     * that dialog present also moves audio to the speaker.
     */
    @Subscribe
    public void onEvent(UIHeadphonePlugEvent uiHeadphonePlugEvent) {
        setCallControlsImageView(uiHeadphonePlugEvent.getPlugged().booleanValue() ? R.drawable.control_button_headset_not_active : R.drawable.control_button_speaker_not_active);
        VolumeAndAudioControlPanel callControlsView = this.callControlsView;
        if (callControlsView != null) {
            callControlsView.setupSoundOutputRadioGroup(this.voiceManager.getHeadphoneState(), this.voiceManager.isBluetoothAudioConnected(), this.settingsManager.getAutoPlayOnBluetooth());
            if (uiHeadphonePlugEvent.getPlugged().booleanValue()) {
                this.callControlsView.setRadioButtonHeadsetChecked(true, this.settingsManager.getSettingsModel().getHeadphonesLevel());
            } else {
                this.callControlsView.setRadioButtonSpeakerChecked(true, this.settingsManager.getSettingsModel().getSpeakerLevel());
                this.voiceManager.setAudioSource(AudioSource.SPEAKER);
            }
        }
    }

    /**
     * Bluetooth counts as connected only when auto-play on Bluetooth is on. When a dialog was
     * built, the audio source is moved to Bluetooth or to the speaker.
     */
    @Subscribe
    public void onEvent(UIBluetoothStateChangedEvent uiBluetoothStateChangedEvent) {
        boolean isConnected = this.settingsManager.getAutoPlayOnBluetooth() && uiBluetoothStateChangedEvent.isConnected();
        setCallControlsImageView(isConnected ? R.drawable.control_button_bluetooth_not_active : R.drawable.control_button_speaker_not_active);
        VolumeAndAudioControlPanel callControlsView = this.callControlsView;
        if (callControlsView != null) {
            callControlsView.setupSoundOutputRadioGroup(this.voiceManager.getHeadphoneState(), this.voiceManager.isBluetoothAudioConnected(), this.settingsManager.getAutoPlayOnBluetooth());
            if (isConnected) {
                this.callControlsView.setRadioButtonBluetoothChecked(true, this.settingsManager.getSettingsModel().getBluetoothLevel());
                this.voiceManager.setAudioSource(AudioSource.BLUETOOTH);
                return;
            }
            this.callControlsView.setRadioButtonSpeakerChecked(true, this.settingsManager.getSettingsModel().getSpeakerLevel());
            this.voiceManager.setAudioSource(AudioSource.SPEAKER);
        }
    }

    /**
     * The stats area is made visible on the first stats event and shows the printed stream
     * statistics.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIStreamStatEvent streamStatEvent) {
        if (this.statsContainer.getVisibility() != View.VISIBLE) {
            this.statsContainer.setVisibility(View.VISIBLE);
        }
        this.statText.setText(StreamStatsUtil.printStats(streamStatEvent.getStreamStat()));
    }

    /**
     * Priority 1 delivers this after higher-priority subscribers. The badge is not updated for a
     * muted contact or while CHAT is selected.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(UIIncomingChatMessagesEvent uiIncomingChatMessagesEvent) {
        ControlButtonView controlButtonView = this.controlsPanel.getActionControlButton(ControlButtonType.CHAT);
        if (this.contact != null && !this.isMuted && controlButtonView != null && !controlButtonView.isSelected()) {
            controlButtonView.updateControlButtonBadge((int) this.chatManager.getConversationUnreadMessagesByContactId(this.contact.getId()));
        }
    }

    /**
     * When the open contact's details change, VIDEO is added if it is now allowed, or removed if
     * the contact lost video support.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsDetailsUpdateEvent uiContactsUpdateEvent) {
        if (this.contactId != null) {
            String privateContactId = this.contactId.replace("_vid", "");
            if (uiContactsUpdateEvent.getUpdateContactIds().contains(privateContactId) && this.contact != null) {
                if (this.applicationDataManager.isEnabledPTV() && this.voiceManager.isCameraAvailable() && this.contact.isVideoSupport() && ScreenSizeHelper.isPtvEnabledByScreenSize(getContext()) && !this.controlsPanel.isControlButtonExist(ControlButtonType.VIDEO)) {
                    this.controlsPanel.addControlButton(ControlButtonType.VIDEO);
                } else if (!this.contact.isVideoSupport() && this.controlsPanel.isControlButtonExist(ControlButtonType.VIDEO)) {
                    // Losing video support mid-video closes a held PTT, resets the button, leaves
                    // video mode and shows the videoDisableForGroup toast.
                    if (this.isVideoActive) {
                        if (this.pttButton.getIsPressed()) {
                            this.voiceManager.closePtt(this.contactId);
                        }
                        PttButton pttButton = this.pttButton;
                        if (pttButton != null) {
                            pttButton.setPttState(PttState.None);
                        }
                        TextView textViewIdleMessage = this.textViewIdleMessage;
                        if (textViewIdleMessage != null) {
                            textViewIdleMessage.setVisibility(View.GONE);
                        }
                        releaseVideo();
                        this.voiceManager.setIsLastPTTIsVideoMode(false);
                        Toast.makeText(getContext(), this.videoDisableForGroup, Toast.LENGTH_LONG).show();
                    }
                    this.controlsPanel.removeControlButton(ControlButtonType.VIDEO);
                }
            }
        }
    }

    /**
     * Sticky, so the last event also arrives when the fragment registers. For a User it applies
     * only when the user already has a presence of this kind, so the location event below handles
     * the other Users.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIUsersPelbeRenPresencesChangedEvent uiUsersPelbeRenPresencesChangedEvent) {
        if (this.contactId != null && (!(this.addressBookManager.getContact(this.contactId) instanceof User) || ((User) this.addressBookManager.getContact(this.contactId)).getPelbeRenPresence() != null)) {
            for (UserPelbeRenPresenceUpdate userPelbeRenPresenceUpdate : uiUsersPelbeRenPresencesChangedEvent.getPresenceUpdates()) {
                if (!(userPelbeRenPresenceUpdate == null || userPelbeRenPresenceUpdate.getUser() == null || !this.contactId.equals(userPelbeRenPresenceUpdate.getUser().getId()))) {
                    if (userPelbeRenPresenceUpdate.getNewPelbeRenPresence() == null || userPelbeRenPresenceUpdate.getNewPelbeRenPresence().getLocation() == null) {
                        hideUserLocationControl();
                    } else {
                        showUserLocationControl();
                    }
                }
            }
        }
    }

    /**
     * The opposite test to the handler above: for a User it applies only when that presence is
     * null, so each User's MAP button follows just one of the two events.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIUsersLocationsChangedEvent usersLocationsChanged) {
        if (this.contactId != null && (!(this.addressBookManager.getContact(this.contactId) instanceof User) || ((User) this.addressBookManager.getContact(this.contactId)).getPelbeRenPresence() == null)) {
            for (UserLocationUpdate locationUpdate : usersLocationsChanged.getLocationUpdates()) {
                if (locationUpdate != null && locationUpdate.getUser() != null && this.contactId.equals(locationUpdate.getUser().getId())) {
                    if (locationUpdate.getNewLocation() == null) {
                        hideUserLocationControl();
                    } else {
                        showUserLocationControl();
                    }
                }
            }
        }
    }

    /**
     * Priority 8. Removed users are searched first, then groups, by exact id. A transmission in
     * progress for this contact is stopped before the removal dialog appears. The header popup is
     * closed for every removal event.
     */
    @Subscribe(priority = 8, threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsRemovedEvent uiContactsRemovedEvent) {
        Contact removedContact = null;
        this.contactHeaderFragment.hidePopup();
        Iterator<User> usersIterator = uiContactsRemovedEvent.getRemovedUsers().iterator();
        while (true) {
            if (!usersIterator.hasNext()) {
                break;
            }
            User user = usersIterator.next();
            if (user.getId().equals(this.contactId)) {
                removedContact = user;
                break;
            }
        }
        if (removedContact == null) {
            Iterator<Group> groupsIterator = uiContactsRemovedEvent.getRemovedGroups().iterator();
            while (true) {
                if (!groupsIterator.hasNext()) {
                    break;
                }
                Group group = groupsIterator.next();
                if (group.getId().equals(this.contactId)) {
                    removedContact = group;
                    break;
                }
            }
        }
        if (removedContact != null) {
            PttButton pttButton = this.pttButton;
            if ((pttButton != null && pttButton.getIsPressed()) || this.voiceManager.isExternalPttPressedForContact(this.contactId)) {
                PttButton currentPttButton = this.pttButton;
                if (currentPttButton != null) {
                    currentPttButton.setPttState(PttState.None);
                }
                TextView textViewIdleMessage = this.textViewIdleMessage;
                if (textViewIdleMessage != null) {
                    textViewIdleMessage.setVisibility(View.GONE);
                }
                this.voiceManager.closePtt(this.contactId);
            }
            showRemoveContactDialog(removedContact.getDisplayName());
        }
    }

    /**
     * Priority 10. When this contact comes back, read-only mode ends, video and the contact are
     * set up again, and the CHAT button that read-only mode disabled is enabled.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsAddedEvent uiContactsAddedEvent) {
        Contact addedContact = null;
        Iterator<Group> groupsIterator = uiContactsAddedEvent.getNewGroups().iterator();
        while (true) {
            if (!groupsIterator.hasNext()) {
                break;
            }
            Group group = groupsIterator.next();
            if (TextUtils.equals(group.getId(), this.contactId)) {
                addedContact = group;
                break;
            }
        }
        if (addedContact == null) {
            Iterator<User> usersIterator = uiContactsAddedEvent.getNewUsers().iterator();
            while (true) {
                if (!usersIterator.hasNext()) {
                    break;
                }
                User user = usersIterator.next();
                if (TextUtils.equals(user.getId(), this.contactId)) {
                    addedContact = user;
                    break;
                }
            }
        }
        if (addedContact != null) {
            this.isReadOnly = false;
            initVideoPttView();
            if ((this.contact instanceof User) && ((User) this.contact).getPresence().isConnected()) {
                this.pelbeRenPresenceManager.requestPelbeRenPresence(this.contactId);
                this.mapManager.requestUserLocation(this.contactId);
            }
            setupContact(this.contactId);
            this.controlsPanel.setEnabledControlState(ControlButtonType.CHAT, true);
        }
    }

    /**
     * Sticky, so it is delivered on registration too. PTV on adds VIDEO if the contact and device
     * allow it; PTV off removes it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIAccountLoadedEvent uiLoadEvent) {
        if (uiLoadEvent.getAccount().getAccountSettings().isPTV() && !this.controlsPanel.isControlButtonExist(ControlButtonType.VIDEO)) {
            if (this.contact != null && this.contact.isVideoSupport() && ScreenSizeHelper.isPtvEnabledByScreenSize(getContext()) && this.voiceManager.isCameraAvailable()) {
                this.controlsPanel.addControlButton(ControlButtonType.VIDEO);
            }
        } else if (!uiLoadEvent.getAccount().getAccountSettings().isPTV() && this.controlsPanel.isControlButtonExist(ControlButtonType.VIDEO)) {
            this.controlsPanel.removeControlButton(ControlButtonType.VIDEO);
        }
    }

    @Subscribe
    public void onEvent(UIAudioSourceChangedEvent uiAudioSourceChanged) {
        int drawable;
        // The icon follows the audio source; the dialog's radio buttons only when it was created
        switch (uiAudioSourceChanged.getAudioSource()) {
            case SPEAKER:
                drawable = R.drawable.control_button_speaker_not_active;
                if (this.callControlsView != null) {
                    this.callControlsView.setRadioButtonSpeakerChecked(true, this.settingsManager.getSettingsModel().getSpeakerLevel());
                }
                break;
            case EARPIECE:
                drawable = R.drawable.control_button_earpiece_not_active;
                if (this.callControlsView != null) {
                    this.callControlsView.setRadioButtonEarpieceChecked(true, this.settingsManager.getSettingsModel().getEarpieceLevel());
                }
                break;
            case HEADPHONES:
                drawable = R.drawable.control_button_headset_not_active;
                if (this.callControlsView != null) {
                    this.callControlsView.setRadioButtonHeadsetChecked(true, this.settingsManager.getSettingsModel().getHeadphonesLevel());
                }
                break;
            case BLUETOOTH:
                drawable = R.drawable.control_button_bluetooth_not_active;
                if (this.callControlsView != null) {
                    this.callControlsView.setRadioButtonBluetoothChecked(true, this.settingsManager.getSettingsModel().getBluetoothLevel());
                }
                break;
            // Any other source returns before the icon is set, leaving it as it was.
            default:
                return;
        }
        setCallControlsImageView(drawable);
    }

    /**
     * Only a dialog that was built gets its volume slider refreshed.
     */
    @Subscribe
    public void onEvent(UIDeviceVolumeStreamVoiceChange volumeChange) {
        VolumeAndAudioControlPanel callControlsView = this.callControlsView;
        if (callControlsView != null) {
            callControlsView.setVolumeLevel(this.voiceManager.getCurrentAudioSourceLevel());
        }
    }

    /**
     * The PTT button's disabled mode follows the bound service's setting for cellular calls.
     */
    @Subscribe
    public void onEvent(UICellularCallStateChangedEvent uiCellularCallStateChanged) {
        PttButton pttButton = this.pttButton;
        if (pttButton != null) {
            pttButton.setDisabledMode(this.serviceConnectionManager.getBoundService().isPttButtonDisableDuringCellularCall());
        }
    }

    public void onMessageLongClicked() {
        setChatMessageActionBarVisibility(true);
    }

    /**
     * A count above 0 is shown and anything else clears the text. Replay is offered only for at
     * most one message; for example, 3 shows "3" and hides replay.
     */
    public void updateMessageAmount(int messagesAmount) {
        if (messagesAmount > 0) {
            this.textViewMessageAmount.setText(Integer.toString(messagesAmount));
        } else {
            this.textViewMessageAmount.setText("");
        }
        this.imageViewReplay.setVisibility(messagesAmount <= 1 ? View.VISIBLE : View.GONE);
    }
}
