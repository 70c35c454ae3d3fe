/*
 * Binds one call-log row, extending the clickable contact row with a date, an unread-chat counter,
 * a removed/muted marker and a summary of the last call. performBind hands the model to the
 * contact binding first, then fills or hides the extra views depending on check mode.
 * setNoActiveTransmissionMode sets the direction arrow, action icon, colored info text and
 * role-color icon, all from the same UICallLogModel. Models of any other type get no call-log
 * binding.
 */
package com.vellerex.italk.gui.views.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UICallLogModel;
import com.vellerex.italk.gui.models.UIContactType;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.helpers.DateHelper;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.pelberen.sdk.models.CallLogAction;
import com.pelberen.sdk.models.CallLogState;

public class CallLogViewHolder extends ClickableContactViewHolder {
    private static final String LOG_TAG = "CallLogViewHolder";
    /**
     * Taken from the row view at construction; used for date formatting and the info-text colors.
     */
    Context context;
    private ConstraintLayout datePart;
    private TextView textViewChatCounter;
    private TextView TextViewDate;
    private View ViewRemoveContact;

    public CallLogViewHolder(View container, ContactActionsListener contactActionsListener) {
        super(container, contactActionsListener);
        context = container.getContext();
        TextViewDate = (TextView) container.findViewById(R.id.TextViewDate);
        ViewRemoveContact = container.findViewById(R.id.viewRemoveContact);
        textViewChatCounter = (TextView) container.findViewById(R.id.textViewChatCounter);
        datePart = (ConstraintLayout) container.findViewById(R.id.constraintLayout_datePart);        
    }


    @Override
    protected void performBind(UiContactModel contactModel) {
        // A non-call-log model returns before super.performBind, so the contact binding is skipped
        // as well.
        if (!(contactModel instanceof UICallLogModel)) {
            return;
        }
        UICallLogModel callLogModel = (UICallLogModel) contactModel;
        super.performBind(contactModel);
        // In check mode the date and unread counter are hidden; outside it both are refreshed from
        // the model, and a null date hides the date view.
        if (isCheckMode) {
            if (TextViewDate != null) {
                TextViewDate.setVisibility(View.GONE);
            }
            if (relativeLayoutChatCounter != null) {
                relativeLayoutChatCounter.setVisibility(View.GONE);
            }
        } else {
            setChatCounter(callLogModel.getUnreadMessages());
            if (TextViewDate != null) {
                if (callLogModel.getDate() != null) {
                    TextViewDate.setText(DateHelper.getContactEventDisplayDate(context, callLogModel.getDate()));
                    TextViewDate.setVisibility(View.VISIBLE);
                } else {
                    TextViewDate.setVisibility(View.GONE);
                }
            }
        }

        // The marker shows for a removed entry, or for a muted one outside check mode; e.g. muted
        // in check mode gives GONE, removed in check mode gives VISIBLE.
        if (ViewRemoveContact != null) {
            ViewRemoveContact.setVisibility((callLogModel.isRemoved() || (contactModel.isMute() && !isCheckMode)) ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    protected void setNoActiveTransmissionMode(UiContactModel contactModel) {
        // Outgoing transmission is hidden before the type check, so even a non-call-log model
        // leaves it off.
        setOutgoingTransmissionVisibility(false);
        if (!(contactModel instanceof UICallLogModel)) {
            return;
        }
        UICallLogModel callLogModel = (UICallLogModel) contactModel;
        setOutgoingTransmissionVisibility(false);
        setCallDirection(callLogModel.getCallLogState());
        setCallLogAction(callLogModel.getCallLogAction(), callLogModel.isHasAttachment());
        setCallLogInfoText(callLogModel);

        // The transmission area is shown only after the arrow, icon and text have been refreshed
        // for this model.
        setTransmissionVisibility(true);
        setCallLogActiveTransmissionRoleColor(callLogModel);
    }

    //region Last Active Speaker

    private String getLastActiveSpeakerText(UICallLogModel callLogModel, Context context) {
        if (callLogModel == null) {
            return null;
        }
        String lastActiveSpeaker = null;
        if (callLogModel.getUIContactType() == UIContactType.GROUP) {
            if (callLogModel.getCallLogState() == CallLogState.Incoming || callLogModel.getCallLogState() == CallLogState.Busy_Incoming) {
                lastActiveSpeaker = callLogModel.getCallLogLastActiveDisplayName();
            } else {
                lastActiveSpeaker = context.getString(R.string.you);
            }
        }
        return lastActiveSpeaker;
    }

    /**
     * Fixed labels for PTT, PTV and Emergency; for Message the chat text when it has non-blank
     * content (returned untrimmed), else the attachment label if there is one, else null. A null
     * model or action, and any other action, give null.
     */
    private String getActionText(UICallLogModel callLogModel, Context context) {
        String infoText = null;

        if (callLogModel == null || callLogModel.getCallLogAction() == null) {
            return null;
        }
        switch (callLogModel.getCallLogAction()) {
            case PTT:
                infoText = context.getString(R.string.ptt);
                break;
            case PTV:
                infoText = context.getString(R.string.ptv_button_text);
                break;
            case Message:
                if (callLogModel.getChatMessage() != null && !TextUtils.isEmpty(callLogModel.getChatMessage().trim())) {
                    //has message text
                    infoText = callLogModel.getChatMessage();
                } else if (callLogModel.isHasAttachment()) {
                    //does not have text message but has attachment
                    infoText = context.getString(R.string.attachment);
                }
                break;
            case Emergency:
                infoText = context.getString(R.string.emergency);
                break;
        }
        return infoText;
    }

    /**
     * Same rule as the speaker prefix: only Incoming or Busy_Incoming group entries pass the last
     * active speaker's role color to setImageRoleColor; every other entry hides the icon.
     */
    private void setCallLogActiveTransmissionRoleColor(UICallLogModel callLogModel){
        if (imageViewActiveSpeakerRoleColor == null) {
            return;
        }
        boolean canSetIcon = callLogModel.getUIContactType() == UIContactType.GROUP &&
                ((callLogModel.getCallLogState() == CallLogState.Incoming) || callLogModel.getCallLogState() == CallLogState.Busy_Incoming);

        if (canSetIcon) {
            setImageRoleColor(imageViewActiveSpeakerRoleColor,callLogModel.getCallLogLastActiveRoleColor());
        } else {
            imageViewActiveSpeakerRoleColor.setVisibility(View.GONE);
        }
    }

    //endregion

    //region set line of descriptive text

    private void setCallLogInfoText(UICallLogModel callLogModel) {
        if (callLogModel == null || textViewInfo == null) {
            return;
        }

        //busy color condition + idle color condition
        boolean isBusy = CallLogState.isBusy(callLogModel.getCallLogState());
        // Color precedence: any busy state first, then Chat_Error, then Idle_Outgoing; every other
        // state uses the dark background color at half alpha.
        int color = isBusy ? context.getResources().getColor(R.color.presence_busy) : 
            callLogModel.getCallLogState() == CallLogState.Chat_Error ? context.getResources().getColor(R.color.app_emergency) :
                callLogModel.getCallLogState() == CallLogState.Idle_Outgoing ? context.getResources().getColor(R.color.idle_color) :
                ColorTransparentHelper.getColorWithAlpha((ContextCompat.getColor(context, R.color.wb_bg_dark)), 0.5f);            

        //add last active speaker
        Context context = textViewInfo.getContext();
        String lastActiveSpeaker = getLastActiveSpeakerText(callLogModel, context);

        //add action
        String infoText = getActionText(callLogModel, context);


        // Built as "speaker: " then the action text then one state suffix; e.g. a group
        // Idle_Outgoing message "hi" gives the "you" string, ": hi", a space and the idle string.
        // Busy wins over idle, and the suffix keeps its leading space even when nothing precedes
        // it.
        StringBuilder textBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(lastActiveSpeaker)) {
            textBuilder.append(String.format("%s: ", lastActiveSpeaker));
        }
        if (!TextUtils.isEmpty(infoText)) {
            textBuilder.append(infoText);
        }
        if(isBusy) {
            textBuilder.append(String.format(" %s", context.getString(R.string.busy)));
        } else if(callLogModel.getCallLogState() == CallLogState.Idle_Outgoing){
            textBuilder.append(String.format(" %s", context.getString(R.string.idle)));
        }
        textViewInfo.setTextColor(color);
        textViewInfo.setText(textBuilder.toString());
    }

    //endregion

    // region Chat conter + max 99
    private void setChatCounter(int newChats) {
        // Zero hides both the badge and its text; above 99 the text is capped, e.g. 150 shows
        // "+99" while 42 shows "42".
        if (newChats == 0) {
            relativeLayoutChatCounter.setVisibility(View.GONE);
            textViewChatCounter.setVisibility(View.GONE);
        } else {
            if (newChats > 99) {
                textViewChatCounter.setText("+99");
            } else {
                textViewChatCounter.setText(Integer.toString(newChats));
            }
            relativeLayoutChatCounter.setVisibility(View.VISIBLE);
            textViewChatCounter.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region call Log Action + call direction

    private void setCallLogAction(CallLogAction callAction, boolean isHasText) {
        if (callAction == null) {
            return;
        }
        // Start margin in pixels, reset to 0 for each non-null action so a recycled row does not
        // keep the Emergency offset of 5.
        int rightMarginAttachementIcon = 0;
        // The cast requires the action icon's parent to be a RelativeLayout; any other parent
        // throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getImageViewActionType().getLayoutParams();


        switch (callAction) {
            case PTT:
                getImageViewActionType().setImageResource(R.drawable.ptt_indication_);
                break;
            case Emergency:
                getImageViewActionType().setImageResource(R.drawable.sos_presence);
                rightMarginAttachementIcon = 5;
                break;
            
            case Message:
                // The caller passes isHasAttachment as this flag, so a message with an attachment
                // gets the attachment icon and one without gets the plain message icon.
                int resId = isHasText ? R.drawable.attachment_03 : R.drawable.message_indication;
                getImageViewActionType().setImageResource(resId);
                break;
            
            case PTV:
                getImageViewActionType().setImageResource(R.drawable.video_indication);
                break;

            default:
        }
        layoutParams.setMarginStart(rightMarginAttachementIcon);
        getImageViewActionType().setLayoutParams(layoutParams);
    }



    /**
     * Incoming states get the incoming arrow and the listed outgoing, error and idle states the
     * outgoing arrow; a null or unlisted state leaves the arrow as it was.
     */
    private void setCallDirection(CallLogState callLogState) {
        if (callLogState == null) {
            return;
        }
        switch (callLogState) {

            case Incoming:
            case Busy_Incoming:
                getImageViewDirection().setImageResource(R.drawable.incoming_call);
                break;

            case Outgoing:
            case Busy_Outgoing:
            case Chat_Error:
            case Idle_Outgoing:
                getImageViewDirection().setImageResource(R.drawable.outgoing_call);
                break;
        }
    }

    //endregion
}
