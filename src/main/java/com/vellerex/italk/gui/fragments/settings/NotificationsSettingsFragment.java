/*
 * Shows and edits notification settings held in SettingsManager: the PTT/PTV and chat notification
 * types, the incoming-PTT indication and two voice-indication switches. onResume re-reads every
 * value and attaches the click and check listeners, and onPause detaches them. Each option dialog
 * sets a show flag while it is open and clears it on a choice or a dismiss; when afterViews runs,
 * it reopens any dialog whose flag is still set. Choosing open_app needs permission to draw over
 * other apps, so it may go through an explanation dialog and the system settings screen before
 * onActivityResult applies the result. The indication label is dimmed when the chosen indication
 * cannot work with the current notification type or permission.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.models.IncomingPttIndicationType;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.pelberen.sdk.models.NotificationsType;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ViewById;

public class NotificationsSettingsFragment extends BaseSettingsPageFragment {

    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches it.
     */
    private static final int CAN_DRAW_OVERLAY_PERMISSION = 1;

    @ViewById
    ConstraintLayout constraintLayoutPttPtvNotification, constraintLayoutChatNotification, constraintLayoutIncomingPttIndication;

    @ViewById
    TextView textViewPttPtvValue, textViewChatValue, textViewIncomingPttIndicationValue;

    @ViewById
    SwitchCompat switchBatteryIndication,switchNetworkVoiceIndication;

    @Bean
    SettingsManager settingsManager;

    @Bean
    DialogHelper dialogHelper;



    @Bean
    PermissionsManager permissionsManager;

    /**
     * The last dialogs returned by DialogHelper, kept so that a tap does not open a second copy
     * while one is still showing.
     */
    AlertDialog pttPtvNotificationOptionsDialog, chatNotificationDialog, allowDisplayOverOtherAppsDialog;

    /**
     * Each flag is true from the moment its dialog is opened until a choice or a dismiss;
     * afterViews uses them to reopen dialogs.
     */
    boolean showPttPtvNotificationDialog = false, showChatNotificationDialog = false, showPttIndicationDialog = false, showAllowOverOtherAppsDialog = false;

    /**
     * Also dismissed and set to null by applyIncomingPttIndication once an indication has been
     * applied.
     */
    AlertDialog incomingPttIndicationAlertDialog = null;

    @Override
    protected int getTitle() {
        return R.string.notifications;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are re-read on every resume, so a change made while the page was paused, such as
        // granting the overlay permission, shows up.
        initializeNotificationView();

        constraintLayoutPttPtvNotification.setOnClickListener(v -> showPttPtvNotificationOptionsDialog());
        constraintLayoutChatNotification.setOnClickListener(v -> showChatNotificationOptionsDialog());
        constraintLayoutIncomingPttIndication.setOnClickListener(v -> showIncomingPttIndicationDialog());

        // The switches get their checked state in initializeNotificationView before these
        // listeners are attached, so that setChecked call does not write the value back.
        switchNetworkVoiceIndication.setOnCheckedChangeListener((buttonView, isChecked) -> setIndicationWhenNetworkOffline(isChecked));
        switchBatteryIndication.setOnCheckedChangeListener((buttonView, isChecked) -> setIndicationWhenBatteryLow(isChecked));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detached while paused, so taps and toggles have no effect until onResume attaches them
        // again.
        constraintLayoutPttPtvNotification.setOnClickListener(null);
        constraintLayoutChatNotification.setOnClickListener(null);
        constraintLayoutIncomingPttIndication.setOnClickListener(null);

        switchNetworkVoiceIndication.setOnCheckedChangeListener(null);
        switchBatteryIndication.setOnCheckedChangeListener(null);
    }

    @Override
    public void afterViews() {
        super.afterViews();

        // Reopens only the dialogs whose flag was still set when the view was built.
        if (showPttPtvNotificationDialog)
            showPttPtvNotificationOptionsDialog();

        if (showChatNotificationDialog)
            showChatNotificationOptionsDialog();

        if (showPttIndicationDialog)
            showIncomingPttIndicationDialog();

        if (showAllowOverOtherAppsDialog)
            showAllowDrawOverOtherAppsDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // returning from the draw-over-other-apps permission screen
        if (requestCode == CAN_DRAW_OVERLAY_PERMISSION) {
            // If permission was granted, open_app is stored. Otherwise the stored type is applied
            // again, which changes nothing but refreshes the label, closes the indication dialog
            // and recomputes the dimming.
            if (permissionsManager.canDrawOverlaysGranted(getContext()))
                applyIncomingPttIndication(IncomingPttIndicationType.open_app);
            else
                applyIncomingPttIndication(settingsManager.getIncomingPttIndicationType());
        }
    }

    private void displayNotificationType(NotificationsType notificationsType, TextView textView) {
        if (textView == null) return;
        // A null type shows the same text as NONE.
        if (notificationsType == null) {
            textView.setText(R.string.no_notification);
            return;
        }

        switch (notificationsType) {
            case ALL:
                textView.setText(R.string.all_notification);
                break;
            case NONE:
                textView.setText(R.string.no_notification);
                break;
            case OS_ONLY:
                textView.setText(R.string.os_only);
                break;
            case IN_APP_ONLY:
                textView.setText(R.string.in_app_only);
                break;
        }
    }

    private void displayIncomingIndicationType(IncomingPttIndicationType incomingPttIndicationType, TextView textView) {
        if (textView == null) return;
        // A null type shows the same text as none.
        if (incomingPttIndicationType == null) {
            textView.setText(R.string.do_nothing_saving_battery);
            return;
        }

        switch (incomingPttIndicationType) {
            case light_up_screen:
                textView.setText(R.string.light_up_screen);
                break;
            case open_app:
                textView.setText(R.string.open_pelberen_app);
                break;
            case none:
                textView.setText(R.string.do_nothing_saving_battery);
                break;
        }
    }

    private void initializeNotificationView() {
        displayNotificationType(settingsManager.getPttPtvNotificationsType(), textViewPttPtvValue);
        displayNotificationType(settingsManager.getChatsNotificationsType(), textViewChatValue);
        displayIncomingIndicationType(settingsManager.getIncomingPttIndicationType(), textViewIncomingPttIndicationValue);
        if(switchBatteryIndication!= null) switchBatteryIndication.setChecked(settingsManager.getIsVoiceLowBatteryIndicationEnabled());
        if(switchNetworkVoiceIndication!= null) switchNetworkVoiceIndication.setChecked(settingsManager.getIsVoiceConnectivityIndicationEnabled());
        // The dimming depends on both the notification type and the permission, so it is
        // recomputed after the labels are set.
        setPttIndicationValueEnable();
    }

    /**
     * For example, light_up_screen with PTT/PTV set to IN_APP_ONLY gives false and an alpha of
     * 0.3; open_app without the overlay permission also gives false; none always gives true.
     */
    private void setPttIndicationValueEnable(){
        // light-up needs OS notifications for PTT/PTV; open-app needs the overlay permission
        boolean isEnableValue = settingsManager.getIncomingPttIndicationType()==IncomingPttIndicationType.light_up_screen ?
                settingsManager.getPttPtvNotificationsType()!=NotificationsType.NONE &&
                settingsManager.getPttPtvNotificationsType()!=NotificationsType.IN_APP_ONLY :
                settingsManager.getIncomingPttIndicationType()!=IncomingPttIndicationType.open_app ||
                permissionsManager.canDrawOverlaysGranted(getContext());


        if(textViewIncomingPttIndicationValue!= null){
            textViewIncomingPttIndicationValue.setAlpha(isEnableValue ? 1f : 0.3f);
        }
    }

    private void showPttPtvNotificationOptionsDialog() {
        // Does nothing if this dialog is already showing.
        if (pttPtvNotificationOptionsDialog != null && pttPtvNotificationOptionsDialog.isShowing()) return;

        // Set before showing, so the dialog can be reopened by afterViews until the user answers
        // it.
        showPttPtvNotificationDialog = true;
        pttPtvNotificationOptionsDialog = dialogHelper.showNotificationTypeDialog(getContext(), settingsManager.getPttPtvNotificationsType(), R.string.notifications_from_ptt_ptv, new DialogHelper.NotificationTypeDialogListener() {
            @Override
            public void notificationsTypeChange(NotificationsType option) {
                showPttPtvNotificationDialog = false;
                settingsManager.setPttPtvNotificationsType(option);
                displayNotificationType(settingsManager.getPttPtvNotificationsType(), textViewPttPtvValue);
                // A new PTT/PTV type can make light_up_screen unusable, so the dimming is
                // recomputed.
                setPttIndicationValueEnable();
            }

            @Override
            public void dismiss() {
                showPttPtvNotificationDialog = false;
            }
        });

    }

    private void showChatNotificationOptionsDialog() {
        if (chatNotificationDialog != null && chatNotificationDialog.isShowing()) return;

        showChatNotificationDialog = true;
        chatNotificationDialog = dialogHelper.showNotificationTypeDialog(getContext(), settingsManager.getChatsNotificationsType(), R.string.notifications_from_chats, new DialogHelper.NotificationTypeDialogListener() {
            @Override
            public void notificationsTypeChange(NotificationsType option) {
                showChatNotificationDialog = false;
                settingsManager.setChatsNotificationsType(option);
                displayNotificationType(settingsManager.getChatsNotificationsType(), textViewChatValue);
            }

            @Override
            public void dismiss() {
                showChatNotificationDialog = false;
            }
        });

    }

    private void requestDrawOverOtherAppPermission() {
        // Without a context nothing is launched, so onActivityResult never sees this request code.
        if (getContext() == null) return;

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package: URI opens the settings screen at this app's own entry.
        intent.setData(Uri.parse(String.format("package:%s", getContext().getPackageName())));
        startActivityForResult(intent, CAN_DRAW_OVERLAY_PERMISSION);
    }

    private void applyIncomingPttIndication(IncomingPttIndicationType indicationType) {
        // A null argument leaves the stored type as it is, but the label refresh, dialog close and
        // dimming below still run.
        if (indicationType!=null) {
            settingsManager.setIncomingPttIndicationType(indicationType);
        }

        displayIncomingIndicationType(settingsManager.getIncomingPttIndicationType(), textViewIncomingPttIndicationValue);

        // A choice has been made or the permission flow has ended, so the indication dialog is
        // closed.
        if (incomingPttIndicationAlertDialog != null) {
            incomingPttIndicationAlertDialog.dismiss();
            incomingPttIndicationAlertDialog = null;
        }

        setPttIndicationValueEnable();
    }



    private void showAllowDrawOverOtherAppsDialog(){
        // below Android Q (API 29) open-app is applied without asking
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            applyIncomingPttIndication(IncomingPttIndicationType.open_app);
            return;
        }

        // Guard against opening a second explanation dialog.
        if (allowDisplayOverOtherAppsDialog != null && allowDisplayOverOtherAppsDialog.isShowing()) return;

        showAllowOverOtherAppsDialog = true;
        allowDisplayOverOtherAppsDialog = dialogHelper.showAllowDisplayOverOtherAppsDialog(getContext(), new DialogHelper.AllowBringAppToForegroundDialogListener() {
            @Override
            public void openSettings() {
                showAllowOverOtherAppsDialog = false;
                // The indication stays unchanged until onActivityResult reports whether permission
                // was granted.
                requestDrawOverOtherAppPermission();
            }

            @Override
            public void cancel() {
                // Applying the stored type again keeps the previous choice while closing the
                // indication dialog and updating the label.
                applyIncomingPttIndication(settingsManager.getIncomingPttIndicationType());
                showAllowOverOtherAppsDialog = false;

            }
        });
    }

    private void showIncomingPttIndicationDialog() {
        if (incomingPttIndicationAlertDialog != null && incomingPttIndicationAlertDialog.isShowing())
            return;

        showPttIndicationDialog = true;
        // Light-up is offered only when PTT/PTV notifications reach the OS, that is ALL or
        // OS_ONLY.
        boolean showLightUpScreenOption = settingsManager.getPttPtvNotificationsType() == NotificationsType.ALL ||
                settingsManager.getPttPtvNotificationsType() == NotificationsType.OS_ONLY;

        boolean canDrawOverLayer = permissionsManager.canDrawOverlaysGranted(getContext());

        incomingPttIndicationAlertDialog = dialogHelper.showIncomingPttIndicationDialog(getContext(), settingsManager.getIncomingPttIndicationType(), showLightUpScreenOption,canDrawOverLayer, new DialogHelper.IncomingPttIndicationDialogListener() {
            @Override
            public void notificationsTypeChange(IncomingPttIndicationType option) {
                showPttIndicationDialog = false;
                // Picking the type that is already stored writes nothing.
                if(option== settingsManager.getIncomingPttIndicationType())return;

                if (option == IncomingPttIndicationType.open_app) {
                    // open_app without the permission is not stored here; it goes through the
                    // explanation dialog, which may lead to the settings screen.
                    if (!permissionsManager.canDrawOverlaysGranted(getContext())) {
                        showAllowDrawOverOtherAppsDialog();
                        return;
                    }
                }

                applyIncomingPttIndication(option);

            }

            @Override
            public void dismiss() {
                showPttIndicationDialog = false;
            }

            @Override
            public void onOpenAppWhenButtonAlreadySelected() {
                // The explanation dialog is reachable even when open_app is already the stored
                // choice, for example after the permission has been withdrawn.
                showAllowDrawOverOtherAppsDialog();
            }
        });
    }

    private void setIndicationWhenBatteryLow(boolean isOn){
        // Saved immediately on every toggle; there is no separate save step.
        settingsManager.setIsVoiceLowBatteryIndicationEnabled(isOn);
    }

    private void setIndicationWhenNetworkOffline(boolean isOn){
        settingsManager.setIsVoiceConnectivityIndicationEnabled(isOn);
    }

}
