package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.models.AddHockGroupExpirationTime;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;

import java.util.concurrent.TimeUnit;

/**
 * The edit dialog of an ad-hoc group: a new duration, counted from now, or deleting the group
 * after a confirmation. The server calls run in the background (EditGroupDialogHelper_) and the
 * listener hears the outcome on the UI thread.
 */
public class EditGroupDialogHelper {

    public interface EditGroupDialogHelperListener {
        void onRemoveGroup(Group group, boolean success);

        /**
         * duration is the new lifetime in minutes from now; 0 for a group without expiration.
         */
        void onExtendGroupDuration(String contactId, int duration, boolean success);
    }

    /**
     * Package-visible so that EditGroupDialogHelper_ can assign it.
     */
    AddressBookManager addressBookManager;

    /**
     * The choices are those of group creation (expired_time_array, in AddHockGroupExpirationTime
     * order). OK extends the group to the chosen duration, delete asks for a confirmation first,
     * cancel only closes. Nothing is shown for an id that is not a group in the address book, or
     * when the layout cannot be inflated.
     */
    public void showDialogDuration(Context context, final String groupId, final EditGroupDialogHelperListener listener) {
        if (context == null) return;

        Contact contact = addressBookManager.getContact(groupId);
        if (!(contact instanceof Group)) return;
        final Group group = (Group) contact;

        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_extand_group_duration, null, false);
        if (binding == null) return;
        View dialogLayout = binding.getRoot();

        // The layout holds OK and cancel; delete is the dialog's own neutral button.
        AlertDialog.Builder builder = createDialogBuilder(context, dialogLayout);
        builder.setNeutralButton(R.string.delete, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            showDialogDeleteGroup(context, group, listener);
        });
        final AlertDialog dialog = createDialog(builder);

        final Spinner spinnerExpiredTime = dialogLayout.findViewById(R.id.spinnerExpiredTime);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.expired_time_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExpiredTime.setAdapter(adapter);

        Button buttonOK = dialogLayout.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(view -> {
            dialog.dismiss();
            int hours = AddHockGroupExpirationTime.values()[spinnerExpiredTime.getSelectedItemPosition()].getHours();
            extendGroupDuration(groupId, hours, listener);
        });

        Button buttonCancel = dialogLayout.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The group is deleted only when the user confirms; cancel only closes.
     */
    private void showDialogDeleteGroup(Context context, final Group group, final EditGroupDialogHelperListener listener) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_delete_group, null, false);
        if (binding == null) return;
        View dialogLayout = binding.getRoot();

        final AlertDialog dialog = createDialog(createDialogBuilder(context, dialogLayout));

        Button buttonOK = dialogLayout.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(view -> {
            dialog.dismiss();
            deleteGroup(group, listener);
        });

        Button buttonCancel = dialogLayout.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    private AlertDialog.Builder createDialogBuilder(Context context, View dialogLayout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setView(dialogLayout);
        return builder;
    }

    private AlertDialog createDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Runs in the background in EditGroupDialogHelper_. hours -1 (unlimited) removes the
     * expiration.
     */
    protected void extendGroupDuration(String groupId, int hours, EditGroupDialogHelperListener listener) {
        boolean success = addressBookManager.extendGroupDuration(groupId, hours);
        onExtendGroupDurationResult(groupId, hours, success, listener);
    }

    /**
     * Runs on the UI thread in EditGroupDialogHelper_. Hours become minutes, and unlimited
     * becomes 0.
     */
    protected void onExtendGroupDurationResult(String groupId, int hours, boolean success, EditGroupDialogHelperListener listener) {
        if (listener == null) return;
        int minutes = hours > 0 ? (int) TimeUnit.HOURS.toMinutes(hours) : 0;
        listener.onExtendGroupDuration(groupId, minutes, success);
    }

    /**
     * Runs in the background in EditGroupDialogHelper_.
     */
    protected void deleteGroup(Group group, EditGroupDialogHelperListener listener) {
        boolean success = addressBookManager.deleteGroup(group.getId());
        onDeleteGroupResult(group, success, listener);
    }

    /**
     * Runs on the UI thread in EditGroupDialogHelper_.
     */
    protected void onDeleteGroupResult(Group group, boolean success, EditGroupDialogHelperListener listener) {
        if (listener != null) {
            listener.onRemoveGroup(group, success);
        }
    }
}
