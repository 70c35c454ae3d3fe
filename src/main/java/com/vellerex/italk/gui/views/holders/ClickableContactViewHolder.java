/*
 * Contact row that turns clicks, long clicks and checkbox changes into ContactActionsListener
 * calls, reading the contact from the view's tag. A click is routed by the model's mode:
 * quick-action mode toggles its checked state, remove mode reports a removal, otherwise a plain
 * click is reported. isCheckMode is left for subclasses such as CallLogViewHolder to read while
 * binding.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.CompoundButton;

import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;

public class ClickableContactViewHolder extends ContactViewHolder implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
    private ContactActionsListener contactActionsListener;
    protected boolean isCheckMode;

    public ClickableContactViewHolder(View itemView, ContactActionsListener contactActionsListener) {
        super(itemView);
        this.contactActionsListener = contactActionsListener;
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected void performBind(UiContactModel contactModel) {
        super.performBind(contactModel);
        // Listeners are set again on each bind, after the base bind has run.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getTag() instanceof UiContactModel){
            if( contactActionsListener != null){

                UiContactModel contactModel = (UiContactModel)v.getTag();

                

                if (contactModel.isQuickActionMode()) {

                    // Only a real press, or a focused row whose box is checked, toggles the model;
                    // the box is then synced to the new state and the change reported for batch
                    // actions.
                    if (v.isPressed() || (checkBox.isChecked() && v.hasFocus())){
                        contactModel.setChecked(!contactModel.isChecked());
                        if (checkBox != null) {
                            checkBox.setChecked(contactModel.isChecked());
                        }
                        //bubble the check event for batch call action
                        contactActionsListener.onContactChecked(contactModel, contactModel.isChecked());
                    }

                } else if (contactModel.isRemoveMode()){
                    contactActionsListener.onContactRemoved(contactModel);
                } else {
                    contactActionsListener.onContactClick((UiContactModel) v.getTag());
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(contactActionsListener != null && v.getTag() instanceof UiContactModel){
            contactActionsListener.onContactLongClick((UiContactModel)v.getTag(),v);
        }
        //If we return false, new click on the item
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (contactActionsListener != null && buttonView.getTag() instanceof UiContactModel) {
            UiContactModel contactModel = (UiContactModel) buttonView.getTag();
            // The model is flipped rather than set from isChecked, and only when the box is
            // pressed, or checked and focused; a change made from code while neither holds leaves
            // the model alone.
            if (buttonView.isPressed() || (buttonView.isChecked() && buttonView.hasFocus())) {
                contactModel.setChecked(!contactModel.isChecked());
                contactActionsListener.onContactChecked(contactModel, contactModel.isChecked());
            }
        }
    }
}
