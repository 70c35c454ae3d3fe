/*
 * Binds one contact model into a list row for a sorted-list adapter. performBind first calls
 * reset, so a recycled row carries nothing over from its previous contact. It then fills the name
 * and search-result spans, the mute marks, presence and emergency styling, the avatar (acronym or
 * type icon), the role colour, the pin mark, the incoming/outgoing transmission rows, and the
 * quick-action and remove controls. Every child view may be absent from a given layout, so each
 * step null-checks its views. The fields are protected so subclasses can change the row after the
 * base bind.
 */
package com.vellerex.italk.gui.views.holders;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.PDFDialogFragment;
import com.vellerex.italk.gui.models.UIContactType;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.helpers.ActivityMediaHelper;
import com.vellerex.italk.gui.views.helpers.ContactAcronymsHelper;
import com.vellerex.italk.gui.views.widgets.CircleImageView;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.sip.MediaType;

public class ContactViewHolder extends SortedListAdapter.ViewHolder<UiContactModel> {

    /**
     * Context of the row's view; setActiveTransmission gets its strings and colours from it.
     */
    protected Context context;
    protected TextView nameTextView;
    protected TextView headerTextView;
    protected TextView textViewAcronyms;
    protected TextView textViewInfo;
    protected UserPresenceButton userPresenceButton;
    protected CircleImageView imageViewContactBackground;
    protected ImageView imageViewContact;
    protected View headerContainer;
    protected View imageViewEmergency;
    protected View listEndSeparator;
    protected View imageViewMuteContact;
    protected View viewMuteContact;
    protected ImageView imageViewDirection;      // incoming/outgoing transmission indication
    protected ImageView imageViewActionType;     // video/phone transmission indication
    // 2nd active speaker arrows
    protected ImageView imageViewDirectionOutgoing;      // incoming/outgoing transmission indication
    protected ImageView imageViewActionTypeOutgoing;     // video/phone transmission indication
    protected ImageView ImageViewPinnedContact;

    /**
     * Text of the second transmission row. It is shown only when the contact has active
     * transmissions in both directions.
     */
    protected TextView textViewInfoOutgoing;
    protected ImageView imageViewContactRoleColor;
    /**
     * Tinted with the speaker's role colour only for incoming transmissions to a group. Each bind
     * of an active transmission hides it first.
     */
    protected ImageView imageViewActiveSpeakerRoleColor;
    protected TextView textViewSearchResult;
    protected View userDetailsPart;
    protected View relativeLayoutChatCounter;
    protected CheckBox checkBox;
    protected ImageView imageViewRemove;

    /**
     * Looks up each child view once. An ID that the inflated layout lacks leaves its field null,
     * which is why every later use checks for null.
     */
    public ContactViewHolder(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        nameTextView = itemView.findViewById(R.id.TextViewName);
        headerTextView = itemView.findViewById(R.id.TextViewHeader);
        textViewAcronyms = itemView.findViewById(R.id.textViewAcronyms);
        textViewInfo = itemView.findViewById(R.id.TextViewInfo);
        userPresenceButton = itemView.findViewById(R.id.userPresenceButton);
        imageViewContactBackground = itemView.findViewById(R.id.imageViewContactBackground);
        imageViewContact = itemView.findViewById(R.id.imageViewContact);
        headerContainer = itemView.findViewById(R.id.relativeLayoutHeaderPart);
        imageViewEmergency = itemView.findViewById(R.id.imageViewEmergency);
        listEndSeparator = itemView.findViewById(R.id.ListEndSeparator);
        imageViewMuteContact = itemView.findViewById(R.id.ImageViewMuteContact);
        viewMuteContact = itemView.findViewById(R.id.viewMuteContact);
        imageViewDirection = itemView.findViewById(R.id.imageViewDirection);
        imageViewActionType = itemView.findViewById(R.id.imageViewActionType);
        imageViewDirectionOutgoing = itemView.findViewById(R.id.imageViewDirectionOutgoing);
        imageViewActionTypeOutgoing = itemView.findViewById(R.id.imageViewActionTypeOutgoing);
        ImageViewPinnedContact = (ImageView) itemView.findViewById(R.id.ImageViewPinnedContact);
        textViewInfoOutgoing = itemView.findViewById(R.id.TextViewInfoOutgoing);
        imageViewContactRoleColor = itemView.findViewById(R.id.imageViewContactRoleColor);
        imageViewActiveSpeakerRoleColor = itemView.findViewById(R.id.imageViewActiveSpeakerRoleColor);
        textViewSearchResult = itemView.findViewById(R.id.textViewSearchResult);
        userDetailsPart = itemView.findViewById(R.id.userDetailsPart);
        relativeLayoutChatCounter = itemView.findViewById(R.id.relativeLayoutChatCounter);
        checkBox = itemView.findViewById(R.id.checkBox);
        imageViewRemove = itemView.findViewById(R.id.imageViewRemove);
    }

    public UserPresenceButton getUserPresenceButton() {
        return userPresenceButton;
    }

    public void setUserPresenceButton(UserPresenceButton userPresenceButton) {
        this.userPresenceButton = userPresenceButton;
    }

    public ImageView getImageViewContact() {
        return imageViewContact;
    }

    public void setImageViewContact(CircleImageView imageViewContact) {
        this.imageViewContact = imageViewContact;
    }

    public ImageView getImageViewDirection() {
        return imageViewDirection;
    }

    public ImageView getImageViewActionType() {
        return imageViewActionType;
    }

    @Override
    protected void performBind(final UiContactModel contact) {
        // Must run first: the setters below only override what reset cleared, so moving this later
        // would undo their work.
        reset();
        // Lets code that holds only the row view read the bound model back through getTag.
        itemView.setTag(contact);
        setBoldTextFields(contact);
        // Runs after reset, so the header stays hidden while the end separator that reset hid is
        // shown again.
        setGroupHeader();
        setMuteContact(contact);
        setContactPresence(contact);
        setContactImage(contact);
        setContactRoleColor(contact);
        setPinnedContact(contact);
        setActiveSpeakerTransmissions(contact);
        setSearchResultTextVisibility(contact);
        setIsQuickActionMode(contact);
        setRemoveMode(contact);
    }

    /**
     * Tags the checkbox with its model so a check-change handler can tell which contact was
     * toggled. setChecked restores the model's state on a recycled row.
     */
    private void setIsQuickActionMode(UiContactModel contact) {
        if (checkBox != null) {
            checkBox.setTag(contact);
            checkBox.setVisibility(contact.isQuickActionMode() ? View.VISIBLE : View.GONE);
            checkBox.setChecked(contact.isChecked());
        }
    }

    private void setRemoveMode(UiContactModel contact) {
        if (imageViewRemove != null) {
            imageViewRemove.setVisibility(contact.isRemoveMode() ? View.VISIBLE : View.GONE);
        }
    }

    private void setPinnedContact(UiContactModel model) {
        if (ImageViewPinnedContact != null)
            ImageViewPinnedContact.setVisibility(model.isPinned() ? View.VISIBLE : View.GONE);
    }

    private void setSearchResultTextVisibility(final UiContactModel contact) {
        if (textViewSearchResult != null) {
            // The result line shows if any one of the four match flags is set, for example a
            // search that only hit the short code.
            if (contact.getMatchDepartment() || contact.getMatchRole() || contact.getMatchInfo() || contact.getMatchShortCode()) {
                textViewSearchResult.setVisibility(View.VISIBLE);
            } else {
                textViewSearchResult.setVisibility(View.GONE);
            }
        }
    }

    private void setGroupHeader() {
        if (headerContainer != null)
            headerContainer.setVisibility(View.GONE);
        if (listEndSeparator != null)
            listEndSeparator.setVisibility(View.VISIBLE);
    }

    private void setMuteContact(UiContactModel contact) {
        // viewMuteContact is updated only when the mute icon exists in the layout.
        if (imageViewMuteContact != null && contact != null) {
            imageViewMuteContact.setVisibility(contact.isMute() ? View.VISIBLE : View.GONE);
            if (viewMuteContact != null) {
                // Shown only for a muted contact outside quick-action mode. A muted contact in
                // quick-action mode keeps the icon but hides this view.
                viewMuteContact.setVisibility(!contact.isMute() || contact.isQuickActionMode() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Clears the texts and hides presence, emergency, header, separator and mute views. The name
     * colour is not touched here because every branch of setContactPresence sets it.
     */
    private void reset() {
        if (nameTextView != null)
            nameTextView.setText("");
        if (textViewSearchResult != null)
            textViewSearchResult.setText("");
        if (headerTextView != null)
            headerTextView.setText("");
        if (textViewAcronyms != null)
            textViewAcronyms.setText("");
        if (textViewInfo != null)
            textViewInfo.setText("");
        if (userPresenceButton != null)
            userPresenceButton.setVisibility(View.GONE);
        if (imageViewContactBackground != null) {
            // Clears any emergency border left by the previous contact bound to this row.
            imageViewContactBackground.setBorderColor(ContextCompat.getColor(imageViewContact.getContext(), R.color.transparent));
        }
        if (imageViewEmergency != null)
            imageViewEmergency.setVisibility(View.GONE);
        if (headerContainer != null) {
            headerContainer.setVisibility(View.GONE);
        }
        if (listEndSeparator != null) {
            listEndSeparator.setVisibility(View.GONE);
        }

        if (imageViewMuteContact != null) {
            imageViewMuteContact.setVisibility(View.GONE);
        }
    }

    /**
     * A null contact or a non-user type gets normal styling and no presence button. A user in
     * emergency gets the emergency icon, colour and border. Any other user shows the presence
     * button only while connected.
     */
    private void setContactPresence(UiContactModel contact) {
        if (contact == null)
            hideEmergencyPart();
        else {
            if (contact.getUIContactType() != UIContactType.USER) {
                hideEmergencyPart();
                if (userPresenceButton != null)
                    userPresenceButton.setVisibility(View.GONE);
            } else if (contact.getPresence().isEmergency()) {
                if (imageViewEmergency != null)
                    imageViewEmergency.setVisibility(View.VISIBLE);
                if (userPresenceButton != null) {
                    userPresenceButton.setVisibility(View.VISIBLE);
                    userPresenceButton.setPresence(contact.getPresence());
                    // Asks the button to refresh its drawable state after the presence change.
                    userPresenceButton.refreshDrawableState();
                }
                if (nameTextView != null) {
                    int textColor = ContextCompat.getColor(nameTextView.getContext(), R.color.app_emergency);
                    nameTextView.setTextColor(textColor);
                }
                if (imageViewContactBackground != null) {
                    imageViewContactBackground.setBorderColor(ContextCompat.getColor(imageViewContact.getContext(), R.color.app_emergency));
                }
            } else {
                // Resets the border, emergency icon and name colour, because an emergency styling
                // from an earlier bind could still be on this row.
                hideEmergencyPart();
                if (userPresenceButton != null) {
                    if (!contact.getPresence().isConnected())
                        userPresenceButton.setVisibility(View.GONE);
                    else {
                        userPresenceButton.setVisibility(View.VISIBLE);
                        userPresenceButton.setPresence(contact.getPresence());
                        userPresenceButton.refreshDrawableState();
                    }
                }
            }
        }
    }

    /**
     * Restores non-emergency styling: a transparent border, a hidden emergency icon and the normal
     * dark name colour.
     */
    private void hideEmergencyPart() {
        if (imageViewContactBackground != null) {
            imageViewContactBackground.setBorderColor(ContextCompat.getColor(imageViewContact.getContext(), R.color.transparent));
        }
        if (imageViewEmergency != null)
            imageViewEmergency.setVisibility(View.GONE);
        if (nameTextView != null) {
            int textColor = ContextCompat.getColor(nameTextView.getContext(), R.color.wb_bg_dark);
            nameTextView.setTextColor(textColor);
        }
    }

    /**
     * A null contact passes a null colour, which hides the role colour view.
     */
    private void setContactRoleColor(UiContactModel contact) {
        if (imageViewContactRoleColor == null)
            return;
        setImageRoleColor(imageViewContactRoleColor, contact == null ? null : contact.getColor());
    }

    private void setContactImage(UiContactModel contact) {
        if (imageViewContact == null)
            return;
        if (contact == null)
            imageViewContact.setImageResource(R.drawable.user_icon);
        else {
            // A user or an untyped contact shows initials when the layout has an acronym view. A
            // USER with no acronym view falls through to the user icon below.
            if ((textViewAcronyms != null) && ((contact.getUIContactType() == UIContactType.USER) || (contact.getUIContactType() == null))) {
                String acronym = ContactAcronymsHelper.getContactAcronyms(contact.getDisplayName());
                textViewAcronyms.setText(acronym);
                textViewAcronyms.setVisibility(View.VISIBLE);
                textViewAcronyms.setVisibility(View.VISIBLE);
                // Resource 0 clears the drawable, so only the initials show over the background.
                imageViewContact.setImageResource(0);
            } else {
                if(textViewAcronyms !=null ) {
                    textViewAcronyms.setVisibility(View.GONE);
                }
                imageViewContact.setVisibility(View.VISIBLE);
                // Only GROUP, USER and CAMERA set an image resource here. Any other type sets
                // none.
                if (contact.getUIContactType() == UIContactType.GROUP)
                    imageViewContact.setImageResource(R.drawable.group_contact_icon);
                else if (contact.getUIContactType() == UIContactType.USER)
                    imageViewContact.setImageResource(R.drawable.user_icon);
                else if(contact.getUIContactType() == UIContactType.CAMERA)
                    imageViewContact.setImageResource(R.drawable.cameras_voip);
            }
        }
    }

    /**
     * With no transmission in either direction, both transmission rows are hidden. Otherwise the
     * main row is shown and the speaker colour is hidden until setActiveTransmission tints it for
     * a group.
     */
    private void setActiveSpeakerTransmissions(UiContactModel contact) {
        if (contact == null)
            return;
        if (!isActiveTransmission(contact)) {
            setNoActiveTransmissionMode(contact);
            return;
        }
        setTransmissionVisibility(true);
        if (imageViewActiveSpeakerRoleColor != null)
            imageViewActiveSpeakerRoleColor.setVisibility(View.GONE);
        // Both directions active: the main row shows the incoming side with the speaker's name,
        // and the second row shows the outgoing side labelled as the local user.
        if (isTalkingTogether(contact)) {
            setOutgoingTransmissionVisibility(true);
            setActiveTransmission(true, contact.getIncomingTransmissionType(), contact.getActiveContactName(), contact.getActiveContactRoleColor(), contact.getUIContactType(), context, textViewInfo, imageViewDirection, imageViewActionType);
            setActiveTransmission(false, contact.getOutgoingTransmissionType(), null, null, contact.getUIContactType(), context, textViewInfoOutgoing, imageViewDirectionOutgoing, imageViewActionTypeOutgoing);
        } else {
            setOutgoingTransmissionVisibility(false);
            // One direction only: incoming wins. For example, an incoming None and an outgoing
            // audio transmission fills the main row as outgoing.
            if ((contact.getIncomingTransmissionType() != null) && (contact.getIncomingTransmissionType() != TransmissionType.None))
                setActiveTransmission(true, contact.getIncomingTransmissionType(), contact.getActiveContactName(), contact.getActiveContactRoleColor(), contact.getUIContactType(), context, textViewInfo, imageViewDirection, imageViewActionType);
            else
                setActiveTransmission(false, contact.getOutgoingTransmissionType(), contact.getActiveContactName(), contact.getActiveContactRoleColor(), contact.getUIContactType(), context, textViewInfo, imageViewDirection, imageViewActionType);
        }
    }

    /**
     * A null spannable leaves the empty text that reset put there.
     */
    private void setBoldTextFields(UiContactModel contact) {
        if (contact.getSpannable() != null && nameTextView != null)
            nameTextView.setText(contact.getSpannable(), TextView.BufferType.SPANNABLE);
        if (contact.getSpannableSearchResult() != null && textViewSearchResult != null)
            textViewSearchResult.setText(contact.getSpannableSearchResult(), TextView.BufferType.SPANNABLE);
    }

    /**
     * True if either direction is non-null and not None. For example, outgoing None with incoming
     * video gives true.
     */
    private boolean isActiveTransmission(UiContactModel contact) {
        if (contact == null)
            return false;
        if ((contact.getOutgoingTransmissionType() != null) && (contact.getOutgoingTransmissionType() != TransmissionType.None))
            return true;
        return ((contact.getIncomingTransmissionType() != null) && (contact.getIncomingTransmissionType() != TransmissionType.None));
    }

    /**
     * Unlike isActiveTransmission, this needs both directions to be active.
     */
    private boolean isTalkingTogether(UiContactModel contact) {
        if (contact == null)
            return false;
        return ((contact.getOutgoingTransmissionType() != null) && (contact.getOutgoingTransmissionType() != TransmissionType.None) &&
                (contact.getIncomingTransmissionType() != null) && (contact.getIncomingTransmissionType() != TransmissionType.None));
    }

    /**
     * Fills one transmission row. The direction arrow follows isIncomingTransmission, and the
     * action icon is video or push-to-talk. The text and its colour depend on whether the
     * transmission is busy or interrupted.
     */
    protected void setActiveTransmission(boolean isIncomingTransmission, TransmissionType transmission, String activeContactName,
                                         String activeContactRoleColor, UIContactType contactType, Context context,
                                         TextView second_textViewInfo, ImageView second_imageViewDirection, ImageView second_imageViewActionType) {
        MediaType transmissionType = ActivityMediaHelper.getMediaType(transmission);
        // A type that maps to neither video nor audio media returns before any view is touched.
        if ((transmissionType != MediaType.Video) && (transmissionType != MediaType.Audio))
            return;
        if (context == null)
            return;
        boolean isBusyTransmission = TransmissionType.isBusy(transmission);
        boolean isInterruptedTransmission = TransmissionType.isInterrupted(transmission);
        if (second_imageViewDirection != null)
            second_imageViewDirection.setImageResource(isIncomingTransmission ? R.drawable.incoming_call : R.drawable.outgoing_call);
        if (second_imageViewActionType != null)
            second_imageViewActionType.setImageResource(transmissionType == MediaType.Video ? R.drawable.video_indication : R.drawable.ptt_indication_);
        if (second_textViewInfo == null)
            return;
        String mediaText = ActivityMediaHelper.getActiveMediaText(transmissionType, isBusyTransmission, isInterruptedTransmission, context);
        // The label prefix depends on direction and type. Incoming to a group keeps the speaker's
        // name and tints the speaker colour. Incoming to anything else drops the name. Outgoing
        // uses the "you" string.
        if (isIncomingTransmission) {
            if (contactType == UIContactType.GROUP) {
                if (imageViewActiveSpeakerRoleColor != null)
                    setImageRoleColor(imageViewActiveSpeakerRoleColor, activeContactRoleColor);
            } else
                activeContactName = null;
        } else
            activeContactName = context.getString(R.string.you);
        // With a name, the text reads like "Alice: <media text>". With an empty or null name, only
        // the media text shows.
        second_textViewInfo.setText(!TextUtils.isEmpty(activeContactName) ? String.format("%s: %s", activeContactName, mediaText) : mediaText);
        second_textViewInfo.setTextColor(ActivityMediaHelper.getActiveMediaColor(isBusyTransmission, isInterruptedTransmission, context));
    }

    /**
     * Hides or shows the main transmission row. The speaker role colour view is never shown
     * here; setImageRoleColor is what makes it visible.
     */
    protected void setTransmissionVisibility(boolean isVisible) {
        if (textViewInfo != null)
            textViewInfo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (imageViewDirection != null)
            imageViewDirection.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (imageViewActionType != null)
            imageViewActionType.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (imageViewActiveSpeakerRoleColor != null)
            if (!isVisible)
                imageViewActiveSpeakerRoleColor.setVisibility(View.GONE);
    }

    protected void setOutgoingTransmissionVisibility(boolean isVisible) {
        if (textViewInfoOutgoing != null)
            textViewInfoOutgoing.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (imageViewDirectionOutgoing != null)
            imageViewDirectionOutgoing.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (imageViewActionTypeOutgoing != null)
            imageViewActionTypeOutgoing.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void setNoActiveTransmissionMode(UiContactModel contact) {
        setTransmissionVisibility(false);
        setOutgoingTransmissionVisibility(false);
    }

    /**
     * The view is shown only when the colour parses. Null, an empty string or an unparsable value
     * such as "blue-ish" logs the error where relevant and hides the view.
     */
    protected void setImageRoleColor(ImageView imageView, String roleColor) {
        if (imageView == null)
            return;
        boolean isContactRoleSet = false;
        if (!TextUtils.isEmpty(roleColor)) {
            try {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known colour name such as
                // "red", and throws IllegalArgumentException otherwise.
                imageView.setColorFilter(Color.parseColor(roleColor));
                isContactRoleSet = true;
            } catch (IllegalArgumentException e) {
                Log.e(PDFDialogFragment.LOG_TAG, e.toString());
            }
        }
        imageView.setVisibility(isContactRoleSet ? View.VISIBLE : View.GONE);
    }


}
