package com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.UserEmergencyInAppNotificationModel;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;

/**
 * ViewHolder for bind user emergency notification
 */
public class UserEmergencyInAppNotificationViewHolder extends BaseInAppNotificationViewHolder<UserEmergencyInAppNotificationModel> {

    private UserEmergencyNotificationClickListener userEmergencyNotificationClickListener;

    public UserEmergencyInAppNotificationViewHolder(NotificationInDrawerCloseClickListener closeClickListener, View itemView,
                                                    UserEmergencyNotificationClickListener userEmergencyNotificationClickListener) {
        super(closeClickListener, itemView);
        this.userEmergencyNotificationClickListener = userEmergencyNotificationClickListener;

    }

    /**
     * This method  get notification model and set the data to the view
     *
     * @param userEmergencyInAppNotificationModel model with data
     */
    @Override
    public void bind(UserEmergencyInAppNotificationModel userEmergencyInAppNotificationModel) {
        setLayout(userEmergencyInAppNotificationModel.userDisplayName);
        itemView.setOnClickListener(v -> userEmergencyNotificationClickListener.onUserEmergencyNotificationClick(userEmergencyInAppNotificationModel));
    }

    /**
     * This method set the notification layout for user emergency message
     */
    public void setLayout(String userDisplayName) {
        // A null or empty name clears the header, so no previous text stays.
        if (TextUtils.isEmpty(userDisplayName)) {
            textViewHeader.setText(null);
            return;
        }

        // The name is placed by the resource format, and the spans below find it with indexOf
        // instead of assuming a fixed position.
        String messageText = String.format(itemView.getContext().getString(R.string.message_user_emergency), userDisplayName);

        Spannable wordToSpan = new SpannableString(messageText);
        // Bold and the emergency color cover the same range, starting at the first place the name
        // appears. If the template text contains the name earlier, that earlier match is the one
        // styled.
        wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), messageText.indexOf(userDisplayName), messageText.indexOf(userDisplayName) + userDisplayName.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE); // Set User Display name to bold

        wordToSpan.setSpan(new ForegroundColorSpan(textViewHeader.getResources().getColor(R.color.app_emergency)),
                messageText.indexOf(userDisplayName), messageText.indexOf(userDisplayName) + userDisplayName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Set User Display name to the emergency color

        textViewHeader.setText(wordToSpan);
    }


    /**
     * Callback for taps on a user emergency notification; it receives the whole model.
     */
    public interface UserEmergencyNotificationClickListener {
        void onUserEmergencyNotificationClick(UserEmergencyInAppNotificationModel userEmergencyInAppNotificationModel);
    }
}
