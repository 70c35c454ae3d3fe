/*
 * Holds the views of one contact row in the home page list. Each view is looked up once when the
 * holder is built, so binding code can reach it through a getter instead of searching the layout
 * again. The class adds no behaviour of its own: filling in the name, initials, presence, mute,
 * emergency, pinned, ripple and disabled state all happens elsewhere, through these references.
 * The fields are package-visible, so classes in this package can also read them directly.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.CircleImageView;
import com.vellerex.italk.gui.views.widgets.RippleAnimation;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;

public class HomePageContactViewHolder extends HomePageItemViewHolder {

    TextView nameTextView;
    UserPresenceButton userPresenceButton;
    ImageView imageViewContact, imageViewEmergency;
    TextView textViewAcronyms;
    FrameLayout frameLayoutMutePart;
    CircleImageView imageViewContactBackground;
    RelativeLayout relativeLayoutPinnedContact;
    RippleAnimation rippleAnimation;
    View viewDisableContact;

    /**
     * Each lookup returns null when the inflated layout lacks that id, and the matching getter
     * then returns null too. A layout used with this holder therefore needs all ten ids, or its
     * callers must check for null.
     */
    public HomePageContactViewHolder(View view) {
        super(view);
        nameTextView = view.findViewById(R.id.TextViewName);
        imageViewContact = view.findViewById(R.id.imageViewContact);
        textViewAcronyms = view.findViewById(R.id.textViewAcronyms);
        frameLayoutMutePart = view.findViewById(R.id.frameLayoutMutePart);
        imageViewContactBackground = view.findViewById(R.id.imageViewContactBackground);
        userPresenceButton = view.findViewById(R.id.userPresenceButton);
        imageViewEmergency = view.findViewById(R.id.imageViewEmergency);
        relativeLayoutPinnedContact = view.findViewById(R.id.relativeLayoutPinnedContact);
        rippleAnimation = view.findViewById(R.id.rippleAnimation);
        viewDisableContact = view.findViewById(R.id.viewDisableContact);
    }

    public CircleImageView getImageViewContactBackground() {
        return imageViewContactBackground;
    }

    public FrameLayout getFrameLayoutMutePart() {
        return frameLayoutMutePart;
    }

    public ImageView getImageViewContact() {
        return imageViewContact;
    }

    public ImageView getImageViewEmergency() {
        return imageViewEmergency;
    }

    public RelativeLayout getRelativeLayoutPinnedContact() {
        return relativeLayoutPinnedContact;
    }

    public RippleAnimation getRippleAnimation() {
        return rippleAnimation;
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public TextView getTextViewAcronyms() {
        return textViewAcronyms;
    }

    public UserPresenceButton getUserPresenceButton() {
        return userPresenceButton;
    }

    public View getViewDisableContact() {
        return viewDisableContact;
    }
}
