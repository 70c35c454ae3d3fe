/*
 * Renders and maintains the header for a single contact: its name, department, avatar, role
 * colour, presence or emergency state, mute icon, and a subheader that shows who is currently
 * transmitting and how. Setup starts from initialize or afterViews and goes either to
 * setupContact, which loads the contact from the address book and then runs initHeader and
 * refreshActiveSpeakerDetails, or to setUpReadOnlyMode, which only uses the values passed in.
 * onResume reloads the cached contact, wires click handlers and rebuilds the popup menu, and
 * onPause removes those handlers. EventBus handlers keep the header current as presence,
 * transmissions, contact details and contact lists change. A mute request from the menu either
 * goes straight to confirmSetMute or first passes through a confirmation dialog that calls
 * confirmSetMute back.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.events.UIContactsChangedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.ContactImageManager;
import com.vellerex.italk.gui.managers.LanguageManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.views.helpers.ActivityMediaHelper;
import com.vellerex.italk.gui.views.helpers.DisplayContactHelper;
import com.vellerex.italk.gui.views.helpers.LocationHelper;
import com.vellerex.italk.gui.views.helpers.MuteContactDialogHelper;
import com.vellerex.italk.gui.views.widgets.CircleImageView;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.sip.MediaType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the PopupMenu item listener and as the mute dialog callback, so both menu taps and
 * dialog confirmations land in this class.
 */
public class ContactHeaderFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, MuteContactDialogHelper.MuteDialogListener {
    private final String LOG_TAG = ContactHeaderFragment.class.getSimpleName();
    /**
     * Optional callbacks set by the host; each is null-checked before use, so leaving one unset
     * simply disables that notification.
     */
    private IContactHeaderClickListener contactHeaderClickListener = null;
    private OnContactMuteStateChangeListener contactMuteStateChangeListener = null;
    private OnShowGroupMembersListener showGroupMembers = null;

    ApplicationDataManager applicationDataManager;
    AddressBookManager addressBookManager;
    LanguageManager languageManager;
    ContactImageManager contactImageManager;
    DisplayContactHelper displayContactHelper;
    ActivityManager activityManager;
    VoiceManager voiceManager;
    SettingsManager settingsManager;
    MuteContactDialogHelper muteContactDialogHelper;

    /**
     * Identity and display values for the header; contactDisplayName and contactImageUri are used
     * only by read-only mode and are forwarded to the extended presence screen.
     */
    String contactId;
    String contactDisplayName;
    String contactImageUri;
    boolean isReadOnly;

    RelativeLayout headerContainer;
    ImageView imageViewContact;
    CircleImageView imageViewActiveSpeaker;
    TextView textViewHeader;
    TextView textViewSubHeader;
    TextView textViewDepartment;
    ImageView imageViewArrowBack;
    ImageView imageViewOpenMenu;
    UserPresenceButton userPresenceButton;
    RelativeLayout relativeLayoutSubHeader;
    RelativeLayout relativeLayoutPinnedContact;
    TextView textViewAcronyms;
    ImageView imageViewContactRoleColor;
    ImageView imageViewActiveContactRoleColor;
    ImageView imageViewEmergency;
    ImageView imageViewMediaType;
    CircleImageView imageViewContactBackground;
    ImageView imageViewMuteIcon;

    protected int activeSpeakerImageSize;

    /**
     * Recreated on every onResume by initializePopupMenu and stays null while the menu icon view
     * is missing.
     */
    PopupMenu popupMenu = null;
    /**
     * Cached contact shown by the header; it is null until a lookup succeeds, and most handlers
     * return early or skip work while it is null.
     */
    Contact contact;

    /**
     * Receives the new mute state from setUiDisabled after a mute change has been applied.
     */
    public interface OnContactMuteStateChangeListener {
        void onContactMuteStateChange(boolean muted);
    }

    /**
     * Invoked when the header container is tapped, but only between onResume and onPause, when the
     * click handler is attached.
     */
    public interface IContactHeaderClickListener {
        void onContactHeaderClick();
    }

    /**
     * Routes to the same full or read-only setup as initialize; with an empty contactId nothing is
     * rendered.
     */
    protected void afterViews() {
        if (TextUtils.isEmpty(this.contactId))
            return;

        if (!this.isReadOnly) {
            this.setupContact(this.contactId);
        }
        else {
            setUpReadOnlyMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(this.contactId)) {
            // The lookup strips every "_vid" substring from the id, so the cached contact can come
            // from a different entry than the raw id that setupContact used; if the lookup returns
            // null, contact is overwritten with null.
            this.contact = this.addressBookManager.getContact(this.contactId.replace("_vid", ""));
        }

        if (this.contact == null) {
            Logger.warn(LOG_TAG, "onResume(): contact is null for contactId=" + this.contactId);
        }

        // Unlike the address book lookup above, the active transmission is looked up with the
        // unmodified contactId.
        ActiveTransmission activeTransmission = activityManager.getActiveTransmissions(this.contactId);

        if (activeTransmission != null) {
            refreshActiveSpeakerDetails(activeTransmission.getActiveContactId(), activeTransmission.getActiveContactDisplayName(), activeTransmission.getIncomingTransmissionType(), true);

        } else {
            refreshActiveSpeakerDetails(null, null, TransmissionType.None, false);
        }

        if (this.imageViewArrowBack != null) {
            // Click handlers are attached here and cleared in onPause, so taps only take effect
            // while the fragment is resumed.
            this.imageViewArrowBack.setOnClickListener(view -> closeFragment());
        }

        if (this.imageViewOpenMenu != null) {
            this.imageViewOpenMenu.setOnClickListener(view -> showPopup());
        }

        if (this.headerContainer != null) {
            this.headerContainer.setOnClickListener(view -> {
                if (this.contactHeaderClickListener != null) {
                    this.contactHeaderClickListener.onContactHeaderClick();
                }
            });
        }

        // Builds a fresh popup on each resume and replaces any earlier instance.
        initializePopupMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.imageViewArrowBack != null) {
            this.imageViewArrowBack.setOnClickListener(null);
        }

        if (this.imageViewOpenMenu != null) {
            this.imageViewOpenMenu.setOnClickListener(null);
        }

        if (this.headerContainer != null) {
            this.headerContainer.setOnClickListener(null);
        }
    }

    /**
     * The order matters: muteContact updates and persists the contact's flag before setMuteImage
     * reads contact.isMute() to show or hide the icon, and the listener is told about the change
     * in between.
     */
    private void setMute(boolean mute) {
        this.muteContact(mute);
        this.muteActiveTransmission(mute);
        this.setUiDisabled(mute);
        this.setMuteImage();
    }

    protected void resetPresence() {
        // Triggered from the clearPresence menu item, which showPopup offers only for users whose
        // presence is an emergency.
        this.addressBookManager.resetPresence(contactId);
    }

    private void setUiDisabled(boolean isMute) {
        if (this.contactMuteStateChangeListener != null) {
            this.contactMuteStateChangeListener.onContactMuteStateChange(isMute);
        }
    }

    /**
     * Besides storing the flag, it deselects the contact in the voice manager when muting and
     * selects it again when unmuting.
     */
    private void muteContact(boolean isMute) {
        // the popup menu might be up - no Contact -> ignore
        if (this.contact == null) {
            return;
        }

        this.contact.setMute(isMute);

        // persist the mute state
        this.addressBookManager.setMute(this.contactId, isMute);

        if (isMute) {
            this.voiceManager.onUserDeselectContact(this.contactId);
        } else {
            this.voiceManager.onUserSelectContact(this.contactId);
        }
    }

    private void muteActiveTransmission(boolean isMute) {
        if (!TextUtils.isEmpty(this.contactId)) {
            // Mutes or unmutes any transmissions already in progress for this contact id; an empty
            // id is skipped.
            this.voiceManager.muteActiveTransmissions(this.contactId, isMute);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for every item this header handles and false for anything else, so
        // unhandled ids are reported as not consumed.
        switch (item.getItemId()) {
            case R.id.unMuteContact:
                openMuteStateChangeConfirmationDialog(false);
                return true;
            case R.id.muteContact:
                openMuteStateChangeConfirmationDialog(true);
                return true;
            case R.id.clearPresence:
                resetPresence();
                return true;
            case R.id.info:
                openExtendedPresenceDetailsScreen();
                return true;
            case R.id.moreInfo:
                showContactInfoFragment();
                return true;
            case R.id.showGroupMembers:
                showGroupMembers();
                return true;
            case R.id.addToFavorites:
                editFavorites();
                return true;
            default:
                return false;
        }
    }

    private void initializePopupMenu() {
        if (this.imageViewOpenMenu == null) {
            return;
        }

        // The theme wrapper applies the menu style to the popup, and the popup is anchored to the
        // menu icon; with no icon the method leaves popupMenu unchanged.
        final Context wrapper = new ContextThemeWrapper(this.getContext(), R.style.talkMenuStyle);
        this.popupMenu = new PopupMenu(wrapper, this.imageViewOpenMenu);
        this.popupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = this.popupMenu.getMenuInflater();
        inflater.inflate(R.menu.contact_header_menu, this.popupMenu.getMenu());
    }

    /**
     * Item visibility and titles are recomputed from the current contact each time the menu opens,
     * so the menu reflects state that changed while it was closed. Nothing is shown while contact
     * is null.
     */
    private void showPopup() {
        if (this.popupMenu == null) {
            initializePopupMenu();
        }

        if (this.popupMenu != null && this.contact != null) {
            MenuItem unMuteItem = this.popupMenu.getMenu().findItem(R.id.unMuteContact);
            MenuItem muteItem = this.popupMenu.getMenu().findItem(R.id.muteContact);
            MenuItem clearPresenceItem = this.popupMenu.getMenu().findItem(R.id.clearPresence);
            MenuItem infoItem = popupMenu.getMenu().findItem(R.id.info);
            MenuItem moreInfoItem = popupMenu.getMenu().findItem(R.id.moreInfo);
            MenuItem showGroupMembersItem = popupMenu.getMenu().findItem(R.id.showGroupMembers);
            MenuItem addToFavoritesItem = popupMenu.getMenu().findItem(R.id.addToFavorites);

            if (unMuteItem != null) {
                // Exactly one of mute or unmute is visible; for a muted contact, unmute is shown
                // and mute is hidden.
                unMuteItem.setVisible(this.contact.isMute());
            }

            if (muteItem != null) {
                muteItem.setVisible(!this.contact.isMute());
            }

            // Only a User can have an emergency presence here; for groups, cameras and other
            // contacts the clear option stays hidden.
            boolean presenceEmergency = (contact instanceof User) && ((User) contact).getPresence().isEmergency();
            if (clearPresenceItem != null) {
                clearPresenceItem.setVisible(presenceEmergency);
            }

            // Info is offered only for a connected User that has a PelbeRen presence.
            boolean showInfoMenu = (contact instanceof User) && ((User) contact).getPelbeRenPresence() != null && ((User) contact).getPresence().isConnected();
            if (infoItem != null) {
                infoItem.setVisible(showInfoMenu);
            }

            // This only ever makes the item visible, and only when the contact is a Group.
            if (this.contact instanceof Group) {
                if (showGroupMembersItem != null) {
                    showGroupMembersItem.setVisible(true);
                }
            }

            // The same item is used to add and to remove; only its title changes with the
            // favourite flag.
            if (this.contact.isFavorite()) {
                addToFavoritesItem.setTitle(getString(R.string.remove_from_favorites));
            } else {
                addToFavoritesItem.setTitle(getString(R.string.add_to_favorites));
            }

            if (moreInfoItem != null) {
                // More info is hidden only when role, department and info are all empty; a contact
                // with just a department still gets the item.
                if(TextUtils.isEmpty(contact.getRole()) &&
                        TextUtils.isEmpty(contact.getDepartment()) &&
                        TextUtils.isEmpty(contact.getInfo())){
                    moreInfoItem.setVisible(false);
                }else{
                    moreInfoItem.setVisible(true);
                }
            }

            this.popupMenu.show();
        }
    }

    /**
     * Hands the raw contactId to the host listener; with no listener set the tap does nothing.
     */
    private void showGroupMembers() {
        if (this.showGroupMembers != null) {
            this.showGroupMembers.showGroupMembersClick(this.contactId);
        }
    }

    //This function change only the emergency item's state in the menu by the contact presence
    private void changeEmergencyItemOnMenu() {
        if (this.contact instanceof User) {
            if (this.popupMenu != null) {
                MenuItem clearPresenceItem = this.popupMenu.getMenu().findItem(R.id.clearPresence);

                if (clearPresenceItem == null) {
                    return;
                }

                if (((User) this.contact).getPresence().isEmergency()) {
                    //If the current presence state is emergency, show the item
                    clearPresenceItem.setVisible(true);

                } else {
                    //Otherwise hide the item
                    clearPresenceItem.setVisible(false);

                }
            }
        }
    }

    /**
     * When this contact is neither the default reply target nor the focus-mode target, the change
     * is applied at once. Otherwise the dialog is shown with two flags, for example replying=true
     * and focused=false, and it calls confirmSetMute back on this fragment when confirmed.
     */
    private void openMuteStateChangeConfirmationDialog(boolean isMute) {
        boolean deviceIsReplyingToCurrentContact = TextUtils.equals(this.contactId, this.settingsManager.getDefaultReplyContactId());
        boolean deviceIsFocusedOnCurrentContact = TextUtils.equals(this.contactId, this.settingsManager.getFocusModeContactId());

        if (!deviceIsReplyingToCurrentContact && !deviceIsFocusedOnCurrentContact) {
            this.confirmSetMute(this.contactId, isMute);
            return;
        }

        //display confirmation dialog
        this.muteContactDialogHelper.showDefaultGroupMuteAlert(getContext(), this.contactId, deviceIsReplyingToCurrentContact, deviceIsFocusedOnCurrentContact, this);
    }

    /**
     * Closing is delegated to the activity's back handling; when the fragment is detached,
     * getActivity() is null and nothing happens.
     */
    private void closeFragment() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Animates only views that are not already visible, so repeated calls do not restart the fade.
     * Alpha is reset to 1 because fadeOutView leaves it at 0, and startOffset delays the start of
     * the 400 ms animation.
     */
    private void fadeInView (View view, long startOffset) {
        if( view != null && view.getVisibility() != View.VISIBLE ) {
            Animation animFadein = AnimationUtils.loadAnimation(getContext(),
                    R.anim.fadein);
            animFadein.setStartOffset(startOffset);
            animFadein.setDuration(400);
            view.startAnimation(animFadein);
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0f);
        }
    }

    /**
     * Mirrors fadeInView with a 200 ms fade; the view is set to GONE at once while the animation
     * plays on it, and alpha is left at 0.
     */
    private void fadeOutView (View view) {
        if( view != null && view.getVisibility() != View.GONE ) {
            Animation animFadeout = AnimationUtils.loadAnimation(getContext(),
                    R.anim.fadeout);
            animFadeout.setDuration(200);
            view.startAnimation(animFadeout);
            view.setVisibility(View.GONE);
            view.setAlpha(0.0f);
        }
    }

    /**
     * The id may belong to a contact other than the one shown in the header, for example the
     * active speaker in a group, so the contact is looked up again here; a failed lookup passes
     * null to the helper.
     */
    private void setContactImage(String contactId, ImageView imageView, TextView textViewAcronyms) {
        if (imageView == null) {
            return;
        }

        Contact contact = this.addressBookManager.getContact(contactId);
        this.displayContactHelper.setContactImage(contact, imageView, textViewAcronyms);
    }

    /**
     * Renders only from the values passed to initialize, without the address book: presence is
     * cleared and the menu icon is made INVISIBLE, so it keeps its layout space.
     */
    private void setUpReadOnlyMode () {
        if ( this.contactDisplayName != null && this.textViewHeader != null ) {
            this.textViewHeader.setText(this.contactDisplayName);
        }

        this.setPresence(null);

        if (this.imageViewOpenMenu != null) {
            this.imageViewOpenMenu.setVisibility(View.INVISIBLE);
        }

        if (this.imageViewContact != null) {
            if (TextUtils.isEmpty(this.contactImageUri )) {
                // Set default image
                this.imageViewContact.setImageResource(R.drawable.contactuser_thumbnail);
            } else {
                // The image URI is treated as the name of a drawable resource in the app package;
                // getIdentifier returns 0 when there is no such resource.
                int drawableId = this.getResources().getIdentifier(this.contactImageUri, "drawable", this.getContext().getPackageName());
                this.imageViewContact.setImageResource(drawableId);
            }
        }
    }

    /**
     * Used by the presence event handler, which toggles the info item based only on whether the
     * contact is connected.
     */
    private void showInfoMenuItem(boolean show) {
        if (this.popupMenu == null) return;

        MenuItem menuItem = this.popupMenu.getMenu().findItem(R.id.info);
        if (menuItem != null) {
            menuItem.setVisible(show);
        }
    }

    /**
     * Toggles according to the cached flag; the menu title is recomputed from contact.isFavorite()
     * the next time showPopup runs.
     */
    private void editFavorites(){
        if(this.contact == null) return;

        if(this.contact.isFavorite()){
            this.addressBookManager.removeContactFromFavorite(this.contactId);
        }else{
            this.addressBookManager.addContactToFavorite(this.contactId);
        }
    }

    private void openExtendedPresenceDetailsScreen() {
        // Passes the same four values this header was set up with, including the read-only flag.
        ExtendedPresenceDetailsFragment fragment = ExtendedPresenceDetailsFragment_.builder()
                .contactId(this.contactId)
                .contactDisplayName(this.contactDisplayName)
                .contactImageUri(this.contactImageUri)
                .isReadOnly(this.isReadOnly)
                .build();

        this.setContentFragment(fragment, fragment.getClass().getName(), false);
    }

    /**
     * Renders every static part of the header from the cached contact. The subheader is cleared
     * first so that only cameras get text there, from their location; an empty department hides
     * its view.
     */
    protected void initHeader() {
        if (contact == null) {
            return;
        }

        if (this.textViewHeader != null && this.textViewSubHeader != null) {
            this.textViewHeader.setText(this.contact.getDisplayName());
            this.textViewSubHeader.setText("");
        }

        if (this.textViewDepartment != null) {
            if(!TextUtils.isEmpty(this.contact.getDepartment())){
                this.textViewDepartment.setVisibility(View.VISIBLE);
                this.textViewDepartment.setText(this.contact.getDepartment());
            }else {
                this.textViewDepartment.setVisibility(View.GONE);
            }
        }

        if (this.imageViewContact != null) {
            this.setContactImage(this.contact.getId(), this.imageViewContact, this.textViewAcronyms);
        }

        // Only users carry a presence; any other contact type clears the presence and emergency
        // indicators.
        if (this.contact instanceof User) {
            this.setPresence(((User) this.contact).getPresence());
        } else {
            this.setPresence(null);
        }

        //Set the address information under the camera name
        if (this.textViewSubHeader != null && this.contact instanceof Camera) {
            String displayAddress = LocationHelper.getDisplayLocation(((Camera) this.contact).getLocation());
            if (!TextUtils.isEmpty(displayAddress)) {
                this.textViewSubHeader.setText(displayAddress);
            }
        }

        setImageColor(imageViewContactRoleColor, this.contact.getColor());
        this.setMuteImage();

        if (this.imageViewOpenMenu != null) {
            // Cameras get no menu, and the icon is made INVISIBLE, not GONE, so the header layout
            // does not shift.
            this.imageViewOpenMenu.setVisibility(this.contact instanceof Camera ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Switches the subheader between an idle state and an active-transmission state. The idle
     * state applies when the media type is Chat or None, or when the transmission is busy but no
     * active contact id is given; it hides the speaker avatar and fades the department back in.
     * The last parameter is not read here.
     */
    protected void refreshActiveSpeakerDetails(String activeContactId, String activeContactDisplayName, TransmissionType transmissionType, boolean detectApplicationScreenChange) {
        //Active Media Type
        // --------- Speaker -----------
        MediaType activeMediaType = ActivityMediaHelper.getMediaType(transmissionType);
        final boolean isBusy = TransmissionType.isBusy(transmissionType);
        boolean isInterrupted = TransmissionType.isInterrupted(transmissionType);
        if (activeMediaType == MediaType.Chat || activeMediaType == MediaType.None || (TextUtils.isEmpty(activeContactId) && TransmissionType.isBusy(transmissionType)))
        {
            if ( this.imageViewActiveSpeaker != null ) {
                this.imageViewActiveSpeaker.setVisibility(View.GONE);
            }
            fadeOutView(this.relativeLayoutSubHeader);
            // show department if not empty and no active transmission
            if( textViewDepartment != null && !textViewDepartment.getText().toString().isEmpty() ) {
                fadeInView(this.textViewDepartment, 0);
            }
        } else {
           final String activeMediaTypeText = ActivityMediaHelper.getActiveMediaText(activeMediaType, isBusy, isInterrupted, getContext());

            if (this.textViewSubHeader != null ) {
                // For groups and other non-User contacts the speaker is named in front of the
                // media text, so a speaker called "Dispatch" gives "Dispatch: " followed by that
                // text; for a User, or when no display name is known, only the media text is
                // shown.
                final String message = activeContactDisplayName != null && !(this.contact instanceof User) ? String.format("%s: %s", activeContactDisplayName, activeMediaTypeText) : activeMediaTypeText;
                this.textViewSubHeader.setText(message);
                this.textViewSubHeader.setVisibility(View.VISIBLE);
                this.textViewSubHeader.setTextColor(ActivityMediaHelper.getActiveMediaColor(isBusy, isInterrupted, getContext()));
            }

            if (this.imageViewActiveContactRoleColor != null) {
                // The active speaker's role colour is shown only next to a named speaker on a
                // non-User header; a speaker who cannot be found, or who has no valid colour,
                // hides the indicator through setImageColor.
                if (activeContactDisplayName != null && !(this.contact instanceof User)) {
                    Contact activeContact = this.addressBookManager.getContact(activeContactId);
                    setImageColor(this.imageViewActiveContactRoleColor, activeContact != null ? activeContact.getColor() : null);
                } else {
                    this.imageViewActiveContactRoleColor.setVisibility(View.GONE);
                }
            }

            this.displayContactHelper.setMediaTypeIcon(imageViewMediaType, activeMediaType);

            fadeOutView(this.textViewDepartment);
            fadeInView(this.relativeLayoutSubHeader, 0);

            // Only a group shows the active speaker's avatar, looked up by the speaker's id.
            if (this.contact instanceof Group) {
                this.setContactImage(activeContactId, this.imageViewActiveSpeaker, null);
            }
        }
    }

    /**
     * There are three outcomes: connected and in emergency shows the emergency icon and an
     * emergency border and hides the presence button; connected and not in emergency shows the
     * presence button; null or disconnected hides both and clears the border. The isAdded check
     * runs first because getResources requires an attached fragment, and any exception is logged,
     * not thrown.
     */
    protected void setPresence(Presence presence) {
        try {
            if (!this.isAdded()) {
                return;
            }

            if (this.imageViewEmergency == null || this.userPresenceButton == null || this.imageViewContact == null) {
                return;
            }

            if (presence != null && presence.isConnected()) {
                if (presence.isEmergency()) {
                    this.imageViewEmergency.setVisibility(View.VISIBLE);
                    this.imageViewContactBackground.setBorderColor(this.getResources().getColor(R.color.app_emergency));
                    this.userPresenceButton.setVisibility(View.GONE);
                } else {
                    this.imageViewEmergency.setVisibility(View.GONE);
                    this.imageViewContactBackground.setBorderColor(this.getResources().getColor(R.color.transparent));
                    this.userPresenceButton.setPresence(presence);
                    // refresh the drawable state after the presence change
                    userPresenceButton.refreshDrawableState();

                    this.userPresenceButton.setVisibility(View.VISIBLE);
                }
            } else {
                this.imageViewEmergency.setVisibility(View.GONE);
                this.userPresenceButton.setVisibility(View.GONE);
                this.imageViewContactBackground.setBorderColor(this.getResources().getColor(R.color.transparent));
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG,"setPresence error: " + e.getMessage());
        }
    }

    /**
     * Tints the view with a parsed colour string such as "#FF0000" and shows it. An empty string,
     * or one that Color.parseColor rejects with IllegalArgumentException, hides the view instead.
     */
    protected void setImageColor(ImageView imageView, String color) {
        if (imageView == null) {
            return;
        }

        boolean hasColor = false;

        if (!TextUtils.isEmpty(color)) {
            try {
                imageView.setColorFilter(Color.parseColor(color));
                hasColor = true;
            } catch (IllegalArgumentException ex) {
                hasColor = false;
            }
        }

        imageView.setVisibility(hasColor ? View.VISIBLE : View.GONE);
        
    }

    /**
     * Reads the flag from the cached contact, so it has to run after any change to contact.setMute
     * to show the new state.
     */
    protected void setMuteImage() {
        
        if (this.imageViewMuteIcon != null && this.contact != null) {
            this.imageViewMuteIcon.setVisibility(this.contact.isMute() ? View.VISIBLE : View.GONE);
        }
        
    }

    /**
     * Stores the arguments before setting up, so afterViews, if it runs later, can repeat the same
     * routing; each view is null-checked, so calling this before the views exist does not fail.
     */
    public void initialize(String contactId, String displayName, String imageUri, boolean isReadOnly) {
        this.contactId = contactId;
        this.contactDisplayName = displayName;
        this.contactImageUri = imageUri;
        this.isReadOnly = isReadOnly;

        if (TextUtils.isEmpty(this.contactId))
            return;

        if (this.isReadOnly) {
            setUpReadOnlyMode();
        } else {
            this.setupContact(this.contactId);
        }
    }

    /**
     * Replaces the cached contact with the address book entry for this id; when no entry is found,
     * contact becomes null and the views keep whatever they showed before.
     */
    public void setupContact(String contactId) {
        if (contactId == null) {
            return;
        }

        this.contactId = contactId;
        this.contact = this.addressBookManager.getContact(this.contactId);

        if (this.contact == null) {
            return;
        }

        this.initHeader();

        ActiveTransmission activeTransmission = activityManager.getActiveTransmissions(this.contactId);

        if (activeTransmission != null) {
            refreshActiveSpeakerDetails(activeTransmission.getActiveContactId(), activeTransmission.getActiveContactDisplayName(), activeTransmission.getIncomingTransmissionType(),true);
        } else {
            refreshActiveSpeakerDetails(null, null, TransmissionType.None, false);
        }
    }

    public void setMuteStateChangedListener(OnContactMuteStateChangeListener contactMuteStateChangeListener) {
        this.contactMuteStateChangeListener = contactMuteStateChangeListener;
    }

    /**
     * Changes only whether the menu icon responds to taps, not whether it is visible.
     */
    public void enableOpenMenu(boolean enable) {
        if (this.imageViewOpenMenu == null) {
            return;
        }

        this.imageViewOpenMenu.setClickable(enable);
    }

    public void setShowGroupMembers(OnShowGroupMembersListener listener) {
        this.showGroupMembers = listener;
    }

    public void hidePopup() {
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
        }
    }

    private void showContactInfoFragment() {
        ContactInfoFragment fragment = ContactInfoFragment_.builder()
                .contactId(this.contactId)
                .build();

        this.setContentFragment(fragment, ContactInfoFragment.TAG, false);
    }

    /**
     * Sticky delivery hands the last posted presence event to this handler as soon as it
     * registers, and the handler runs on the main thread because it changes views. The map is
     * keyed by the unmodified contactId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UIContactPresenceChangedEvent event) {
        if (this.contactId == null) {
            return;
        }

        if (event.getPresenceMap() != null && event.getPresenceMap().containsKey(this.contactId))
        {
            UserPresenceUpdateModel presenceModel = event.getPresenceMap().get(this.contactId);

            // An update whose new and previous presence compare equal with == changes nothing and
            // is ignored.
            if (presenceModel.Presence == presenceModel.PreviousPresence)
                return;

            this.showInfoMenuItem(presenceModel.Presence.isConnected());

            // Change the emergency state if the current state or the previous state is emergency
            if (presenceModel.Presence.isEmergency() || presenceModel.PreviousPresence.isEmergency()) {
                this.changeEmergencyItemOnMenu();
            }

            this.setPresence(presenceModel.Presence);
        }
    }

    /**
     * POSTING mode runs this on the thread that posted the event, and priority 10 delivers it
     * ahead of subscribers with lower priority.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority=10)
    public void onEvent(UIContactTransmissionChangeEvent event) {

        if (this.contactId == null) {
            return;
        }

        // The event carries an id without the "_vid" part, so the header's id is stripped the same
        // way before the two are compared.
        String eventNormalizedUserId = this.contactId.replace("_vid","");

        // Verify that the event is intended for the current contact
        if (!eventNormalizedUserId.equals(event.getContactId())) {
            return;
        }

        // Only incoming transmissions update the speaker subheader; outgoing ones are ignored.
        if( !event.isIncoming() ) {
            return;
        }

        String activeContactId = event.getActiveContactId();

        refreshActiveSpeakerDetails( activeContactId, event.getActiveContactDisplayName(), event.getTransmissionType(), false );
    }

    /**
     * Re-renders details from the cached contact without fetching it again; a non-empty department
     * is shown, but unlike initHeader an empty one does not hide the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsDetailsUpdateEvent event) {
        if (this.contactId == null) {
            return;
        }

        String eventNormalizedUserId = this.contactId.replace("_vid","");

        // Verify that the event is intended for the current contact
        if (!event.getUpdateContactIds().contains(eventNormalizedUserId)) {
            return;
        }

        if ( contact == null ) return;

        if ( !TextUtils.isEmpty(this.contact.getDepartment()) ) {
            this.textViewDepartment.setVisibility(View.VISIBLE);
            this.textViewDepartment.setText(this.contact.getDepartment());
        }

        setImageColor(this.imageViewContactRoleColor, this.contact.getColor());
        this.setMuteImage();
        this.textViewHeader.setText(this.contact.getDisplayName());
        // Keeps the more-info item in step with the updated details by the same rule showPopup
        // uses, so an already-open menu also reflects the change.
        if(this.popupMenu != null){
            MenuItem moreInfoItem = this.popupMenu.getMenu().findItem(R.id.moreInfo);
            if (moreInfoItem != null) {
                if(TextUtils.isEmpty(contact.getRole()) &&
                        TextUtils.isEmpty(contact.getDepartment()) &&
                        TextUtils.isEmpty(contact.getInfo())){
                    moreInfoItem.setVisible(false);
                }else{
                    moreInfoItem.setVisible(true);
                }
            }

        }

    }

    /**
     * With no thread mode given, this runs on the posting thread. Users are searched before
     * groups, and the first contact whose id matches the unmodified contactId replaces the cached
     * contact and is rendered again.
     */
    @Subscribe
    public void onEvent(UIContactsChangedEvent event) {
        for (Contact updatedContact : event.getUserList()) {
            if (TextUtils.equals(updatedContact.getId(), this.contactId)) {
                this.contact = updatedContact;
                this.initHeader();
                return;
            }
        }

        for (Contact updatedContact : event.getGroupList()) {
            if (TextUtils.equals(updatedContact.getId(), this.contactId)) {
                this.contact = updatedContact;
                this.initHeader();
                break;
            }
        }
        
    }

    @Override
    public void confirmSetMute(String contactId, boolean isMute) {
        // The dialog helper can report a change for a different contact id; such callbacks are
        // ignored.
        if (!TextUtils.equals(contactId, this.contactId))
            return;

        this.setMute(isMute);

        // After the mute change is applied, a default-reply or focus-mode setting that pointed at
        // this contact is cleared by setting it to "", which makes it point at no contact.
        boolean deviceIsReplyingToCurrentContact = this.contact.getId().equals(this.settingsManager.getDefaultReplyContactId());
        boolean deviceIsFocusedOnCurrentContact = this.contact.getId().equals(this.settingsManager.getFocusModeContactId());

        if (deviceIsReplyingToCurrentContact) {
            this.settingsManager.setDefaultReplyContactId("");
        }

        if (deviceIsFocusedOnCurrentContact) {
            this.settingsManager.setFocusModeContactId("");
        }
    }

    /**
     * Implemented by the host to open a group's member list; it is called with this header's
     * contactId when the show-members menu item is chosen.
     */
    public interface OnShowGroupMembersListener {
        void showGroupMembersClick(String contactId);
    }
}
