package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.pelberen.sdk.models.contacts.Contact;

/**
 * Dialogs around muting a contact: the confirmation before the default reply group or the
 * focus-mode contact is muted, and the notice that a mute change failed.
 */
public class MuteContactDialogHelper {

    public interface MuteDialogListener {
        /**
         * Called once the user confirmed. The listener applies the mute and clears the default
         * reply group and focus-mode settings that pointed at the contact.
         */
        void confirmSetMute(String contactId, boolean isMute);
    }

    /**
     * Package-visible so that MuteContactDialogHelper_ can assign it.
     */
    AddressBookManager addressBookManager;

    /**
     * Muting the default reply group or the focus-mode contact also ends that setting, so the
     * user is asked first. The message names the setting (or both) that will be cleared. OK
     * closes the dialog and calls confirmSetMute with isMute true; cancel, back or an outside
     * touch only close it. Nothing is shown when the layout cannot be inflated.
     */
    public void showDefaultGroupMuteAlert(Context context, final String contactId, boolean isDefaultContact, boolean isFocusMode, final MuteDialogListener listener) {
        if (context == null) return;

        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_mute_state_change_confirmation, null, false);
        if (binding == null) return;
        View dialogLayout = binding.getRoot();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Both settings can point at the contact; then both messages are shown.
        String message;
        if (isDefaultContact && isFocusMode) {
            message = context.getString(R.string.mute_default_group_alert) + "\n" + context.getString(R.string.mute_focus_mode_alert);
        } else if (isDefaultContact) {
            message = context.getString(R.string.mute_default_group_alert);
        } else {
            message = context.getString(R.string.mute_focus_mode_alert);
        }
        TextView textViewMessage = dialogLayout.findViewById(R.id.textViewMessage);
        textViewMessage.setText(message);

        Button buttonOK = dialogLayout.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(view -> {
            dialog.dismiss();
            if (listener != null) {
                listener.confirmSetMute(contactId, true);
            }
        });

        Button buttonCancel = dialogLayout.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Tells the user that muting (or unmuting) the contact did not go through. The contact is
     * named when the address book knows it. OK only closes the dialog.
     */
    public void showFailedToMuteDialog(Context context, String contactId, boolean isMute) {
        if (context == null) return;

        Contact contact = addressBookManager.getContact(contactId);
        String displayName = contact != null && contact.getDisplayName() != null ? contact.getDisplayName() : "";
        String message = String.format(context.getString(isMute ? R.string.mute_failed_message : R.string.unmute_failed_message), displayName);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
        // The button exists only after show().
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setTextColor(ThemeColorsHelper.getPrimaryColor(context));
        }
    }
}
