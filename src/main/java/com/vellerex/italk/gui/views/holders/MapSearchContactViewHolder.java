/*
 * Contact row for a map search list that adds a location button and an actions button to the
 * ContactViewHolder row and sends taps to a ContactActionsListener. The row and both buttons share
 * one click handler, which chooses the action by view id.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;

public class MapSearchContactViewHolder extends ContactViewHolder implements View.OnClickListener {

    private View imageViewContactLocation, imageViewContactActions;
    private ContactActionsListener contactActionsClickListener;

    public MapSearchContactViewHolder(View view, ContactActionsListener contactActionsClickListener) {
        super(view);
        this.contactActionsClickListener = contactActionsClickListener;

        // Both buttons must exist in the layout, because their listeners are set without a null
        // check.
        imageViewContactLocation = view.findViewById(R.id.imageViewContactLocation);
        imageViewContactLocation.setOnClickListener(this);

        imageViewContactActions = view.findViewById(R.id.imageViewContactActions);
        imageViewContactActions.setOnClickListener(this);

        itemView.setOnClickListener(this);
    }

    @Override
    protected void performBind(UiContactModel item) {
        super.performBind(item);
    }

    @Override
    public void onClick(View view) {
        // Nothing happens until the row's tag holds a UiContactModel. A tap on the row or on the
        // actions button goes to onContactPttClick, and only the location button goes to
        // onContactLocationClick.
        if (contactActionsClickListener != null && itemView.getTag() instanceof UiContactModel) {
            if (view.getId() == R.id.imageViewContactActions || (itemView != null && view.getId() == itemView.getId())) {
                contactActionsClickListener.onContactPttClick((UiContactModel) itemView.getTag());
            } else if (view.getId() == R.id.imageViewContactLocation) {
                contactActionsClickListener.onContactLocationClick((UiContactModel) itemView.getTag());
            }
        }
    }
}
