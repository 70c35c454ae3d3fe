package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.vellerex.italk.R;

/**
 * Tells the user that the contact on screen was removed from the address book.
 */
public class RemoveContactDialogHelper {

    /**
     * The message names the contact through the remove_user_message format. The dialog cannot be
     * cancelled, so OK is the only way out: it closes the dialog and then runs onClickListener,
     * which leaves the screen of the removed contact.
     */
    public void showRemoveContactDialog(Context context, String contactDisplayName, final DialogInterface.OnClickListener onClickListener) {
        if (context == null) return;

        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.RemoveContactDialogStyle).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(String.format(context.getString(R.string.remove_user_message), contactDisplayName));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(dialog, which);
            }
        });
        alertDialog.show();
    }
}
