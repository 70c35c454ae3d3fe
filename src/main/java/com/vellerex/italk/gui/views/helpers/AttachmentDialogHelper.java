/*
 * Shows a modal dialog that reports a size limit, with a message chosen by the two wrappers and
 * one OK button that cancels it.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vellerex.italk.R;

public class AttachmentDialogHelper {
    public static void showAttachmentMaxSizeDialog(Context context, long maxAttachmentSizeBytes) {
        showAttachmentMaxSizeDialog(context, R.string.dialog_attachment_bigger_size, maxAttachmentSizeBytes);
    }

    public static void showRecordMaxSizeDialog(Context context, long maxAttachmentSizeBytes) {
        showAttachmentMaxSizeDialog(context, R.string.file_larger_size, maxAttachmentSizeBytes);
    }

    /**
     * msgRes must hold one format specifier that accepts a long. The limit is shown in decimal
     * megabytes and truncated by integer division: 25,600,000 bytes shows 25, and anything under
     * 1,000,000 shows 0.
     */
    public static void showAttachmentMaxSizeDialog(Context context, int msgRes, long maxAttachmentSizeBytes) {
        
        AlertDialog.Builder builderDel = new AlertDialog.Builder(context, R.style.ChatDialogStyle);
        LayoutInflater inflaterDel = LayoutInflater.from(context);
        View attachmentSizeDialogLayout = inflaterDel.inflate(R.layout.dialog_attachment_max_size, null);

        TextView tv = (TextView) attachmentSizeDialogLayout.findViewById(R.id.textViewMessage);
        String msg = context.getString(msgRes);
        tv.setText(String.format(msg, maxAttachmentSizeBytes / 1000000));

        builderDel.setView(attachmentSizeDialogLayout);

        builderDel.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
            dialog.cancel();
        });

        AlertDialog dialog = builderDel.create();
        // The button color is set after show because AlertDialog creates its buttons only when
        // shown, so getButton returns null before that; after this call, tapping outside no longer
        // closes the dialog.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeColorsHelper.getPrimaryColor(context));
    }
}
