/*
 * Builds and shows the app's settings pickers and alert dialogs: radio-group pickers for
 * notification type, incoming PTT indication and display mode, single-choice lists for homepage
 * and location method, and plain confirm or notice alerts. Each radio picker pairs a private
 * layout builder, which inflates the view and pre-checks the current value, with a public show
 * method that wraps the view in an AlertDialog, maps the checked radio id to an enum value and
 * reports it through one of the nested listener interfaces. Most show methods return the shown
 * dialog, or null when the layout could not be built. No fields are held, so calls need no order
 * and each call builds a new dialog.
 */
package com.vellerex.italk.gui.views.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.TalkFragment;
import com.vellerex.italk.gui.models.IncomingPttIndicationType;
import com.vellerex.italk.service.models.DisplayMode;
import com.pelberen.sdk.models.HomepageOption;
import com.pelberen.sdk.models.NotificationsType;
import com.pelberen.sdk.models.location.UserLocationMethod;

public class DialogHelper {
    public interface LocationDialogListener {
        void locationChange(UserLocationMethod location);
    }

    public interface DisplayModeDialogListener {
        void displayModeChange(DisplayMode displayMode);
    }
    /**
     * Callbacks for the incoming PTT picker; onOpenAppWhenButtonAlreadySelected fires only from a
     * click on the open-app button when that was already the current choice and bringing the app
     * to the foreground is off on Android Q or later.
     */
    public interface IncomingPttIndicationDialogListener {
        void dismiss();
        void notificationsTypeChange(IncomingPttIndicationType notificationsType);
        void onOpenAppWhenButtonAlreadySelected();
    }

    /**
     * dismiss is wired to the dialog's dismiss listener, so it fires after a pick as well as after
     * an outside tap.
     */
    public interface NotificationTypeDialogListener {
        void dismiss();
        void notificationsTypeChange(NotificationsType notificationsType);
    }

    /**
     * Answered by the two text buttons of the display-over-other-apps dialog; each dismisses the
     * dialog before calling back.
     */
    public interface AllowBringAppToForegroundDialogListener {
        void cancel();
        void openSettings();
    }


    public interface DefaultHomePageDialogListener {
        void homepageChange(HomepageOption option);
    }



    /**
     * Returns null when the context is null or inflation fails; otherwise the dialog is already
     * showing when it is returned.
     */
    public AlertDialog showNotificationTypeDialog(Context context, NotificationsType currNotificationType, int titleStrId, final NotificationTypeDialogListener listener) {

        View dialogLayout = getNotificationTypeDialogLayout(context, currNotificationType, titleStrId);

        if (dialogLayout == null) return null;

        // Create custom dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Dialog);
        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        // An outside tap closes the dialog, which still runs the dismiss listener below and so
        // calls listener.dismiss.
        dialog.setCanceledOnTouchOutside(true);
        // The transparent window background leaves only the inflated layout's own drawing visible
        // instead of the theme's frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final AlertDialog alertDialog = dialog;
        // The group was pre-checked in getNotificationTypeDialogLayout before this listener is
        // attached, so that initial check does not fire it; only a user change does.
        RadioGroup settingsRadioGroup = dialogLayout.findViewById(R.id.radioGroup_notification_type);
        settingsRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> {

            // Dismissing comes first, so the dialog closes even with no listener; an id other than
            // the four buttons reports nothing.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            if (listener == null) return;
            switch (id) {
                case R.id.radioButton_all_notification:
                    listener.notificationsTypeChange(NotificationsType.ALL);
                    break;
                case R.id.radioButton_no_notification:
                    listener.notificationsTypeChange(NotificationsType.NONE);
                    break;
                case R.id.radioButton_in_app_notification:
                    listener.notificationsTypeChange(NotificationsType.IN_APP_ONLY);
                    break;
                case R.id.radioButton_os_notification:
                    listener.notificationsTypeChange(NotificationsType.OS_ONLY);
                    break;
                default:
                    break;
            }
        });


        // Runs on every dismissal, whether from a pick or an outside tap, so the caller hears
        // dismiss in both cases.
        dialog.setOnDismissListener(dialogInterface -> {
            if(listener != null) {
                listener.dismiss();
            }
        });

        if (dialog != null) {
            dialog.show();
        }


        return dialog;
    }


    /**
     * Outside taps do not close this dialog; the back key can still cancel it, and that path calls
     * neither cancel nor openSettings on the listener.
     */
    public AlertDialog showAllowDisplayOverOtherAppsDialog(Context context, final AllowBringAppToForegroundDialogListener listener) {


        // Inflated with no parent so the AlertDialog supplies the container through setView.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_allow_bring_app_to_foreground, null, false);
        if (binding == null) return null;
        View dialogLayout = binding.getRoot();

        // Create custom dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Dialog);
        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final AlertDialog alertDialog = dialog;
        TextView turnOnNotification = dialogLayout.findViewById(R.id.textViewOpenSettings);
        TextView cancelNotification = dialogLayout.findViewById(R.id.textViewCancel);

        cancelNotification.setOnClickListener(view -> {
            alertDialog.dismiss();
            if(listener != null){
                listener.cancel();
            }
        });

        turnOnNotification.setOnClickListener(view -> {
            alertDialog.dismiss();
            if(listener != null){
                listener.openSettings();
            }
        });


        if (dialog != null) {
            dialog.show();
        }


        return dialog;
    }


    /** show dialog asking from the calling activity if to delete the call logs**/
    public static void showCallLogsDeletionAlert(Context context, int logsSize, final DialogInterface.OnClickListener dontDeleteOnclickListener , final DialogInterface.OnClickListener deleteOnclickListener ) {

        String title , message , deleteTxt , cancelTxt;

        AlertDialog.Builder builder = new AlertDialog.Builder(context , R.style.AlertDialogStyle);
        message = context.getString(R.string.callLogsDeletionAlertMessage);
        // The title resource is a format pattern that receives logsSize, so a logsSize of 3 puts
        // the count 3 into the title.
        title = String.format(context.getString(R.string.callLogsDeletionAlertTitle),logsSize);
        cancelTxt = context.getString(R.string.cancel);
        deleteTxt = context.getString(R.string.delete);

        builder.setMessage(message);
        builder.setTitle(title);

        // The caller's listeners run on their button, and AlertDialog closes itself after either
        // one.
        builder.setNegativeButton(cancelTxt, dontDeleteOnclickListener);

        //set positive button as delete button
        builder.setPositiveButton(deleteTxt, deleteOnclickListener);

        // This local is named AlertDialog and shadows the class, so the getButton calls below go
        // to this instance while BUTTON_NEGATIVE and BUTTON_POSITIVE still resolve to the static
        // constants.
        final AlertDialog AlertDialog = builder.create();

        //show dialog
        AlertDialog.show();

        // Buttons exist only after show(), so all button styling must follow it; margins and
        // padding here are raw pixels, not dp, and one params object is shared by both buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(10, 0, 10, 10);

        //change cancel button background and layout
        Button cancelButton = AlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(ContextCompat.getColor(context, R.color.wb_primary));
        cancelButton.setBackground(ContextCompat.getDrawable(context, R.drawable.selection_indication_rect));
        cancelButton.setLayoutParams(params);
        cancelButton.setPadding(10, 10, 10, 0);
        cancelButton.setFocusable(true);

        //change delete button background and layout
        Button deleteButton = AlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        deleteButton.setTextColor(ContextCompat.getColor(context, R.color.wb_primary));
        deleteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.selection_indication_rect));
        deleteButton.setLayoutParams(params);
        deleteButton.setPadding(20, 10, 20, 0);
        deleteButton.setFocusable(true);
    }



    /**
     * Returns null for a null context; otherwise returns the dialog already shown.
     */
    public AlertDialog showDeactivatedFromServerDialog(Context context, final DialogInterface.OnClickListener onClickListener) {

        if (context == null) return null;

        AlertDialog.Builder builder =   new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setMessage(context.getString(R.string.deactivated_from_server));
        // The button cancels the dialog and then forwards the same dialog and which value to the
        // caller's listener.
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
            dialog.cancel();
            if (onClickListener != null){
                onClickListener.onClick(dialog, which);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Read after show(), when the button exists; the null check skips styling if it is absent.
        Button closeBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
        if(closeBtn != null) {
            closeBtn.setTextColor(ThemeColorsHelper.getPrimaryColor(context));
            closeBtn.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        return dialog;
    }


    /**
     * Opens this app's system details settings page for a result; the data URI uses the package
     * scheme with the app package name and the TalkFragment canonical name as its fragment.
     */
    private static void openSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), TalkFragment.class.getCanonicalName());
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * option must be non-null; its get() value is matched against the integer value array to find
     * the row to pre-select.
     */
    public void showDefaultHomepageOptionsDialog(Context context, HomepageOption option, final DefaultHomePageDialogListener listener ) {
        int[] valuesArray = context.getResources().getIntArray(R.array.listArrayHomepageOptionsValues);
        String[] optionArray = context.getResources().getStringArray(R.array.listArrayHomepageOptions);

        // Set chosen option in the list
        int index = 0;
        // Row n's label and value come from position n of the two resource arrays; if option.get()
        // equals valuesArray[2], row 2 starts checked, and if nothing matches index stays 0 and
        // the first row is pre-checked.
        for (int i = 0; i < valuesArray.length; ++i) {
            if (valuesArray[i] == option.get()) {
                index = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        // A pick converts the row's value back to a HomepageOption, reports it and then dismisses;
        // listener must be non-null.
        builder.setSingleChoiceItems(optionArray, index, (dialog, which) -> {
            HomepageOption option1 = HomepageOption.fromValue(valuesArray[which]);
            listener.homepageChange(option1);
            dialog.dismiss();
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }


    /**
     * On API levels below Honeycomb (11) the text clipboard takes the string directly; otherwise a
     * plain-text ClipData labeled Copied Text becomes the primary clip.
     */
    private void setClipboard(Context context, String text) {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }



    /**
     * Unlike the other pickers, a selection here does not dismiss the dialog; it stays open until
     * an outside tap or the back key, which then fires listener.dismiss.
     */
    public AlertDialog showIncomingPttIndicationDialog(Context context, IncomingPttIndicationType currNotificationType, boolean areNotificationEnabled, boolean bringAppToForegroundEnabled, final IncomingPttIndicationDialogListener listener) {
        View dialogLayout = getIncomingPttIndicationTypeDialogLayout(context,currNotificationType,areNotificationEnabled, bringAppToForegroundEnabled, listener);
        if (dialogLayout == null) return null;
        // Create custom dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Dialog);
        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RadioGroup settingsRadioGroup = dialogLayout.findViewById(R.id.radioGroup_incoming_ptt_indication_type);
        settingsRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> {

            // dialog is already created here, so this returns only when listener is null.
            if (dialog != null && listener == null) return;

            switch (id) {

                case R.id.radioButton_do_nothing:
                    listener.notificationsTypeChange(IncomingPttIndicationType.none);
                    break;
                case R.id.radioButton_light_up_screen:
                    listener.notificationsTypeChange(IncomingPttIndicationType.light_up_screen);
                    break;
                case R.id.radioButton_open_app:
                    listener.notificationsTypeChange(IncomingPttIndicationType.open_app);
                    break;

                default:
                    break;
            }

        });


        dialog.setOnDismissListener(dialogInterface -> {
            if(listener != null){
                listener.dismiss();
            }
        });

        if (dialog != null) {
            dialog.show();
        }


        return dialog;

    }

    /**
     * The message format receives maxPinned, so a limit of 5 puts 5 into the text; the OK button
     * only dismisses.
     */
    public static void openExceedMaxPinnedDialog(Context context, int maxPinned) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        AlertDialog alertDialog = builder.create();

        // Setting Dialog Message
        alertDialog.setMessage(String.format(context.getString(R.string.exceed_max_pinned_alert), maxPinned));
        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                (dialog, which) -> dialog.dismiss());
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Same value-to-row mapping as the homepage picker: method must be non-null, an unmatched
     * value pre-checks row 0, and listener must be non-null; this one uses the default dialog
     * theme.
     */
    public static void showUserLocationMethodDialog(Context context,UserLocationMethod method, final LocationDialogListener listener) {
        final int[] methodValues = context.getResources().getIntArray(R.array.listValuesUserLocationMethod);
        String[] methodStrings = context.getResources().getStringArray(R.array.listArrayUserLocationMethod);

        // set setting already selected
        int index=0;
        for (int i=0; i < methodValues.length; ++i) {
            if (methodValues[i] == method.get()) {
                index = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(methodStrings, index, (dialog, which) -> {
            UserLocationMethod method1 = UserLocationMethod.fromValue(methodValues[which]);
            listener.locationChange(method1);
            dialog.dismiss();
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Not cancelable and both buttons dismiss rather than cancel, so cancelListener runs only if
     * the caller cancels the returned dialog itself.
     */
    public static AlertDialog showLimitedFunctionalityAlert(Activity activity, int resId, int requestCode, DialogInterface.OnCancelListener cancelListener) {

        AlertDialog alertDialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setTitle(R.string.functionalityLimited);
        builder.setMessage(resId);
        builder.setCancelable(false);
        // Settings open before the dialog closes; on return the activity receives requestCode in
        // onActivityResult.
        builder.setPositiveButton(R.string.open_settings, (dialog, which) -> {
            openSettings(activity , requestCode); // open settings page with appropriate request code
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.no_thanks, (dialog, which) -> dialog.dismiss());
        builder.setOnCancelListener(cancelListener);
        alertDialog = builder.create();
        alertDialog.show();

        return alertDialog;
    }

    /**
     * Untitled, non-cancelable dialog that only its close text can shut; if inflation fails
     * nothing is shown.
     */
    public static void showUnassignedUser(Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_unassigned_user, null, false);
        if(binding == null) return;

        View dialogLayout = binding.getRoot();

        dialog.setContentView(dialogLayout);

        TextView close = dialog.findViewById(R.id.textViewClose);
        close.setOnClickListener(view -> dialog.dismiss());

        dialog.show();

    }

    /**
     * The copy button reads the text view rather than the imei argument, so it copies whatever is
     * displayed, and a toast confirms the copy.
     */
    public AlertDialog showDeviceImeiDialog(Context context, String imei) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_imei, null);
        TextView imeiText = view.findViewById(R.id.editTextImei);

        if(imeiText != null) {
            imeiText.setText(imei);
        }

        ImageView copyBtn = view.findViewById(R.id.imageViewCopy);
        copyBtn.setOnClickListener(view1 -> {
            // Copy the IMEI to the clipboard
            setClipboard(context, imeiText.getText().toString());
            Toast.makeText(context, R.string.text_copied, Toast.LENGTH_SHORT).show();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // The window is null-checked here before the transparent background is applied.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        return dialog;
    }

    /**
     * Same pick-then-dismiss flow as the notification picker, but with the AlertDialogStyle theme,
     * no dismiss callback and no return value, so callers cannot close it themselves.
     */
    public void showDisplayModeDialog(Context context, DisplayMode currDisplayMode, final DisplayModeDialogListener listener) {

        View dialogLayout = getDisplayModeDialogLayout(context, currDisplayMode);
        if (dialogLayout == null) return;

        // Create custom dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();


        RadioGroup settingsRadioGroup = dialogLayout.findViewById(R.id.radioGroup_display_mode_state);
        settingsRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> {

            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            if (listener == null) return;
            switch (id) {
                case R.id.radioButton_light_mode:
                    listener.displayModeChange(DisplayMode.Light);
                    break;
                case R.id.radioButton_dark_mode:
                    listener.displayModeChange(DisplayMode.Dark);
                    break;
                case R.id.radioButton_system_default:
                    listener.displayModeChange(DisplayMode.System_default);
                    break;
                default:
                    break;
            }
        });

        if(alertDialog != null) {
            alertDialog.show();
        }
    }


    /**
     * Pre-checks the current mode before showDisplayModeDialog attaches its change listener; any
     * mode outside the three listed falls back to System default.
     */
    private View getDisplayModeDialogLayout(Context context, DisplayMode currDisplayMode) {

        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_display_mode, null, false);
        if(binding == null) {
            return null;
        }
        View view = binding.getRoot();
        RadioGroup settingsRadioGroup = view.findViewById(R.id.radioGroup_display_mode_state);

        switch (currDisplayMode) {
            case Light:
                settingsRadioGroup.check(R.id.radioButton_light_mode);
                break;
            case Dark:
                settingsRadioGroup.check(R.id.radioButton_dark_mode);
                break;
            case System_default:
                settingsRadioGroup.check(R.id.radioButton_system_default);
                break;
            default:
                settingsRadioGroup.check(R.id.radioButton_system_default);
                break;
        }

        return view;
    }


    /**
     * Sizes a layout to screen percentages from integer resources: on a 1080x1920 display with 80
     * and 50 percent, width is 1080*80/100 = 864 and height 1920*50/100 = 960, multiplying before
     * the integer division so truncation happens once.
     */
    public static View inflateDialogWithSize(Context context , int layoutId) {

        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, null, false);
        //get root view
        if(binding == null) {
            return null;
        }
        View dialogLayout = binding.getRoot();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        // Without a window manager the metrics keep their zero defaults, giving a minimum size of
        // 0 by 0.
        if(wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // dialog size as a percentage of the screen, taken from resources
        int dialogWidth = screenWidth * context.getResources().getInteger(R.integer.update_version_dialog_percent_width) / 100;
        int dialogHeight = screenHeight * context.getResources().getInteger(R.integer.update_version_dialog_percent_height) / 100;

        dialogLayout.setMinimumWidth(dialogWidth);
        dialogLayout.setMinimumHeight(dialogHeight);

        // The content view is optional; when present it gets the exact computed size so it fills
        // the new minimum.
        RelativeLayout contentLayout = dialogLayout.findViewById(R.id.relativeLayout_content);
        if(contentLayout != null) {
            //change content layout width and height to also fit dialog size change
            contentLayout.getLayoutParams().width = dialogWidth;
            contentLayout.getLayoutParams().height = dialogHeight;
        }

        return dialogLayout;
    }


    /**
     * Returns null on a null context or failed inflation; a null currentSelected leaves no button
     * checked.
     */
    private View getIncomingPttIndicationTypeDialogLayout(Context context, IncomingPttIndicationType currentSelected, boolean areNotificationEnabled, boolean bringAppToForegroundEnabled, IncomingPttIndicationDialogListener listener) {

        if (context == null) return null;

        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_incoming_ptt_indication_type, null, false);
        if (binding == null) return null;
        View dialogLayout = binding.getRoot();
        RadioGroup settingsRadioGroup = dialogLayout.findViewById(R.id.radioGroup_incoming_ptt_indication_type);

        if(settingsRadioGroup != null && currentSelected != null)   {
            switch (currentSelected) {
                case none:
                    settingsRadioGroup.check(R.id.radioButton_do_nothing);
                    break;
                case light_up_screen:
                    settingsRadioGroup.check(R.id.radioButton_light_up_screen);
                    break;
                case open_app:
                    settingsRadioGroup.check(R.id.radioButton_open_app);
                    break;
            }
        }


        // When notifications are off, a hint is shown and the light-up-screen option is dimmed to
        // half alpha and disabled so it cannot be picked.
        if(!areNotificationEnabled){
            TextView enableNotification = dialogLayout.findViewById(R.id.textViewEnableNotification);
            enableNotification.setVisibility(View.VISIBLE);

            RadioButton radioButton = dialogLayout.findViewById(R.id.radioButton_light_up_screen);
            radioButton.setEnabled(false);
            radioButton.setAlpha(0.5f);
        }

        // Only when open app is already the current choice, foreground launch is off and the
        // device runs Android Q or later: the option is dimmed but left enabled, and its click
        // listener reacts because clicking an already-checked radio does not fire the group's
        // change listener.
        if(currentSelected == IncomingPttIndicationType.open_app){
            if(!bringAppToForegroundEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TextView enableOpenApp = dialogLayout.findViewById(R.id.textViewEnableOpenApp);
                enableOpenApp.setVisibility(View.VISIBLE);

                RadioButton radioButton = dialogLayout.findViewById(R.id.radioButton_open_app);
                radioButton.setAlpha(0.5f);
                radioButton.setOnClickListener(view -> listener.onOpenAppWhenButtonAlreadySelected());
            }
        }

        return dialogLayout;
    }

    /**
     * Returns null on a null context or failed inflation; currNotificationType must be non-null
     * for the switch, and titleStrId is a string resource shown in the header.
     */
    private View getNotificationTypeDialogLayout(Context context, NotificationsType currNotificationType, int titleStrId) {

        if (context == null) return null;

        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_notification_type, null, false);
        if (binding == null) return null;
        View dialogLayout = binding.getRoot();
        RadioGroup settingsRadioGroup = dialogLayout.findViewById(R.id.radioGroup_notification_type);

        if(settingsRadioGroup != null)   {
            switch (currNotificationType) {
                case NONE:
                    settingsRadioGroup.check(R.id.radioButton_no_notification);
                    break;
                case IN_APP_ONLY:
                    settingsRadioGroup.check(R.id.radioButton_in_app_notification);
                    break;
                case OS_ONLY:
                    settingsRadioGroup.check(R.id.radioButton_os_notification);
                    break;
                case ALL:
                    settingsRadioGroup.check(R.id.radioButton_all_notification);
                    break;
            }
        }
        TextView textViewNotificationHeader = dialogLayout.findViewById(R.id.textViewHeader);
        textViewNotificationHeader.setText(titleStrId);

        return dialogLayout;
    }



}
