/*
 * Renders a drawer notification for a contact that is sending audio or video, and passes taps on
 * the item to a listener given at construction. bind hands the model's fields to setLayout, which
 * fills the header, subheader and icon views inherited from BaseInAppNotificationViewHolder, then
 * makes the whole item clickable. For a group the header shows the group name and the subheader
 * names the speaker; for a single contact the header is hidden. Text and icon colour follow the
 * transmission state: busy, interrupted or normal.
 */
package com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.ActiveSpeakerInAppNotificationModel;
import com.vellerex.italk.gui.views.helpers.ActivityMediaHelper;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.sip.MediaType;

/**
 * ViewHolder for bind active speaker notification
 */
public class ActiveSpeakerInAppNotificationViewHolder extends BaseInAppNotificationViewHolder<ActiveSpeakerInAppNotificationModel> {

    /**
     * Receives the same model that was bound when the item is tapped; set once in the constructor.
     */
    private OnActiveSpeakerNotificationClickListener notificationClickListener;

    public ActiveSpeakerInAppNotificationViewHolder(NotificationInDrawerCloseClickListener closeClickListener, View itemView,
                                                    OnActiveSpeakerNotificationClickListener notificationClickListener) {
        super(closeClickListener, itemView);
        this.notificationClickListener = notificationClickListener;

    }

    /**
     * This method  get notification model and set the data to the view
     *
     * @param notificationModel model with data
     */
    @Override
    public void bind(ActiveSpeakerInAppNotificationModel notificationModel) {
        // The layout is filled before the click handler is attached, and the handler is attached
        // even when setLayout returns early.
        setLayout(notificationModel.activeContact,
                notificationModel.activeSpeakerId,
                notificationModel.activeSpeakerDisplayName,
                notificationModel.activeSpeakerRoleColor,
                notificationModel.transmissionType);
        itemView.setOnClickListener(v -> {
            notificationClickListener.onActiveSpeakerNotificationClick(notificationModel);
        });
    }

    /**
     * This method display a proper notification based on transmission type
     */
    public void setLayout(Contact activeContact, String activeSpeakerId, String activeSpeakerDisplayName
            , String activeSpeakerRoleColor, TransmissionType transmissionType
    ) {


        // With no contact nothing is written, so the views keep whatever they showed before.
        if (activeContact == null) {
            return;
        }

        // All three colours are resolved up front; the state check at the end picks one of them.
        int colorNormal = itemView.getResources().getColor(R.color.wb_bg_dark);
        int colorPriority = itemView.getResources().getColor(R.color.interrupted_orange);
        int colorBusy = itemView.getResources().getColor(R.color.presence_busy);

        MediaType mediaType = ActivityMediaHelper.getMediaType(transmissionType);
        // None and Chat have no sending text or icon here, so the layout is left untouched for
        // them.
        if (mediaType == MediaType.None || mediaType == MediaType.Chat) return;

        // Only Video gets the video text; every other media type that gets this far gets the audio
        // text.
        String isSending = ActivityMediaHelper.getMediaType(transmissionType) == MediaType.Video
                ? itemView.getContext().getString(R.string.is_sending_video)
                : itemView.getContext().getString(R.string.is_sending_audio);


        String name;

        // A group shows its own name in bold in the header, and the subheader names the speaker
        // inside it, with the speaker's role colour.
        if (activeContact instanceof Group) {
            Spannable wordtoSpan = new SpannableString(activeContact.getDisplayName());
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, activeContact.getDisplayName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textViewHeader.setVisibility(View.VISIBLE);
            textViewHeader.setText(wordtoSpan);
            name = activeSpeakerDisplayName;
            setContactRoleColorLayout(activeSpeakerRoleColor);
        } else {
            // A single contact is both the notification's subject and the speaker, so the header
            // is hidden and its own name and colour are used.
            textViewHeader.setVisibility(View.GONE);
            name = activeContact.getDisplayName();
            setContactRoleColorLayout(activeContact.getColor());
        }


        // Only the name is bold: for a five-character name the span covers indices 0 to 5 and
        // stops before the separating space.
        String nameSending = String.format("%s %s", name, isSending);
        Spannable wordToSpan = new SpannableString(nameSending);
        wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textViewSubHeader.setText(wordToSpan);
        imageViewActionType.setImageResource(ActivityMediaHelper.getMediaType(transmissionType) == MediaType.Video
                ? R.drawable.notification_ptv
                : R.drawable.notification_ptt);

        // Busy is checked first, so a transmission that is both busy and interrupted is drawn in
        // the busy colour. The header gets the colour even when it is hidden.
        if (TransmissionType.isBusy(transmissionType)) {
            textViewHeader.setTextColor(colorBusy);
            textViewSubHeader.setTextColor(colorBusy);
            imageViewActionType.setColorFilter(colorBusy);
        } else if (TransmissionType.isInterrupted(transmissionType)) {
            textViewHeader.setTextColor(colorPriority);
            textViewSubHeader.setTextColor(colorPriority);
            imageViewActionType.setColorFilter(colorPriority);
        } else {
            textViewHeader.setTextColor(colorNormal);
            textViewSubHeader.setTextColor(colorNormal);
            imageViewActionType.setColorFilter(colorNormal);
        }

    }

    /**
     * Implemented by whoever creates the holder to react to a tap on an active speaker
     * notification.
     */
    public interface OnActiveSpeakerNotificationClickListener {
        void onActiveSpeakerNotificationClick(ActiveSpeakerInAppNotificationModel notificationModel);

    }
}
