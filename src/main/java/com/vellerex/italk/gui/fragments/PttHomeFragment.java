/*
 * Runs the push-to-talk home screen: one RecyclerView of recent contacts and one of pinned
 * contacts, a PTT button, a long-press contact menu and a dialog for choosing the audio output and
 * volume. recentList and pinnedList are cleared and refilled from address book, call-log and
 * settings data, each under its own lock, and then handed to their adapters. markedContactId is
 * the contact selected for talking; markSelectedContact sets it, and so does any rebuild that
 * finds the reply contact's row. Button presses open and close PTT sessions for that contact
 * through voiceManager. EventBus subscribers keep rows, the button and the audio controls current;
 * onResume rebuilds and wires listeners, and onPause saves state and unwires them.
 */
package com.vellerex.italk.gui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager;
import com.vellerex.italk.gui.events.UIAccountLoadedEvent;
import com.vellerex.italk.gui.events.UIActivePttChangedEvent;
import com.vellerex.italk.gui.events.UIAudioSourceChangedEvent;
import com.vellerex.italk.gui.events.UIBluetoothStateChangedEvent;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactPttStateChangedEvent;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.events.UIContactsAddedEvent;
import com.vellerex.italk.gui.events.UIContactsChangedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.events.UIDeviceVolumeStreamVoiceChange;
import com.vellerex.italk.gui.events.UIHeadphonePlugEvent;
import com.vellerex.italk.gui.events.UIMyUserPresenceChangeEvent;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.DisplayAppManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.models.HomeAddContact;
import com.vellerex.italk.gui.models.HomeContact;
import com.vellerex.italk.gui.models.HomeItem;
import com.vellerex.italk.gui.models.UIContactType;
import com.vellerex.italk.gui.models.UIPttHomeContactModel;
import com.vellerex.italk.gui.views.adapters.PttHomeAdapter;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.vellerex.italk.gui.views.helpers.MuteContactDialogHelper;
import com.vellerex.italk.gui.views.listeners.GlobalActionsListener;
import com.vellerex.italk.gui.views.listeners.LocationPermissionListener;
import com.vellerex.italk.gui.views.listeners.PresentableHomeAddContactClickListener;
import com.vellerex.italk.gui.views.listeners.PresentableHomeContactClickListener;
import com.vellerex.italk.gui.views.listeners.PttHomeClickListener;
import com.vellerex.italk.gui.views.listeners.UpdateBottomNotificationListener;
import com.vellerex.italk.gui.views.widgets.PttButton;
import com.vellerex.italk.gui.views.widgets.TopHeaderPanel;
import com.vellerex.italk.gui.views.widgets.VolumeAndAudioControlPanel;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.CallLog;
import com.pelberen.sdk.models.CallLogState;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.RecentType;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.sip.MediaType;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PTT presentation mode
 */
public class PttHomeFragment extends BaseFragment implements
        PttButton.PttButtonListener,
        PresentableHomeContactClickListener,
        PresentableHomeAddContactClickListener,
        PopupMenu.OnMenuItemClickListener,
        TopHeaderPanel.TopHeaderPanelListener,
        VolumeAndAudioControlPanel.CallControlsListener,
        MuteContactDialogHelper.MuteDialogListener,
        BottomNotificationFragment.BottomNotificationFragmentListener,
        PttHomeClickListener {
    public static final String TAG = "PttHomeFragment";
    private static final int ADD_PINNED_CONTACTS_ACTIVITY = 1;
    private static final String ADD_CONTACT_PLACE_HOLDER_ID = "placeHolder";

    /**
     * None of these view or manager fields is assigned in this class's code, so they must be set
     * before afterViews and onResume run. Most view uses are null-checked; the managers are called
     * directly.
     */
    PttButton pttButton;
    TopHeaderPanel topHeaderPanel;
    ImageView imageViewCallControls;
    ImageView imageViewExpandGrid;
    RecyclerView recyclerViewRecent;
    RecyclerView recyclerViewPinned;
    SettingsManager settingsManager;
    DialogHelper dialogHelper;
    PermissionsManager permissionsManager;
    ActivityManager activityManager;
    VoiceManager voiceManager;
    AddressBookManager addressBookManager;
    ApplicationDataManager applicationDataManager;
    MuteContactDialogHelper muteContactDialogHelper;
    DisplayAppManager displayAppManager;

    /**
     * True while the call-controls dialog should be on screen. showCallControlsVolumeDialog sets
     * it, the dialog's dismiss listener clears it, and afterViews reads it to reopen the dialog
     * for a recreated view.
     */
    boolean isShowCallControlsVolumeDialog;

    /**
     * One-shot listener built in afterViews. onResume registers it and onPause removes it; after
     * the first layout pass it sets the expand arrow's rotation and unregisters itself.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Top margin given to the PTT button only while the pinned row is visible; otherwise the
     * margin is set to 0.
     */
    int pttHomeButtonMargin;

    int pttBigSize;
    int pttSmallSize;

    /**
     * Kept in step with isExpanded: expanded pairs with recent_and_pinned, collapsed with
     * recent_only. changeHomeViewMode flips both, and onResume derives both from the same saved
     * setting.
     */
    private HomeDisplayMode homeDisplayMode = HomeDisplayMode.recent_and_pinned;
    private boolean isExpanded = true;

    /**
     * When true, onResume reopens a pre-PTT session for the reply contact, but only if it has no
     * active transmission.
     */
    private boolean isPrePttOnResume = false;
    /**
     * Blocks a second navigation to the pinned-contact picker while one is pending; onResume
     * clears it.
     */
    private boolean waitingForAddContactToPinnedResult = false;
    private GlobalActionsListener globalActionsListener;

    /**
     * Contact the on-screen button opened PTT for. It is set on press down and reset to an empty
     * string on release.
     */
    String activePTTContactId;
    private boolean isPttButtonActive = false;
    /**
     * Orientation requested before the PTT lock; pttButtonUnlocked restores it.
     */
    int previousOrientationState;
    private VolumeAndAudioControlPanel volumeAndAudioControlPanel;
    /**
     * Current call-controls dialog, kept so onDestroyView can dismiss it.
     */
    private Dialog callControlsDialog;
    private PttHomeAdapter recentAdapter;
    private PttHomeAdapter pinnedAdapter;
    /**
     * Backing lists handed to the two adapters in afterViews. The refresh methods clear and refill
     * them in place and then notify the adapter.
     */
    ArrayList<HomeItem> recentList = new ArrayList<>();
    ArrayList<HomeItem> pinnedList = new ArrayList<>();
    /**
     * Each list has its own lock. Rebuilds and single-row updates synchronize on it because
     * several EventBus subscribers use the default POSTING mode and may run off the main thread.
     */
    private final Object refreshPinnedSyncObject = new Object();
    private final Object refreshRecentSyncObject = new Object();

    //popupMenu
    private PopupMenu popupMenu;
    /**
     * Contact whose long-press menu is open. showPopup sets it, onMenuItemClick clears it after
     * any item, and the presence handler reads it.
     */
    String menuContactId;
    /**
     * Contact currently selected for PTT. Rows rebuilt as the reply contact set it,
     * markSelectedContact replaces it, and the press handlers open sessions for it.
     */
    String markedContactId;
    private UpdateBottomNotificationListener updateBottomNotificationListener;

    /**
     * Caps on row counts. They are compared as ints, so they must be set before
     * setHomeDisplayModeItems or either refresh runs.
     */
    Integer maxRecentContacts;
    Integer maxPinnedContacts;

    /**
     * Builds both adapters over the shared lists, then reopens the dialog if the flag is set, sets
     * the search logo, builds the layout listener, requests the permissions needed after login and
     * applies the display mode.
     */
    public void afterViews() {
        //init recycler view for recent contacts
        recentAdapter = new PttHomeAdapter(recentList, this);
        // Change animations are turned off and then the item animator is removed, so
        // notifyItemChanged redraws a row without any animation.
        if (recyclerViewRecent != null) {
            if (recyclerViewRecent.getItemAnimator() instanceof SimpleItemAnimator)
                ((SimpleItemAnimator) recyclerViewRecent.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerViewRecent.setAdapter(recentAdapter);
            recyclerViewRecent.setItemAnimator(null);
        }

        //init recycler view for pinned contacts
        pinnedAdapter = new PttHomeAdapter(pinnedList, this);
        if (recyclerViewRecent != null) {
            if (recyclerViewRecent.getItemAnimator() instanceof SimpleItemAnimator)
                ((SimpleItemAnimator) recyclerViewRecent.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerViewPinned.setAdapter(pinnedAdapter);
            recyclerViewPinned.setItemAnimator(null);
        }

        // Reopens the dialog that was showing when the previous view was destroyed. onDestroyView
        // removes the dismiss listener before dismissing, so the flag is still true here.
        if (isShowCallControlsVolumeDialog)
            showCallControlsVolumeDialog();

        if (topHeaderPanel != null)
            topHeaderPanel.setSearchLogo(displayAppManager.getAppLogoPath());

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once per registration: it applies the rotation for isExpanded after layout
                // and then removes itself.
                setImageViewExpandImage();
                recyclerViewPinned.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };

        // The activity is passed as the location-permission listener only when it implements
        // LocationPermissionListener; otherwise null is passed.
        permissionsManager.requestAfterLoginPermissions(getActivity(), getActivity() instanceof LocationPermissionListener ? (LocationPermissionListener) getActivity() : null);

        // Applies the pinned-row visibility and button margin for the starting display mode. This
        // reads maxPinnedContacts, so that field must already be set.
        setHomeDisplayModeItems();
    }

    /**
     * Stores the host as each listener only when it implements that interface. Otherwise the field
     * stays null, and the calls guarded by null checks, such as updateBottomNotificationMessage,
     * do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GlobalActionsListener) {
            this.globalActionsListener = (GlobalActionsListener) context;
        }

        if (context instanceof UpdateBottomNotificationListener)
            this.updateBottomNotificationListener = (UpdateBottomNotificationListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so callbacks such as openSearch and updateBottomNotificationMessage stop
        // reaching a detached activity.
        this.globalActionsListener = null;
    }

    @Override
    public void onDestroyView() {
        // The dismiss listener is removed before dismissing, so isShowCallControlsVolumeDialog
        // stays true and afterViews can reopen the dialog for the next view.
        if (callControlsDialog != null) {
            callControlsDialog.setOnDismissListener(null);
            callControlsDialog.dismiss();
            callControlsDialog = null;
        }
        // Dropping the panel makes the audio and volume event handlers skip their dialog updates
        // until a new dialog is built.
        volumeAndAudioControlPanel = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A return from the picker ends the wait, so the add tile works again.
        waitingForAddContactToPinnedResult = false;
        isExpanded = settingsManager.getPttHomeIsExpanded();
        // Both flags come from one saved value: true gives recent_and_pinned, false gives
        // recent_only.
        homeDisplayMode = settingsManager.getPttHomeIsExpanded() ? HomeDisplayMode.recent_and_pinned : HomeDisplayMode.recent_only;
        setPttButtonEnableMode();
        if (topHeaderPanel != null)
            topHeaderPanel.setSearchAndSettingsPanelListener(this);
        if (pttButton != null) {
            pttButton.setPttButtonListener(this);
            // The button is disabled while my presence is emergency and an emergency contact id
            // exists; this overrides the mode just set by setPttButtonEnableMode.
            pttButton.setDisabledMode(applicationDataManager.getMyPresence().isEmergency() && !TextUtils.isEmpty(voiceManager.getEmergencyContactId()));
        }

        if (imageViewCallControls != null)
            imageViewCallControls.setOnClickListener((View v) -> {
                showCallControlsVolumeDialog();
            });
        if (imageViewExpandGrid != null)
            imageViewExpandGrid.setOnClickListener((View v) -> {
                changeHomeViewMode();
            });

        setImageViewExpandImage();
        setCallControlsImageView(voiceManager.getCurrentlyUsedAudioSource());

        // Rebuilds run before marking. A row that is the reply contact sets markedContactId during
        // the rebuild, so the markSelectedContact call below returns at once when the ids already
        // match.
        refreshRecentData();
        refreshPinnedData();

        setHomeDisplayModeItems();

        markSelectedContact(voiceManager.getReplyContactId());
        // Reopens a pre-PTT session only when the flag is set, the reply contact id is non-empty
        // and that contact has no active transmission.
        if (isPrePttOnResume && activityManager.getActiveTransmissions(voiceManager.getReplyContactId()) == null && !TextUtils.isEmpty(voiceManager.getReplyContactId())) {
            voiceManager.openPrePttSession(voiceManager.getReplyContactId());
        }

        // Registered on every resume and removed in onPause, so the arrow rotation is applied once
        // after each resume's layout.
        if (recyclerViewPinned != null && globalLayoutListener != null)
            recyclerViewPinned.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // Resyncs the slider of a dialog that stayed open, since the level may have changed while
        // paused.
        if (volumeAndAudioControlPanel != null)
            volumeAndAudioControlPanel.setVolumeLevel(voiceManager.getCurrentAudioSourceLevel());
    }

    /**
     * Saves the expanded state, resets and unhooks the PTT button, and detaches the header,
     * expand-button and layout listeners that onResume attached.
     */
    @Override
    public void onPause() {
        super.onPause();
        settingsManager.setPttHomeIsExpanded(isExpanded);
        if (pttButton != null) {
            this.setPttState(PttState.None);
            pttButton.setPttButtonListener(null);

            // An on-screen press still held is closed, but not while an external PTT key is
            // holding the session for the reply contact.
            if (pttButton.getIsPressed() && !voiceManager.isExternalPttPressedForContact(voiceManager.getReplyContactId())) {
                voiceManager.closePtt();
            }
        }
        if (topHeaderPanel != null)
            topHeaderPanel.setSearchAndSettingsPanelListener(null);
        if (imageViewExpandGrid != null)
            imageViewExpandGrid.setOnClickListener(null);
        if (recyclerViewPinned != null && globalLayoutListener != null)
            recyclerViewPinned.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Returns the transmission's muted flag only when the contact has an active transmission whose
     * active contact id is non-empty and whose incoming type is active. Because && binds tighter
     * than ?:, every other case returns false.
     */
    private boolean isCurrentSessionMuted(String contactId) {
        ActiveTransmission activeTransmissions = activityManager.getActiveTransmissions(contactId);
        if (activeTransmissions == null) {
            return false;
        } else {
            boolean isActive = TransmissionType.isActive(activeTransmissions.getIncomingTransmissionType());
            return activeTransmissions != null && !TextUtils.isEmpty(activeTransmissions.getActiveContactId())
                    && isActive ? activeTransmissions.getIsCurrentTransmissionMuted() : false;
        }
    }

    /**
     * Copies live state into an existing row: temporary mute, talking, and checked when the row is
     * the reply contact. Mute, name, pinned flag and, for users, presence are then refreshed from
     * the address book; an unknown contact keeps its old values.
     */
    private void refreshHomeContactData(HomeContact homeContact) {
        if (homeContact != null) {
            homeContact.setTempMute(isCurrentSessionMuted(homeContact.getId()));
            homeContact.setTalking(activityManager.thereIsActiveIncomingTransmisstion(homeContact.getId()));

            homeContact.setChecked(TextUtils.equals(homeContact.getId(), voiceManager.getReplyContactId()));
            homeContact.setTempMute(isCurrentSessionMuted(homeContact.getId()));
            Contact contact = addressBookManager.getContact(homeContact.getId());
            if (contact != null) {
                homeContact.setMute(contact.isMute());
                homeContact.setDisplayName(contact.getDisplayName());
                homeContact.setPinned(contact.isPinned());
                if (contact instanceof User)
                    homeContact.setPresence(((User) contact).getPresence());
            }
        }
    }

    /**
     * Refreshes the row for a contact in each list that holds it, under that list's lock, and
     * notifies only that position. A contact shown in both lists gets both rows refreshed; an
     * empty id changes nothing.
     */
    private boolean updateHomeContact(String contactId) {
        if (TextUtils.isEmpty(contactId))
            return false;
        if (recentList != null)
            synchronized (refreshRecentSyncObject) {
                HomeContact homeContact = getHomeContact(contactId, recentList);
                if (homeContact != null) {
                    refreshHomeContactData(homeContact);
                    // notifyItemChange ignores the index when it is out of range, including the -1
                    // that indexOf returns.
                    notifyItemChange(recentAdapter, recentList.indexOf(homeContact));
                }
            }
        if (pinnedList != null)
            synchronized (refreshPinnedSyncObject) {
                HomeContact homeContact = getHomeContact(contactId, pinnedList);
                if (homeContact != null) {
                    refreshHomeContactData(homeContact);
                    notifyItemChange(pinnedAdapter, pinnedList.indexOf(homeContact));
                }
            }
        return false;
    }

    /**
     * Returns true only when the microphone permission is granted. Otherwise it asks the system
     * again if a rationale is due or this is the first request, else it shows the
     * limited-functionality alert, and it returns false so the press is ignored.
     */
    private boolean handleMicPermission() {
        if (!permissionsManager.isMicPermissionGranted()) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) || settingsManager.getIsFirstMicPermissionRequest()) {
                permissionsManager.requestMicPermission(getActivity());
            } else {
                DialogHelper.showLimitedFunctionalityAlert(getActivity(), R.string.microphoneLimitedFunctionalityAlert, 11, null);
            }
            return false;
        }
        return true;
    }


    /**
     * Ignores ids the address book does not know. Otherwise it sets the selected contact, passing
     * 2000 as given, opens a pre-PTT session and moves the selection mark.
     */
    private void contactClicked(String contactId) {
        Contact contact = addressBookManager.getContact(contactId);
        if (contact == null) return;
        voiceManager.setSelectedContactId(contactId, 2000);
        voiceManager.openPrePttSession(contactId);
        markSelectedContact(contactId);
    }

    /**
     * Same steps as the id overload, taking the id from the model; the caller has already dropped
     * disabled rows.
     */
    private void contactClicked(UIPttHomeContactModel contactModel) {
        Contact contact = addressBookManager.getContact(contactModel.getId());
        if (contact == null) return;
        String id = contactModel.getId();
        voiceManager.setSelectedContactId(id, 2000);
        voiceManager.openPrePttSession(id);
        markSelectedContact(id);
    }

    /**
     * Open the pinned contacts fragment for adding a new pinned contact.
     */
    private void openAddContactToPinnedActivity() {
        // A second tap before this fragment resumes again is ignored; onResume resets the flag.
        if (waitingForAddContactToPinnedResult)
            return;
        waitingForAddContactToPinnedResult = true;
        setContentFragment(PinnedContactFragment_.builder().build(), PinnedContactFragment.TAG, false);
    }

    /**
     * Change display model when expand button is clicked.
     */
    private void changeHomeViewMode() {
        // The expand flag and the display mode are toggled together. Both lists are
        // rebuilt here.
        isExpanded = !isExpanded;
        // Since onResume sets both values from one saved flag, toggling each here keeps them
        // paired.
        if (homeDisplayMode == HomeDisplayMode.recent_and_pinned) {
            homeDisplayMode = HomeDisplayMode.recent_only;

        } else {
            homeDisplayMode = HomeDisplayMode.recent_and_pinned;
        }
        setHomeDisplayModeItems();
        setImageViewExpandImage();
        //update adapters
        refreshRecentData();
        refreshPinnedData();
    }

    /**
     * The pinned row is visible, and the button gets its top margin, only in recent_and_pinned
     * mode with a pinned cap above zero. For example, with maxPinnedContacts at 0 the row stays
     * hidden and the margin is 0 even when expanded.
     */
    private void setHomeDisplayModeItems() {
        if (recyclerViewPinned != null) {
            recyclerViewPinned.setVisibility(homeDisplayMode == HomeDisplayMode.recent_and_pinned && maxPinnedContacts > 0 ? View.VISIBLE : View.GONE);
        }
        if (pttButton != null) {
            int margin = homeDisplayMode == HomeDisplayMode.recent_and_pinned && maxPinnedContacts > 0 ? pttHomeButtonMargin : 0;
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) pttButton.getLayoutParams();
            params.topMargin = margin;
            pttButton.setLayoutParams(params);
            pttButton.requestLayout();
        }
    }

    /**
     * Rotate the expand button according to the expanded state.
     */
    private void setImageViewExpandImage() {
        // 0 degrees when expanded, 180 when collapsed.
        if (imageViewExpandGrid != null)
            imageViewExpandGrid.setRotation(isExpanded ? 0 : 180);
    }

    /**
     * Mark the clicked on contact on the view.
     *
     * @param contactId is the contact id that was clicked on.
     */
    private void markSelectedContact(String contactId) {
        // Re-selecting the same contact does nothing, including two null ids, so a locked PTT is
        // not closed by a repeat click.
        if (TextUtils.equals(markedContactId, contactId))
            return;
        // Moving away from a contact whose on-screen PTT is pressed and locked closes that
        // contact's session first, unless an external key holds it.
        if (pttButton != null && pttButton.getIsPressed() && pttButton.getPttState() == PttState.Locked
                && !voiceManager.isExternalPttPressedForContact(markedContactId)) {
            voiceManager.closePtt(markedContactId);
            setPttState(PttState.None);
        }
        // Both the new and the previous row are refreshed before markedContactId changes, because
        // the old id is still needed to clear its check mark.
        updateHomeContact(contactId);
        updateHomeContact(markedContactId);
        markedContactId = contactId;
        setPttButtonEnableMode();
        setPttLock(markedContactId);
    }

    /**
     * Allows locking only when both the contact and the application enable PTT locking. An unknown
     * contact, or a missing button, leaves the current setting unchanged.
     */
    private void setPttLock(String contactId) {
        if (pttButton == null)
            return;
        Contact contact = addressBookManager.getContact(contactId);
        if (contact == null)
            return;
        pttButton.setAllowUserToLockThePtt(contact.isEnabledPttLocking() && applicationDataManager.isEnabledPTTLock());
    }

    /**
     * Move to chat fragment from the pop menu.
     *
     * @param contactId is the contact which the user want to send the message to.
     */
    private void sendTextToContact(String contactId) {
        // Empty ids are ignored. Otherwise the chat fragment opens for the contact with chat shown
        // and the keyboard up.
        if (TextUtils.isEmpty(contactId))
            return;
        setContentFragment(TalkFragment_.builder().contactId(contactId).startWithChat(true).openSoftKeyboard(true).build(), TalkFragment.TAG, false);
    }

    /**
     * Create HomeContact model contact in home screen.
     *
     * @param contactId is the contact id of the contact in home screen.
     */
    private HomeContact createHomeContact(String contactId) {
        // Builds a fresh row snapshot from the address book, settings and activity data; it
        // returns null for an unknown id, and callers skip those.
        Contact contact = addressBookManager.getContact(contactId);
        if (contact == null) return null;
        HomeContact homeContact = new HomeContact();
        homeContact.setId(contact.getId());
        homeContact.setColor(contact.getColor());
        homeContact.setDisplayName(contact.getDisplayName().replace("״", "\""));
        homeContact.setMute(contact.isMute());
        homeContact.setPinned(contact.isPinned());
        homeContact.setShortCode(contact.getShortCode());
        homeContact.setChecked(TextUtils.equals(contactId, voiceManager.getReplyContactId()));
        // The date comes from the contact's home call log and is null when it has none.
        homeContact.setDate(getLastActivity(contactId));
        homeContact.setTempMute(isCurrentSessionMuted(homeContact.getId()));
        homeContact.setTalking(activityManager.thereIsActiveIncomingTransmisstion(contactId));
        String focusContactId = addressBookManager.getCurrentFocusContactId();
        // A row is enabled when no focus contact is set, or when it is the focus contact. For
        // example, with focus on A only A's row is enabled.
        homeContact.setEnabled(TextUtils.isEmpty(focusContactId) || TextUtils.equals(homeContact.getId(), focusContactId));

        // Only users carry presence. Contacts that are not a user, group or camera keep the
        // default contact type.
        if (contact instanceof User) {
            homeContact.setPresence(((User) contact).getPresence());
            homeContact.setUiContactType(UIContactType.USER);
        } else if (contact instanceof Group)
            homeContact.setUiContactType(UIContactType.GROUP);
        else if (contact instanceof Camera)
            homeContact.setUiContactType(UIContactType.CAMERA);
        return homeContact;
    }


    /**
     * Add contact to the recent list, unless it is already there or it is pinned while pinned
     * contacts are shown.
     *
     * @param contactId is the contact id that the refresh recent add.
     */
    private void addContactToRecent(String contactId) {
        boolean isRecent = homeDisplayMode == HomeDisplayMode.recent_only;
        // The cap is checked before anything else, so further calls add nothing once the list is
        // full.
        if (recentList.size() >= maxRecentContacts) return;
        // Keeps one row per contact, so a contact that is both focus and default reply appears
        // once.
        if (isListContainsContact(contactId, recentList)) return;
        Contact contact = addressBookManager.getContact(contactId);
        if (contact == null) return;
        // In recent_only mode pinned contacts may appear here; otherwise they are left out because
        // the pinned row shows them.
        if (isRecent || !contact.isPinned()) {
            HomeContact homeContact = createHomeContact(contactId);
            if (homeContact == null) return;
            recentList.add(homeContact);
            // The marked contact is taken from the rebuilt rows, so the selection follows the
            // reply contact after every refresh; the button is judged again for it.
            if (homeContact.isChecked()) {
                markedContactId = contactId;
                setPttButtonEnableMode();
            }
        }
    }

    /**
     * Refresh display recent contact data on home presentation mode.
     */
    private void refreshRecentData() {
        // Does nothing until contacts are initialized. The fill order sets priority: focus
        // contact, default reply, call logs, groups, then users, until maxRecentContacts. For
        // example, with a cap of 3, a focus contact and two call-log contacts fill the list, and
        // no group is reached.
        if (recentList == null || !addressBookManager.getIsContactsInitialized())
            return;
        // addContactToRecent mutates recentList without locking and is only called from here,
        // inside this lock.
        synchronized (refreshRecentSyncObject) {
            recentList.clear();
            //focus contact
            addContactToRecent(addressBookManager.getCurrentFocusContactId());

            //default reply
            addContactToRecent(settingsManager.getDefaultReplyContactId());

            //add recent contacts
            for (CallLog callLog : activityManager.getCallLogsList(RecentType.HomeCallLogs)) {
                if (recentList.size() >= maxRecentContacts)
                    break;
                // Entries with no contact, or whose state is Busy_Incoming, are skipped.
                if (callLog.getContact() == null || callLog.getCallLogState() == CallLogState.Busy_Incoming)
                    continue;
                addContactToRecent(callLog.getContact().getId());
            }

            //add groups
            for (Contact contact : addressBookManager.getGroupsList()) {
                if (recentList.size() >= maxRecentContacts)
                    break;
                addContactToRecent(contact.getId());
            }

            //add users
            for (Contact user : addressBookManager.getUsersList()) {
                if (recentList.size() >= maxRecentContacts)
                    break;
                addContactToRecent(user.getId());
            }

            // Notifies once after the whole rebuild rather than per row.
            notifyDataSetChanged(recentAdapter);
        }
    }

    /**
     * Check if the list contains the contact.
     *
     * @param contactId is the contact id to check in the list.
     * @param list      is the ArrayList that the contact is checked in.
     * @return true if the contact is in the given list; otherwise false.
     */
    private boolean isListContainsContact(String contactId, ArrayList<HomeItem> list) {
        // A null list or empty id gives false. Items that are not HomeContact, such as the add
        // tile, are skipped.
        if (list != null && !TextUtils.isEmpty(contactId)) {
            for (HomeItem item : list) {
                if (item instanceof HomeContact && TextUtils.equals(((HomeContact) item).getId(), contactId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns HomeContact model of a given contact, if exist in the given list.
     * @param contactId is the contact to search in the list.
     * @param list is the ArrayList to search the contact in.
     * @return HomeContact model if exist in the list; otherwise null.
     */
    private HomeContact getHomeContact(String contactId, ArrayList<HomeItem> list) {
        // Linear scan that returns the first matching contact row; a null list or empty id gives
        // null.
        if (list != null && !TextUtils.isEmpty(contactId)) {
            for (HomeItem item : list) {
                if (item instanceof HomeContact) {
                    HomeContact homeContact = (HomeContact) item;
                    if (TextUtils.equals(homeContact.getId(), contactId)) {
                        return homeContact;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Refresh pinned contacts data on home screen on presentation mode.
     */
    private void refreshPinnedData() {
        // Rebuilds in the address book's pinned order up to maxPinnedContacts and skips unknown
        // ids. An add tile is appended when there is room and at least one user or group exists.
        // For example, with a cap of 4 and 2 pinned the list has 3 items; with 4 pinned there is
        // no tile.
        if (pinnedList == null || !addressBookManager.getIsContactsInitialized())
            return;
        synchronized (refreshPinnedSyncObject) {
            pinnedList.clear();
            ArrayList<String> contactsIds = addressBookManager.getPinnedContacts();
            if (contactsIds != null) {
                for (String id : contactsIds) {
                    if (pinnedList.size() >= maxPinnedContacts) break;
                    HomeContact homeContact = createHomeContact(id);
                    if (homeContact == null)
                        continue;
                    // As in the recent rebuild, the reply contact's row becomes the marked contact
                    // and the button's enabled mode is recomputed.
                    if (homeContact.isChecked()) {
                        markedContactId = id;
                        setPttButtonEnableMode();
                    }
                    pinnedList.add(homeContact);
                }
            }
            if (pinnedList.size() < maxPinnedContacts)
                if (addressBookManager.getUsersList().size() > 0 || addressBookManager.getGroupsList().size() > 0)
                    pinnedList.add(new HomeAddContact());

            notifyDataSetChanged(pinnedAdapter);
        }
    }

    /**
     * Returns the date of the contact's home call log, or null when there is none.
     */
    private Date getLastActivity(String contactId) {
        CallLog callLog = activityManager.getContactCallLog(contactId, RecentType.HomeCallLogs);
        return callLog != null ? callLog.getDate() : null;
    }

    /**
     * Mute active contact transmission call.
     *
     * @param contactId is the contact id that is muted.
     * @param isMute    is 'true' if the contact is muted; otherwise 'false' for activate receiving
     *                  media from the active contact.
     */
    private void muteActiveTransmissions(String contactId, boolean isMute) {
        // Empty ids are ignored; otherwise the mute request goes to the voice manager.
        if (!TextUtils.isEmpty(contactId))
            voiceManager.muteActiveTransmissions(contactId, isMute);
    }

    /**
     * Mute contact in Home Screen.
     *
     * @param contact is the contact to mute
     * @param isMute  is true if the contact should be muted; otherwise false.
     */
    private void muteContact(Contact contact, boolean isMute) {
        // When the address book refuses, a failure dialog is shown. On success, muting the marked
        // contact deselects it in the voice manager and unmuting makes it the reply contact again.
        if (contact == null) return;
        if (!addressBookManager.setMute(contact.getId(), isMute)) {
            muteContactDialogHelper.showFailedToMuteDialog(getContext(), contact.getId(), isMute);
        } else {
            if (markedContactId != null && markedContactId.equals(contact.getId())) {
                if (isMute)
                    voiceManager.onUserDeselectContact(markedContactId);
                else
                    voiceManager.setReplyContact(markedContactId);
            }
        }
    }

    /**
     * The session is muted only if the address book accepts the temporary mute, but the row is
     * refreshed either way.
     */
    private void tempMuteContact(String contactId, boolean mute) {
        if (TextUtils.isEmpty(contactId))
            return;
        if (addressBookManager.setTempMute(contactId, mute))
            voiceManager.setIsCurrentSessionMute(contactId, mute);
        updateHomeContact(contactId);
    }

    /**
     * initialize PopupMenu that shown when the user long-clicks on contact view in home screen.
     *
     * @param view  is the view of the position of the contact view.
     */
    private void initializePopupMenu(View view) {
        // A themed context is used so the menu takes the talkMenuStyle look.
        Context contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.talkMenuStyle);
        popupMenu = new PopupMenu(contextThemeWrapper, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.ptt_home_contact_menu, popupMenu.getMenu());
    }

    /**
     * Open PopupMenu when the user long-clicks on contact view.
     *
     * @param contactId is the contact id that the click on contact view.
     * @param view      is the view of the position of the contact view.
     */
    private void showPopup(String contactId, View view) {
        Contact contact = addressBookManager.getContact(contactId);
        if (contact == null)
            return;
        // Stored before building the menu so onMenuItemClick knows which contact the chosen item
        // applies to.
        menuContactId = contactId;
        // The menu is built on every long-click, anchored to the long-clicked view. The items
        // shown are then chosen for the contact.
        if (popupMenu != null)
            popupMenu.dismiss();
        initializePopupMenu(view);

        if (popupMenu == null)
            return;

        // Each pair of opposite items shows exactly one: mute or unmute by the contact's mute
        // state, and pin or unpin by its pinned state.
        MenuItem unMuteItem = popupMenu.getMenu().findItem(R.id.unMuteContact);
        if (unMuteItem != null)
            unMuteItem.setVisible(contact.isMute());

        MenuItem muteItem = popupMenu.getMenu().findItem(R.id.muteContact);
        if (muteItem != null)
            muteItem.setVisible(!contact.isMute());

        MenuItem unPinItem = popupMenu.getMenu().findItem(R.id.unpinnedContact);
        if (unPinItem != null)
            unPinItem.setVisible(contact.isPinned());

        MenuItem pinItem = popupMenu.getMenu().findItem(R.id.pinContact);
        if (pinItem != null)
            pinItem.setVisible(!contact.isPinned());

        // More info is always shown and text only when chat is enabled. Focus mode is hidden for
        // muted contacts and for the current focus contact.
        MenuItem moreItem = popupMenu.getMenu().findItem(R.id.moreInfo);
        moreItem.setVisible(true);

        MenuItem textItem = popupMenu.getMenu().findItem(R.id.textContact);
        textItem.setVisible(applicationDataManager.isEnabledChat());

        MenuItem focusItem = popupMenu.getMenu().findItem(R.id.focusMode);
        boolean isFocusMode = TextUtils.equals(contactId, settingsManager.getFocusModeContactId());
        focusItem.setVisible(!contact.isMute() && !isFocusMode);

        popupMenu.show();
    }

    /**
     * Mute contact in Home Screen.
     *
     * @param menuContactId is the contact id to mute.
     * @param isMute is true when the contact should be mute.
     */
    private void muteContact(String menuContactId, boolean isMute) {
        // For the default reply or focus contact the mute goes through an alert, with this
        // fragment as the alert's listener. Any other contact goes straight to confirmSetMute;
        // unknown contacts are ignored.
        Contact contact = addressBookManager.getContact(menuContactId);
        if (contact == null) return;
        boolean isDefaultContact = TextUtils.equals(menuContactId, settingsManager.getDefaultReplyContactId());
        boolean isFocusMode = TextUtils.equals(menuContactId, settingsManager.getFocusModeContactId());

        // Default Group and Focus Mode behaviour
        if (isDefaultContact || isFocusMode)
            muteContactDialogHelper.showDefaultGroupMuteAlert(getContext(), menuContactId, isDefaultContact, isFocusMode, this);
        else
            confirmSetMute(this.menuContactId, isMute);
    }

    /**
     * Shows the audio device output selection dialog.
     */
    private void showCallControlsVolumeDialog() {
        // The flag is set before the context check, so afterViews reopens the dialog when the view
        // is recreated. Dismissing the dialog clears it, except when the view is destroyed.
        isShowCallControlsVolumeDialog = true;
        // Without a context or activity no dialog is built, but the flag stays set so afterViews
        // can try again.
        if (getContext() == null || getActivity() == null)
            return;
        final Dialog dialog = new Dialog(getContext());
        callControlsDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.call_controls_popup);
        // A user dismissal clears the flag, so a later afterViews does not reopen the dialog.
        dialog.setOnDismissListener((DialogInterface dialogInterface) -> isShowCallControlsVolumeDialog = false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        volumeAndAudioControlPanel = (VolumeAndAudioControlPanel) dialog.findViewById(R.id.callControlsView);
        if (volumeAndAudioControlPanel != null) {
            // The panel starts from the current headphone, Bluetooth, volume range, level and
            // output state; auto-play is false when settingsManager is null.
            boolean isAutoPlayBluetooth = settingsManager != null && settingsManager.getAutoPlayOnBluetooth();
            volumeAndAudioControlPanel.setup(voiceManager.getHeadphoneState(), voiceManager.isBluetoothAudioConnected(), voiceManager.getMaxVoiceVolume(), voiceManager.getMinVoiceVolume(), voiceManager.getCurrentAudioSourceLevel(), voiceManager.getCurrentlyUsedAudioSource(), isAutoPlayBluetooth);
            volumeAndAudioControlPanel.setCallControlsListener(this);
        }
        // Shown only if the activity is still attached after setup.
        if (getActivity() != null)
            dialog.show();
    }

    /**
     * Open TalkFragment for contact info.
     *
     * @param menuContactId is the contact that the 'more info' is clicked on the contact pop menu.
     */
    private void showContactInfoActivity(String menuContactId) {
        if (TextUtils.isEmpty(menuContactId))
            return;
        setContentFragment(TalkFragment_.builder().contactId(menuContactId).build(), TalkFragment.TAG, false);
    }

    /**
     * Pin or unpin the contact in home screen.
     *
     * @param menuContactId is the contact to set as pinned contact.
     * @param pinned  is true to set the contact as pinned; otherwise false for unpinned the contact
     *                from pinned view.
     */
    private void pinnedContact(String menuContactId, boolean pinned) {
        // The pinned row is rebuilt only when it is shown. The recent list is always rebuilt,
        // since pinning moves a contact out of it in recent_and_pinned mode and unpinning brings
        // it back.
        if (TextUtils.isEmpty(menuContactId))
            return;
        if (pinned)
            addressBookManager.pinnedContact(menuContactId);
        else
            addressBookManager.unpinnedContact(menuContactId);

        if (homeDisplayMode == HomeDisplayMode.recent_and_pinned)
            refreshPinnedData();
        refreshRecentData();
    }

    /**
     * Pin the contact as pinned contacts in home screen.
     *
     * @param menuContactId is the contact to pin.
     */
    private void pinContactIfPossible(String menuContactId) {
        // The cap is checked against the address book's pinned count, not against the rows shown.
        // For example, with a cap of 4 and 4 pinned, the limit dialog opens instead.
        if (addressBookManager.getPinnedContacts().size() >= maxPinnedContacts) {
            DialogHelper.openExceedMaxPinnedDialog(getContext(), maxPinnedContacts);
        } else {
            pinnedContact(menuContactId, true);
        }
    }

    private void setPttState(PttState state) {
        if (pttButton == null)
            return;
        pttButton.setPttState(state);
    }

    /**
     * Disabled when there is no reply contact or connectivity is not Connected. It depends on the
     * reply contact, not on markedContactId.
     */
    protected void setPttButtonEnableMode() {
        if (pttButton == null) return;
        Boolean isDisablePttMode = TextUtils.isEmpty(voiceManager.getReplyContactId()) || applicationDataManager.getConnectivity() != Connectivity.Connected;
        pttButton.setDisabledMode(isDisablePttMode);
    }

    protected void updateBottomNotificationMessage() {
        if (globalActionsListener != null) {
            globalActionsListener.updateNotificationMessage();
        }
    }

    protected void setPttStateUiThread(PttState state) {
        if (pttButton != null)
            setPttState(state);
    }

    /**
     * Shows the inactive icon for the given output; any other value leaves the icon unchanged.
     */
    protected void setCallControlsImageView(AudioSource audioSource) {
        if (imageViewCallControls == null)
            return;
        switch (audioSource) {
            case SPEAKER:
                imageViewCallControls.setImageResource(R.drawable.control_button_speaker_not_active);
                break;
            case EARPIECE:
                imageViewCallControls.setImageResource(R.drawable.control_button_earpiece_not_active);
                break;
            case BLUETOOTH:
                imageViewCallControls.setImageResource(R.drawable.control_button_bluetooth_not_active);
                break;
            case HEADPHONES:
                imageViewCallControls.setImageResource(R.drawable.control_button_headset_not_active);

                break;
        }
    }

    protected void notifyDataSetChanged(RecyclerView.Adapter adapter) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The bounds check drops -1 from indexOf and positions past the adapter's current count.
     */
    protected void notifyItemChange(RecyclerView.Adapter adapter, int position) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount())
            adapter.notifyItemChanged(position);
    }

    /**
     * Row callbacks from the HomeContact listener; these do not check the enabled flag, unlike the
     * model callbacks below.
     */
    @Override
    public void onHomeContactClick(HomeContact homeContact) {
        if (homeContact == null)
            return;
        contactClicked(homeContact.getId());
    }

    @Override
    public void onHomeContactLongClick(HomeContact homeContact, View view) {
        if (homeContact == null)
            return;
        showPopup(homeContact.getId(), view);
    }

    @Override
    public void onAddHomeContactClick() {
        openAddContactToPinnedActivity();
    }

    /**
     * Model-based callbacks ignore disabled rows, which are the non-focus contacts while a focus
     * contact is set.
     */
    @Override
    public void onContactClick(UIPttHomeContactModel homeContact) {
        if (homeContact == null || !homeContact.isEnabled())
            return;
        contactClicked(homeContact);
    }

    @Override
    public void onContactLongClick(UIPttHomeContactModel homeContact, View view) {
        if (homeContact == null || !homeContact.isEnabled())
            return;
        showPopup(homeContact.getId(), view);
    }

    @Override
    public void onAddContactClick() {
        openAddContactToPinnedActivity();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // With no stored contact the click is reported as unhandled.
        if (menuContactId == null) return false;
        switch (menuItem.getItemId()) {
            case R.id.muteContact:
                muteContact(menuContactId, true);
                break;
            case R.id.unMuteContact:
                muteContact(menuContactId, false);
                break;
            case R.id.pinContact:
                pinContactIfPossible(menuContactId);
                break;
            case R.id.unpinnedContact:
                pinnedContact(menuContactId, false);
                break;
            case R.id.moreInfo:
                showContactInfoActivity(menuContactId);
                break;
            case R.id.textContact:
                sendTextToContact(menuContactId);
                break;
            // Setting a focus contact changes which rows are enabled, so both lists are rebuilt.
            case R.id.focusMode:
                settingsManager.setFocusModeContactId(menuContactId);
                refreshPinnedData();
                refreshRecentData();
                break;
        }
        // Cleared after any handled item so a later click cannot reuse a stale contact.
        menuContactId = null;
        return true;
    }

    /**
     * Clearing focus re-enables all rows, so both lists are rebuilt.
     */
    @Override
    public void onFocusContactCancelButtonClick() {
        refreshRecentData();
        refreshPinnedData();
    }

    @Override
    public void onContactMutedButtonClick(boolean isMuted, String id) {
        updateHomeContact(id);
    }

    /**
     * Without a settings model nothing is stored or applied. Otherwise the level is saved for the
     * current output, with speaker for any output not listed, and then applied.
     */
    @Override
    public void onVolumeLevelChange(int level) {
        if (settingsManager.getSettingsModel() == null) return;
        switch (voiceManager.getCurrentlyUsedAudioSource()) {
            case EARPIECE:
                settingsManager.setEarpieceLevel(level);
                break;
            case BLUETOOTH:
                settingsManager.setBluetoothLevel(level);
                break;
            case HEADPHONES:
                settingsManager.setHeadphonesLevel(level);
                break;
            default:
                settingsManager.setSpeakerLevel(level);
                break;
        }
        voiceManager.setVolumeLevel(level);
    }

    @Override
    public void onSpeakerButtonClick() {
        // Switches output, updates the header icon, then moves the slider to the level saved for
        // that output.
        voiceManager.setAudioSource(AudioSource.SPEAKER);
        setCallControlsImageView(AudioSource.SPEAKER);
        if (settingsManager != null && settingsManager.getSettingsModel() != null)
            volumeAndAudioControlPanel.setVolumeLevel(settingsManager.getSettingsModel().getSpeakerLevel());
    }

    @Override
    public void onEarpieceButtonClick() {
        voiceManager.setAudioSource(AudioSource.EARPIECE);
        setCallControlsImageView(AudioSource.EARPIECE);
        volumeAndAudioControlPanel.setVolumeLevel(settingsManager.getSettingsModel().getEarpieceLevel());
    }

    @Override
    public void onHeadsetButtonClick() {
        voiceManager.setAudioSource(AudioSource.HEADPHONES);
        setCallControlsImageView(AudioSource.HEADPHONES);
        volumeAndAudioControlPanel.setVolumeLevel(settingsManager.getSettingsModel().getHeadphonesLevel());
    }

    @Override
    public void onBluetoothButtonClick() {
        voiceManager.setAudioSource(AudioSource.BLUETOOTH);
        setCallControlsImageView(AudioSource.BLUETOOTH);
        volumeAndAudioControlPanel.setVolumeLevel(settingsManager.getSettingsModel().getBluetoothLevel());
    }

    @Override
    public void openSearch() {
        // An on-screen PTT still held is closed before global search opens, unless an external key
        // holds the reply contact's session.
        if (pttButton != null && pttButton.getIsPressed() && !voiceManager.isExternalPttPressedForContact(voiceManager.getReplyContactId())) {
            voiceManager.closePtt();
        }
        if (globalActionsListener != null)
            globalActionsListener.openGlobalSearch();
    }

    @Override
    public void pttButtonPressedDown() {
        // Without microphone permission the press is ignored, and a permission request or alert is
        // shown instead.
        if (!handleMicPermission()) return;

        // An external PTT key already holding the marked contact's session takes precedence, so
        // the on-screen press is ignored.
        if (voiceManager.isExternalPttPressedForContact(markedContactId))
            return;

        //Pressed on ptt button
        if (TextUtils.isEmpty(markedContactId)) {
            // With no marked contact the button shows Error; otherwise it shows Pending until a
            // PTT state event reports the outcome.
            this.setPttState(PttState.Error);
        } else {
            this.setPttState(PttState.Pending);
        }
        // Saved so the release handler can check the same contact even if the selection changes
        // while pressed.
        activePTTContactId = markedContactId;
        //start talking
        if (voiceManager.openPtt(activePTTContactId, MediaType.Audio)) {
            // A successful open lifts the contact's temporary mute. On failure the state becomes
            // Error, unless it is already None.
            tempMuteContact(activePTTContactId, false);
        } else if (pttButton != null && pttButton.getPttState() != PttState.None)
            this.setPttState(PttState.Error);

    }

    @Override
    public void pttButtonPressedUp() {

        // Ignored while an external key holds the session opened by this press.
        if (voiceManager.isExternalPttPressedForContact(activePTTContactId))
            return;

        activePTTContactId = "";
        //Stoped to talk
        this.setPttState(PttState.None);
        voiceManager.closePtt();
    }

    @Override
    public void pttButtonEnableLock() { }

    /**
     * Saves the current orientation and locks it, so the screen does not rotate while the PTT is
     * locked.
     */
    @Override
    public void pttButtonLocked() {
        if (getActivity() == null)
            return;
        previousOrientationState = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void pttButtonUnlocked() {
        if (getActivity() == null)
            return;
        // Restores the saved orientation only if it is still the locked value, so an orientation
        // set elsewhere meanwhile is kept.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED)
            getActivity().setRequestedOrientation(previousOrientationState);
    }

    @Override
    public boolean showGPSMessage() {
        return false;
    }

    @Override
    public void openTalkFragment(String menuContactId) { }

    @Override
    public void soundOutputVisible(boolean show) {
    }

    @Override
    public void confirmSetMute(String menuContactId, boolean isMute) {
        // Nothing happens for an unknown contact or one already in the requested state.
        Contact contact = addressBookManager.getContact(menuContactId);
        if (contact == null || contact.isMute() == isMute)
            return;
        muteContact(contact, isMute);
        muteActiveTransmissions(menuContactId, isMute);
        boolean isDefaultContact = TextUtils.equals(menuContactId, settingsManager.getDefaultReplyContactId());
        boolean isFocusMode = TextUtils.equals(menuContactId, settingsManager.getFocusModeContactId());
        // Muting the default reply or focus contact clears that setting to an empty string, so the
        // contact loses its priority place in the next recent rebuild.
        if (isDefaultContact)
            settingsManager.setDefaultReplyContactId("");
        if (isFocusMode)
            settingsManager.setFocusModeContactId("");
        updateHomeContact(contact.getId());
        updateBottomNotificationMessage();
    }

    @Override
    public void volumeVisible(boolean show) {
    }

    @Override
    public void togglePtvTimer(boolean show) {
    }

    /**
     * A receiver of events from EventBus notifying that the contact's PTT state has changed.
     *
     * @param event all information sent by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactPttStateChangedEvent event) {
        // Events are dropped once the fragment has no context.
        if (getContext() == null)
            return;
        // During emergency presence with a user as the emergency contact, button state events are
        // ignored.
        if (applicationDataManager.getMyPresence().isEmergency() && addressBookManager.getContact(voiceManager.getEmergencyContactId()) instanceof User) {
            return;
        }
        if (pttButton != null)
            this.setPttState(event.getState());
        // Active and Busy states rebuild the recent list; other states only update the button.
        if (event.getState() == PttState.Active || event.getState() == PttState.Busy)
            refreshRecentData();
    }

    /**
     * A receiver of events from EventBus notifying that the user's presence has changed.
     * @param event all information sent by the event.
     */
    @Subscribe(priority = 9, threadMode = ThreadMode.MAIN)
    public void onEvent(UIMyUserPresenceChangeEvent event) {
        if (getContext() == null)
            return;
        // Resets the button when my presence leaves emergency, provided no contact menu is open or
        // the open menu is for the emergency contact.
        if (pttButton != null && (menuContactId == null || TextUtils.equals(voiceManager.getEmergencyContactId(), menuContactId)) && event.previousPresence.isEmergency() && !event.presence.isEmergency()) {
            this.setPttState(PttState.None);
        }
    }

    /**
     * A receiver of events from EventBus notifying that the contact's transmission type has changed.
     * @param uiTransmissionStateEvent all information sent by the event.
     */
    @Subscribe(priority = 9, threadMode = ThreadMode.POSTING)
    public void onEvent(UIContactTransmissionChangeEvent uiTransmissionStateEvent) {
        // Delivered on the posting thread. Busy types are ignored, None refreshes just that
        // contact's row, and any other type rebuilds the recent list under its lock.
        if (TransmissionType.isBusy(uiTransmissionStateEvent.getTransmissionType()))
            return;
        if (uiTransmissionStateEvent.getTransmissionType() == TransmissionType.None)
            updateHomeContact(uiTransmissionStateEvent.getContactId());
        else
            refreshRecentData();
    }

    /**
     * A receiver of events from EventBus notifying that the contact's presence has changed.
     * @param uiContactPresenceChangedEvent all information sent by the event.
     */
    @Subscribe
    public void onEvent(final UIContactPresenceChangedEvent uiContactPresenceChangedEvent) {
        if (getContext() == null)
            return;

        // Refreshes the row of each user in the presence map; entries without a user are skipped.
        if (uiContactPresenceChangedEvent.getPresenceMap() != null) {
            for (UserPresenceUpdateModel userPresenceUpdateModel : uiContactPresenceChangedEvent.getPresenceMap().values()) {
                if (userPresenceUpdateModel.User == null)
                    continue;
                updateHomeContact(userPresenceUpdateModel.User.getId());
            }
        }
    }

    /**
     * A receiver of events from EventBus notifying that the contacts have been changed.
     * @param uiContactsEvent all information sent by the event.
     */
    @Subscribe
    public void onEvent(UIContactsChangedEvent uiContactsEvent) {
        // Any contacts change rebuilds both lists.
        if (getContext() == null)
            return;
        refreshRecentData();
        refreshPinnedData();
    }

    /**
     * A receiver of events from EventBus notifying that the contacts details have been changed.
     * Calling in case the contact data has been changed and the conact need to changed in the UI
     * aswell.
     * @param uiContactsEvent all information sent by the event.
     */
    @Subscribe
    public void onEvent(UIContactsDetailsUpdateEvent uiContactsEvent) {
        // Only the listed contacts' rows are refreshed; a null id list does nothing.
        if (getContext() == null || uiContactsEvent.getUpdateContactIds() == null)
            return;
        for (String contactId : uiContactsEvent.getUpdateContactIds()) {
            updateHomeContact(contactId);
        }
    }

    /**
     * A receiver of events from EventBus notifying that the contact has been removed from the UI.
     * @param uiContactsRemovedEvent all information sent by the event.
     */
    @Subscribe
    public void onEvent(UIContactsRemovedEvent uiContactsRemovedEvent) {
        if (getContext() == null)
            return;
        // Removed groups and users are checked together. Only the lists that showed one of them
        // are rebuilt.
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.addAll(uiContactsRemovedEvent.getRemovedGroups());
        contacts.addAll(uiContactsRemovedEvent.getRemovedUsers());
        boolean needRefreshPinActiveUi = false;
        boolean needRefreshRecentActiveUi = false;
        for (Contact contact : contacts) {
            if (contact == null)
                continue;
            synchronized (refreshRecentSyncObject) {
                if (isListContainsContact(contact.getId(), recentList))
                    needRefreshRecentActiveUi = true;
            }
            synchronized (refreshPinnedSyncObject) {
                if (isListContainsContact(contact.getId(), pinnedList))
                    needRefreshPinActiveUi = true;
            }
        }
        if (needRefreshRecentActiveUi) {
            refreshRecentData();
        }
        // The pinned row is also rebuilt when no users or groups remain, which drops its add tile.
        if (needRefreshPinActiveUi || (addressBookManager.getUsersList().size() == 0 && addressBookManager.getGroupsList().size() == 0)) {
            refreshPinnedData();
        }
    }

    /**
     * A receiver of events from EventBus notifying that contacts have been added to the UI .
     * @param uiContactsAddedEvent all information sent by the event.
     */
    @Subscribe
    public void onEvent(UIContactsAddedEvent uiContactsAddedEvent) {
        if (getContext() == null)
            return;
        refreshRecentData();
        // Pinned data is rebuilt only when the list is empty. For example, the first contacts to
        // arrive let the add tile appear.
        if (pinnedList != null && pinnedList.size() == 0)
            refreshPinnedData();
    }

    /**
     * A receiver of events from EventBus notifying that the active contact on ptt has been changed
     * from the UI.
     * @param uiActivePttChangedEvent all information sent by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIActivePttChangedEvent uiActivePttChangedEvent) {
        if (getContext() == null)
            return;
        // A null contact clears the selection.
        if (uiActivePttChangedEvent.getContact() == null)
            markSelectedContact(null);
        else
            markSelectedContact(uiActivePttChangedEvent.getContact().getId());
    }

    /**
     * A receiver of events from EventBus notifying that the headphones plugged event happened.
     * @param event all information sent by the event.
     */
    @Subscribe
    public void onEvent(final UIHeadphonePlugEvent event) {
        if (getContext() == null)
            return;
        // Plugged in shows the headphones icon, unplugged the speaker icon. The dialog panel is
        // updated only if it is open.
        AudioSource audioSource = event.getPlugged() ? AudioSource.HEADPHONES : AudioSource.SPEAKER;
        setCallControlsImageView(audioSource);
        if (volumeAndAudioControlPanel == null)
            return;
        volumeAndAudioControlPanel.setupSoundOutputRadioGroup(voiceManager.getHeadphoneState(),
                voiceManager.isBluetoothAudioConnected(), settingsManager.getAutoPlayOnBluetooth());
        if (event.getPlugged()) {
            volumeAndAudioControlPanel.setRadioButtonHeadsetChecked(true,
                    settingsManager.getSettingsModel().getHeadphonesLevel());
        } else {
            if (settingsManager != null && settingsManager.getSettingsModel() != null)
                volumeAndAudioControlPanel.setRadioButtonSpeakerChecked(true,
                        settingsManager.getSettingsModel().getSpeakerLevel());
            // Unplugging also switches the actual output to speaker.
            voiceManager.setAudioSource(AudioSource.SPEAKER);
        }
    }

    /**
     * A receiver of events from EventBus notifying that the bluetooth state has been changed.
     * @param event    all information sent by the event.
     */
    @Subscribe
    public void onEvent(final UIBluetoothStateChangedEvent event) {
        if (getContext() == null)
            return;
        // Bluetooth is chosen only when auto-play on Bluetooth is enabled and the device reports
        // connected; otherwise output falls back to speaker.
        boolean bluetoothAudio = settingsManager.getAutoPlayOnBluetooth() && event.isConnected();
        AudioSource audioSource = bluetoothAudio ? AudioSource.BLUETOOTH : AudioSource.SPEAKER;
        setCallControlsImageView(audioSource);
        if (volumeAndAudioControlPanel == null)
            return;
        volumeAndAudioControlPanel.setupSoundOutputRadioGroup(voiceManager.getHeadphoneState(),
                voiceManager.isBluetoothAudioConnected(), settingsManager.getAutoPlayOnBluetooth());
        if (bluetoothAudio) {
            volumeAndAudioControlPanel.setRadioButtonBluetoothChecked(true, settingsManager.getSettingsModel().getBluetoothLevel());
            voiceManager.setAudioSource(AudioSource.BLUETOOTH);
        } else {
            if (settingsManager != null && settingsManager.getSettingsModel() != null)
                volumeAndAudioControlPanel.setRadioButtonSpeakerChecked(true, settingsManager.getSettingsModel().getSpeakerLevel());
            voiceManager.setAudioSource(AudioSource.SPEAKER);
        }
    }

    /**
     * A receiver of events from EventBus notifying that the audio source mode has been changed.
     * @param event     all information sent by the event.
     */
    @Subscribe
    public void onEvent(UIAudioSourceChangedEvent event) {
        // Without context or settings model the event is dropped. Sources other than the four
        // listed return before the icon update.
        if (getContext() == null || settingsManager == null || settingsManager.getSettingsModel() == null)
            return;
        if (volumeAndAudioControlPanel != null) {
            switch (event.getAudioSource()) {
                case SPEAKER:
                    volumeAndAudioControlPanel.setRadioButtonSpeakerChecked(true, settingsManager.getSettingsModel().getSpeakerLevel());
                    break;
                case EARPIECE:
                    volumeAndAudioControlPanel.setRadioButtonEarpieceChecked(true, settingsManager.getSettingsModel().getEarpieceLevel());
                    break;
                case BLUETOOTH:
                    volumeAndAudioControlPanel.setRadioButtonBluetoothChecked(true, settingsManager.getSettingsModel().getBluetoothLevel());
                    break;
                case HEADPHONES:
                    volumeAndAudioControlPanel.setRadioButtonHeadsetChecked(true, settingsManager.getSettingsModel().getHeadphonesLevel());
                    break;
                default:
                    return;
            }
        }
        setCallControlsImageView(event.getAudioSource());
    }

    /**
     * Sticky, so the last posted event is delivered again on registration; it re-evaluates whether
     * the marked contact may lock the PTT.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIAccountLoadedEvent event) {
        if (getContext() == null)
            return;
        setPttLock(markedContactId);
    }

    /**
     * Sticky as well, so the button's enabled mode follows the last known connectivity as soon as
     * this fragment registers.
     */
    @Subscribe(priority = 8, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIConnectivityChangedEvent uiConnectivityChangedEvent) {

        setPttButtonEnableMode();
    }

    /**
     * Moves an open dialog's slider to the current output's level when the device voice volume
     * changes.
     */
    @Subscribe
    public void onEvent(final UIDeviceVolumeStreamVoiceChange event) {
        if (volumeAndAudioControlPanel != null)
            volumeAndAudioControlPanel.setVolumeLevel(voiceManager.getCurrentAudioSourceLevel());
    }

    /**
     * recent_only hides the pinned row and lets pinned contacts into the recent list;
     * recent_and_pinned shows both lists and keeps pinned contacts out of recent.
     */
    public enum HomeDisplayMode {
        recent_and_pinned,
        recent_only
    }

}
