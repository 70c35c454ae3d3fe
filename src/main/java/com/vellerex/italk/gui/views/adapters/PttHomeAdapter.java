/*
 * Renders the home grid as tiles: a contact tile for each contact item and an add-contact tile for
 * every other item type. The view type flows from `getItemViewType`, which reads the item's type,
 * to `onCreateViewHolder`, which turns it back into a `PttHomeType` to pick the layout.
 * `onBindViewHolder` then pairs each item with its holder. Contact tiles get their text, icon,
 * colors, state overlays and click handlers from `setHomeContact`. Every click is forwarded to one
 * optional `PttHomeClickListener`.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.HomeAddContact;
import com.vellerex.italk.gui.models.HomeContact;
import com.vellerex.italk.gui.models.HomeItem;
import com.vellerex.italk.gui.models.PttHomeType;
import com.vellerex.italk.gui.models.UIContactType;
import com.vellerex.italk.gui.views.helpers.ContactAcronymsHelper;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.holders.HomePageAddContactViewHolder;
import com.vellerex.italk.gui.views.holders.HomePageContactViewHolder;
import com.vellerex.italk.gui.views.holders.HomePageItemViewHolder;
import com.vellerex.italk.gui.views.listeners.PttHomeClickListener;

import java.util.ArrayList;

public class PttHomeAdapter extends RecyclerView.Adapter<HomePageItemViewHolder> {

    /**
     * May be null; each click handler checks it when the click happens, so a null listener only
     * makes taps do nothing.
     */
    private PttHomeClickListener pttHomeClickListener;
    /**
     * Holds the caller's list by reference, so changes the caller makes to it only show after the
     * adapter is notified.
     */
    private ArrayList<HomeItem> data;

    public PttHomeAdapter(ArrayList<HomeItem> items, PttHomeClickListener listener) {

        data = items;
        pttHomeClickListener = listener;
    }

    @Override
    public HomePageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // The value is the integer that `getItemViewType` returned. Only the contact type gets the
        // contact layout; every other value takes the default branch.
        PttHomeType type = PttHomeType.fromValue(viewType);

        switch (type) {
            case contact:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_ptt_home_contact, parent, false);
                return new HomePageContactViewHolder(view);

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_ptt_home_add_contact, parent, false);
                return new HomePageAddContactViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(HomePageItemViewHolder viewHolder, int position) {

        if (viewHolder == null || position < 0) {
            return;
        }

        // Items are read by index from the shared list, so the index is checked before `get`.
        if (data == null || data.size() < position || !(data.get(position) instanceof HomeItem)) {
            return;
        }

        HomeItem item = data.get(position);
        // Binding needs both the item class and the holder class to match. A mismatched pair
        // leaves the recycled holder showing whatever it was last bound to.
        if (item instanceof HomeContact && viewHolder instanceof HomePageContactViewHolder) {
            setHomeContact((HomeContact) item, ((HomePageContactViewHolder) viewHolder));
        } else if (item instanceof HomeAddContact && viewHolder instanceof HomePageAddContactViewHolder) {

            ((HomePageAddContactViewHolder) viewHolder).itemView.setOnClickListener(v -> {

                if (pttHomeClickListener != null) {
                    pttHomeClickListener.onAddHomeContactClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // An index past the end reports type 0 rather than throwing.
        if (data == null || position >= data.size()) {
            return 0;
        }

        // Returns the item's own type code, which `onCreateViewHolder` maps back through
        // `PttHomeType.fromValue`.
        return data.get(position).getType().get();
    }

    private void setHomeContact(HomeContact item, HomePageContactViewHolder viewHolder) {

        if (item == null || viewHolder == null) {
            return;
        }

        // `getPresence()` is dereferenced without a check, so every contact item needs a non-null
        // presence.
        boolean isOnline = item.getPresence().isConnected();
        boolean isEmergency = item.getPresence().isEmergency();

        // The text badge comes from one of two sources. A group with a usable short code shows
        // that code, and a user shows acronyms derived from the display name. Any other case
        // leaves it null, and the tile then falls back to an icon.
        String acronym = null;
        if (item.getUiContactType() == UIContactType.GROUP && isValidShortCode(item.getShortCode())) {
            acronym = item.getShortCode();
        } else if (item.getUiContactType() == UIContactType.USER) {
            acronym = ContactAcronymsHelper.getContactAcronyms(item.getDisplayName());
        }

        // Empty or null acronym text decides the rest of the tile: the acronym view is hidden and
        // the contact image is shown instead.
        boolean isAcronymsExist = !TextUtils.isEmpty(acronym);

        if (viewHolder.getNameTextView() != null) {

            // Emergency contacts get the emergency color for their name; all others get the dark
            // text color.
            int textColor = ContextCompat.getColor(viewHolder.getNameTextView().getContext(), isEmergency ? R.color.app_emergency : R.color.wb_bg_dark);
            viewHolder.getNameTextView().setTextColor(textColor);
            viewHolder.getNameTextView().setText(item.getDisplayName());
        }

        if (viewHolder.getRelativeLayoutPinnedContact() != null) {
            viewHolder.getRelativeLayoutPinnedContact().setVisibility(item.isPinned() ? View.VISIBLE : View.GONE);
        }

        if (viewHolder.getFrameLayoutMutePart() != null) {
            viewHolder.getFrameLayoutMutePart().setVisibility(item.isMute() ? View.VISIBLE : View.GONE);
        }

        if (viewHolder.getRippleAnimation() != null) {

            // The ripple runs only while the contact is talking and is neither muted nor
            // temporarily muted. It is stopped in the else branch, so a recycled holder does not
            // keep animating.
            if (item.isTalking() && !item.isMute() && !item.isTempMuted()) {
                viewHolder.getRippleAnimation().setVisibility(View.VISIBLE);
                viewHolder.getRippleAnimation().startRippleAnimation();
            } else {
                // `INVISIBLE` rather than `GONE` keeps the ripple's space in the layout, so the
                // tile does not shift when talking starts or stops.
                viewHolder.getRippleAnimation().setVisibility(View.INVISIBLE);
                viewHolder.getRippleAnimation().stopRippleAnimation();
            }
        }

        if (viewHolder.getTextViewAcronyms() != null) {
            viewHolder.getTextViewAcronyms().setVisibility(isAcronymsExist ? View.VISIBLE : View.GONE);
            // Setting the text even when the acronym is null clears any text left from a
            // previously bound contact.
            viewHolder.getTextViewAcronyms().setText(acronym);
        }

        if (viewHolder.getImageViewContact() != null) {

            if (!isAcronymsExist) {
                // With no acronym, groups show the group icon and everything else shows the user
                // icon.
                int resId = item.getUiContactType() == UIContactType.GROUP ? R.drawable.group_contact_icon : R.drawable.user_icon;
                viewHolder.getImageViewContact().setImageResource(resId);
                viewHolder.getImageViewContact().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getImageViewContact().setVisibility(View.GONE);
            }
        }

        if (viewHolder.getImageViewContactBackground() != null) {

            int background;
            Context context = viewHolder.getImageViewContactBackground().getContext();

            // Checked tiles are tinted with the theme's primary color; unchecked ones use dark
            // gray.
            if (item.isChecked()) {
                background = ThemeColorsHelper.getPrimaryColor(context);
            } else {
                background = ContextCompat.getColor(context, R.color.wb_bg_dark_gray);
            }

            int borderColor;

            if (isEmergency) {
                borderColor = ContextCompat.getColor(context, R.color.app_emergency);
            } else {
                borderColor = ContextCompat.getColor(context, R.color.transparent);
            }

            // `SRC_IN` paints the tint color wherever the drawable is opaque, so only the
            // background's shape takes the color.
            viewHolder.getImageViewContactBackground().setColorFilter(background, PorterDuff.Mode.SRC_IN);
            viewHolder.getImageViewContactBackground().setBorderColor(borderColor);
        }

        if (viewHolder.getImageViewEmergency() != null) {
            viewHolder.getImageViewEmergency().setVisibility(isEmergency ? View.VISIBLE : View.GONE);
        }

        if (viewHolder.getUserPresenceButton() != null) {

            // The presence button is visible only when the contact is connected, but its presence
            // is updated either way.
            viewHolder.getUserPresenceButton().setVisibility(isOnline ? View.VISIBLE : View.GONE);
            viewHolder.getUserPresenceButton().setPresence(item.getPresence());
            viewHolder.getUserPresenceButton().refreshDrawableState();
        }

        if (viewHolder.getFrameLayoutMutePart() != null) {
            viewHolder.getFrameLayoutMutePart().setVisibility(item.isMute() ? View.VISIBLE : View.GONE);
        }

        if (viewHolder.getViewDisableContact() != null) {

            // The dimming overlay uses the same rule that blocks taps below: it shows when the
            // contact is disabled, muted or temporarily muted.
            final int visibility = !item.isEnabled() || item.isMute() || item.isTempMuted() ? View.VISIBLE : View.GONE;
            viewHolder.getViewDisableContact().setVisibility(visibility);
        }

        // Handlers are replaced on every bind, so each one captures the item currently shown in
        // this recycled holder.
        viewHolder.itemView.setOnClickListener(v -> {

            if (pttHomeClickListener != null && item.isEnabled() && !item.isMute() && !item.isTempMuted()) {
                pttHomeClickListener.onHomeContactClick(item);
            }
        });

        // A long press needs only the contact to be enabled, so it still works on muted contacts.
        // Returning true consumes the press even when no listener runs, so no normal click
        // follows.
        viewHolder.itemView.setOnLongClickListener(v -> {

            if (pttHomeClickListener != null && item.isEnabled()) {
                pttHomeClickListener.onHomeContactLongClick(item, v);
            }

            return true;
        });
    }

    /**
     * Rejects empty codes and the literal strings "null" and "None". For example, a group whose
     * short code is "None" gets `false` here and shows the group icon.
     */
    private boolean isValidShortCode(String code) {
        return !TextUtils.isEmpty(code) && !TextUtils.equals(code, "null") && !TextUtils.equals(code, "None");
    }
}
