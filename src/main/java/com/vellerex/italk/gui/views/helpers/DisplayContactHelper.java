package com.vellerex.italk.gui.views.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.sip.MediaType;

/**
 * Shows a contact's picture and the media icon of its transmission, the way the contact rows do.
 */
public class DisplayContactHelper {

    /**
     * A user gets the initials of its display name when there is an acronyms view, and the image
     * is cleared so no old icon shows under them. Otherwise the acronyms are hidden and the image
     * shows the icon of the contact's kind. A null contact shows the user icon.
     */
    public void setContactImage(Contact contact, ImageView imageView, TextView textViewAcronyms) {
        if (imageView == null) {
            return;
        }

        if (contact == null) {
            if (textViewAcronyms != null) {
                textViewAcronyms.setVisibility(View.GONE);
            }
            imageView.setImageResource(R.drawable.user_icon);
            return;
        }

        if (contact instanceof User && textViewAcronyms != null) {
            textViewAcronyms.setText(ContactAcronymsHelper.getContactAcronyms(contact.getDisplayName()));
            textViewAcronyms.setVisibility(View.VISIBLE);
            imageView.setImageResource(0);
            return;
        }

        if (textViewAcronyms != null) {
            textViewAcronyms.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        if (contact instanceof Group) {
            imageView.setImageResource(R.drawable.group_contact_icon);
        } else if (contact instanceof Camera) {
            imageView.setImageResource(R.drawable.cameras_voip);
        } else {
            imageView.setImageResource(R.drawable.user_icon);
        }
    }

    /**
     * Video shows the video icon and audio the PTT icon. Any other media type hides the view.
     */
    public void setMediaTypeIcon(ImageView imageView, MediaType mediaType) {
        if (imageView == null) {
            return;
        }

        if (mediaType == MediaType.Video) {
            imageView.setImageResource(R.drawable.video_indication);
            imageView.setVisibility(View.VISIBLE);
        } else if (mediaType == MediaType.Audio) {
            imageView.setImageResource(R.drawable.ptt_indication_);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
