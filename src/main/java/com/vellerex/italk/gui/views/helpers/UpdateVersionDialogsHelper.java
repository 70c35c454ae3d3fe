/*
 * Builds and manages six update dialogs, each inflated once, sized to a percentage of the screen,
 * and kept in a field so later calls re-show the same instance. The two public entry points, for a
 * mandatory and a recommended update, first dismiss the dialogs that would conflict. They then
 * pick a dialog from whether the version manager reports Google Play or a download URL as
 * available, and with neither they show the access-failed dialog instead. Buttons inside the
 * dialogs call the manager to open Play, download from the URL or postpone a mandatory update, or
 * open the steps and reasons dialogs on top.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ApplicationVersionsManager;

// dialogs for a recommended or required application update from google play or the download url
public class UpdateVersionDialogsHelper {

    /**
     * Used by every show path and click handler; nothing in this class assigns it, so it must be
     * set before any public show method runs, which the subclass does on construction.
     */
    ApplicationVersionsManager applicationVersionsManager;

    /**
     * Each dialog field stays null until its dialog is first shown, then holds that instance for
     * reuse; the close methods dismiss it without clearing the field.
     */
    AlertDialog dialogDownloadUpdateSteps;
    AlertDialog DialogUpdateReasons;
    AlertDialog dialogAccessFailed;
    AlertDialog dialogRecommendedUpgradeVersion;
    AlertDialog dialogMandatoryUpdateNow;
    AlertDialog dialogMandatoryUpdateWithDelayOption;

    /**
     * With Play or the URL available, a blacklisted version gets the no-delay dialog and any other
     * version gets the dialog whose postpone button depends on canDelayUpdate. For example, Play
     * unavailable, URL available and not blacklisted leads to the delay-option dialog, whose
     * update button then falls back to the download steps. With neither source, both mandatory
     * dialogs are closed and access-failed is shown as non-cancelable.
     */
    public void showDialogMandatoryUpdateVersion(Context context, boolean canDelayUpdate, boolean isVersionBlackListed) {
        // Each mandatory helper closes the other mandatory dialog itself, so only the unrelated
        // dialogs are closed here.
        closeDialogUpdateReasons();
        closeDialogAccessFailed();
        closeDialogRecommendedUpgradeVersion();
        closeDialogDownloadUpdateSteps();
        if (applicationVersionsManager.isGooglePlayAvailable() || applicationVersionsManager.isDownloadUrlAvailable()) {
            if (!isVersionBlackListed) {
                showDialogMandatoryUpdateWithDelayOption(context, canDelayUpdate);
            }
            else {
                showDialogMandatoryUpdateNow(context);
            }
        } else {
            closeDialogMandatoryUpdateNow();
            closeDialogMandatoryUpdateWithDelayOption();
            showDialogAccessFailed(context, true);
        }
    }

    /**
     * Only the first call wires the back arrow and the update button, which downloads from the
     * URL; later calls just re-show it. It is cancelable, so the back key can dismiss it, leaving
     * the dialog that opened it underneath.
     */
    public void showDialogDownloadUpdateSteps(Context context) {
        if (dialogDownloadUpdateSteps == null) {
            View dialogCombinedView = inflateDialogWithSize(context, R.layout.dialog_download_update_steps);
            dialogDownloadUpdateSteps = showDialog(context, dialogCombinedView, true);
            View imageViewArrowBack = dialogCombinedView.findViewById(R.id.imageViewArrowBack);
            // The field is read at click time, by which point showDialog has already assigned it.
            imageViewArrowBack.setOnClickListener(v -> dialogDownloadUpdateSteps.dismiss());
            View viewButtonUpdateVersion = dialogCombinedView.findViewById(R.id.buttonUpdateVersion);
            viewButtonUpdateVersion.setOnClickListener(v -> applicationVersionsManager.downloadAppNewVersionFromUrl());
        } else {
            if (!dialogDownloadUpdateSteps.isShowing()) {
                dialogDownloadUpdateSteps.show();
            }
        }
    }

    /**
     * The user can close this dialog only through Remind later, as it is not cancelable. The
     * having-trouble link appears only when both Play and the URL are available, since with only
     * the URL the update button already leads to the steps; this choice and the listeners are
     * fixed when the dialog is first built.
     */
    public void showDialogRecommendedUpgradeVersion(Context context) {
        closeDialogUpdateReasons();
        closeDialogAccessFailed();
        closeDialogDownloadUpdateSteps();
        closeDialogMandatoryUpdateWithDelayOption();
        closeDialogMandatoryUpdateNow();
        // Without any update source there is nothing to offer, so a cancelable access-failed
        // dialog is shown instead.
        if (!applicationVersionsManager.isGooglePlayAvailable() && !applicationVersionsManager.isDownloadUrlAvailable()) {
            showDialogAccessFailed(context, false);
            return;
        }
        if (dialogRecommendedUpgradeVersion == null) {
            View view = inflateDialogWithSize(context, R.layout.dialog_recommended_update_version);
            TextView textViewHavingTrouble = (TextView) view.findViewById(R.id.textViewHavingTrouble);
            if (applicationVersionsManager.isDownloadUrlAvailable() && applicationVersionsManager.isGooglePlayAvailable()) {
                textViewHavingTrouble.setVisibility(View.VISIBLE);
                textViewHavingTrouble.setOnClickListener(v -> showDialogDownloadUpdateSteps(context));
            }
            view.findViewById(R.id.buttonUpdateVersion).setOnClickListener(v -> {
                if (applicationVersionsManager.isGooglePlayAvailable()) {
                    applicationVersionsManager.openGooglePlayServiceToDownloadApp();
                } else {
                    showDialogDownloadUpdateSteps(context);
                }
            });
            View buttonRemindLater = view.findViewById(R.id.buttonRemindLater);
            buttonRemindLater.setOnClickListener(v -> dialogRecommendedUpgradeVersion.dismiss());
            dialogRecommendedUpgradeVersion = showDialog(context, view, false);
        } else {
            if (!dialogRecommendedUpgradeVersion.isShowing()) {
                dialogRecommendedUpgradeVersion.show();
            }
        }
    }

    /**
     * Cancelable dialog, closed by its back arrow or the back key; it opens from the why-get-it
     * links and stacks over the mandatory dialog.
     */
    public void showDialogUpdateReasons(Context context) {
        if (DialogUpdateReasons == null) {
            View view = inflateDialogWithSize(context, R.layout.dialog_update_reason);
            DialogUpdateReasons = showDialog(context, view, true);
            View imageViewArrowBack = view.findViewById(R.id.imageViewArrowBack);
            imageViewArrowBack.setOnClickListener(v -> DialogUpdateReasons.dismiss());
        } else {
            if (!DialogUpdateReasons.isShowing()) {
                DialogUpdateReasons.show();
            }
        }
    }

    /**
     * isMandatory is applied only when the dialog is first built: it makes the dialog
     * non-cancelable and hides the back arrow without wiring it, so the user cannot dismiss it.
     * INVISIBLE rather than GONE keeps the arrow's space in the layout. Later calls re-show the
     * existing instance with the settings from that first build.
     */
    public void showDialogAccessFailed(Context context, boolean isMandatory) {
        if (dialogAccessFailed == null) {
            View view = inflateDialogWithSize(context, R.layout.dialog_access_failed);
            dialogAccessFailed = showDialog(context, view, !isMandatory);
            ImageView imageViewArrowBack = (ImageView) view.findViewById(R.id.imageViewArrowBack);
            imageViewArrowBack.setVisibility(isMandatory ? View.INVISIBLE : View.VISIBLE);
            if (!isMandatory) {
                imageViewArrowBack.setOnClickListener(v -> dialogAccessFailed.dismiss());
            }
        } else {
            if (!dialogAccessFailed.isShowing()) {
                dialogAccessFailed.show();
            }
        }
    }

    /**
     * A null field means the dialog was never built, so it reports false, as do the three checks
     * below.
     */
    public boolean dialogRecommendedUpgradeVersionIsShowing() {
        if (dialogRecommendedUpgradeVersion == null) {
            return false;
        }
        return dialogRecommendedUpgradeVersion.isShowing();
    }

    public boolean dialogAccessFailedVersionIsShowing() {
        if (dialogAccessFailed == null) {
            return false;
        }
        return dialogAccessFailed.isShowing();
    }

    public boolean dialogUpdateReasonsIsShowing() {
        if (DialogUpdateReasons == null) {
            return false;
        }
        return DialogUpdateReasons.isShowing();
    }

    public boolean dialogDownloadUpdateStepsIsShowing() {
        if (dialogDownloadUpdateSteps == null) {
            return false;
        }
        return dialogDownloadUpdateSteps.isShowing();
    }

    /**
     * Dismisses all six but keeps the instances, so the next show call re-shows them rather than
     * rebuilding.
     */
    public void closeAllUpdateDialogs() {
        closeDialogMandatoryUpdateWithDelayOption();
        closeDialogMandatoryUpdateNow();
        closeDialogAccessFailed();
        closeDialogDownloadUpdateSteps();
        closeDialogRecommendedUpgradeVersion();
        closeDialogUpdateReasons();
    }

    private void closeDialogUpdateReasons() {
        if (DialogUpdateReasons != null) {
            DialogUpdateReasons.dismiss();
        }
    }

    private void closeDialogAccessFailed() {
        if (dialogAccessFailed != null) {
            dialogAccessFailed.dismiss();
        }
    }

    private void closeDialogRecommendedUpgradeVersion() {
        if (dialogRecommendedUpgradeVersion != null) {
            dialogRecommendedUpgradeVersion.dismiss();
        }
    }

    private void closeDialogDownloadUpdateSteps() {
        if (dialogDownloadUpdateSteps != null) {
            dialogDownloadUpdateSteps.dismiss();
        }
    }

    private void closeDialogMandatoryUpdateNow() {
        if (dialogMandatoryUpdateNow != null) {
            dialogMandatoryUpdateNow.dismiss();
        }
    }

    private void closeDialogMandatoryUpdateWithDelayOption() {
        if (dialogMandatoryUpdateWithDelayOption != null) {
            dialogMandatoryUpdateWithDelayOption.dismiss();
        }
    }

    /**
     * Unlike the other dialogs, the views below are set up on every call, not only the first, so a
     * later call with a different canDelayUpdate or source availability updates the dialog already
     * on screen.
     */
    private void showDialogMandatoryUpdateWithDelayOption(Context context, boolean canDelayUpdate) {
        // The two mandatory dialogs are exclusive; showing one closes the other.
        closeDialogMandatoryUpdateNow();
        if (dialogMandatoryUpdateWithDelayOption == null) {
            View dialogCombinedView = inflateDialogWithSize(context, R.layout.dialog_mandatory_upgrade_version);
            dialogMandatoryUpdateWithDelayOption = showDialog(context, dialogCombinedView, false);
        } else {
            if (!dialogMandatoryUpdateWithDelayOption.isShowing()) {
                dialogMandatoryUpdateWithDelayOption.show();
            }
        }
        // Looking views up through the dialog works because it has just been shown, which installs
        // its content.
        View viewButtonUpdateVersion = dialogMandatoryUpdateWithDelayOption.findViewById(R.id.buttonUpdateVersion);
        viewButtonUpdateVersion.setOnClickListener(v -> {
            if (applicationVersionsManager.isGooglePlayAvailable()) {
                applicationVersionsManager.openGooglePlayServiceToDownloadApp();
            } else {
                showDialogDownloadUpdateSteps(context);
            }
        });
        Button buttonGiveMeFiveMinutes = (Button) dialogMandatoryUpdateWithDelayOption.findViewById(R.id.buttonGiveMeFiveMinutes);
        TextView textViewUpdateExplain = (TextView) dialogMandatoryUpdateWithDelayOption.findViewById(R.id.textViewUpdateExplain);
        if (canDelayUpdate) {
            textViewUpdateExplain.setVisibility(View.VISIBLE);
            buttonGiveMeFiveMinutes.setVisibility(View.VISIBLE);
            // Lets the manager record the postponement, then dismisses; since the dialog is not
            // cancelable, this button is how the user dismisses it while a delay is allowed.
            buttonGiveMeFiveMinutes.setOnClickListener(v -> {
                applicationVersionsManager.delayTheMandatoryUpdate();
                dialogMandatoryUpdateWithDelayOption.dismiss();
            });
        } else {
            // INVISIBLE keeps the hidden views' space, so the layout does not shift between the
            // two modes.
            textViewUpdateExplain.setVisibility(View.INVISIBLE);
            buttonGiveMeFiveMinutes.setVisibility(View.INVISIBLE);
        }
        TextView textViewHavingTrouble = (TextView) dialogMandatoryUpdateWithDelayOption.findViewById(R.id.textViewHavingTrouble);
        if (applicationVersionsManager.isDownloadUrlAvailable() && applicationVersionsManager.isGooglePlayAvailable()) {
            textViewHavingTrouble.setVisibility(View.VISIBLE);
            textViewHavingTrouble.setOnClickListener(v -> showDialogDownloadUpdateSteps(context));
        } else {
            textViewHavingTrouble.setVisibility(View.INVISIBLE);
        }
        View textViewWhyGetIt = dialogMandatoryUpdateWithDelayOption.findViewById(R.id.textViewWhyGetIt);
        textViewWhyGetIt.setOnClickListener(v -> showDialogUpdateReasons(context));
    }

    /**
     * Mandatory dialog with no postpone option; unlike the delay-option dialog, its listeners and
     * having-trouble visibility are set once, when it is built.
     */
    private void showDialogMandatoryUpdateNow(Context context) {
        closeDialogMandatoryUpdateWithDelayOption();
        if (dialogMandatoryUpdateNow == null) {
            View view = inflateDialogWithSize(context, R.layout.dialog_mandatory_upgrade_after_five_minutes);
            View viewButtonUpdateVersion = view.findViewById(R.id.buttonUpdateVersion);
            viewButtonUpdateVersion.setOnClickListener(v -> {
                if (applicationVersionsManager.isGooglePlayAvailable()) {
                    applicationVersionsManager.openGooglePlayServiceToDownloadApp();
                } else {
                    showDialogDownloadUpdateSteps(context);
                }
            });
            TextView textViewHavingTrouble = (TextView) view.findViewById(R.id.textViewHavingTrouble);

            if (applicationVersionsManager.isDownloadUrlAvailable() && applicationVersionsManager.isGooglePlayAvailable()) {
                textViewHavingTrouble.setVisibility(View.VISIBLE);
                textViewHavingTrouble.setOnClickListener(v -> showDialogDownloadUpdateSteps(context));
            } else {
                textViewHavingTrouble.setVisibility(View.INVISIBLE);
            }

            view.findViewById(R.id.textViewWhyGetIt).setOnClickListener(v -> showDialogUpdateReasons(context));

            dialogMandatoryUpdateNow = showDialog(context, view, false);
        } else {
            if (!dialogMandatoryUpdateNow.isShowing()) {
                dialogMandatoryUpdateNow.show();
            }
        }
    }

    /**
     * Returns null only for a null view; otherwise the dialog is already showing when returned, so
     * callers assign their field after it appears.
     */
    private AlertDialog showDialog(Context context, View view, boolean cancelable) {
        if (view == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.VersionUpdateAlertDialogStyle);
        builder.setView(view);

        AlertDialog alertDialog = builder.create();

        // Touches outside never close it; the cancelable flag decides whether the back key does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(cancelable);
        // A fully transparent window background leaves only the inflated layout visible, without
        // the default dialog background colour.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();
        return alertDialog;

    }

    /**
     * Inflate dialog with screen size attributes
     *
     * @param context dialog context
     * @param layout  dialog inflate layout
     * @return the inflated root view, or null if inflation failed
     */
    private View inflateDialogWithSize(Context context, int layout) {
        // No parent is passed, so the root's own layout size attributes are not applied; the
        // minimum size set below governs the dialog's size instead.
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(context), layout, null, false);
        // A plain layout (no data binding: the update reasons, access failed) has no binding.
        View dialogCombinedView = viewDataBinding != null ? viewDataBinding.getRoot() : LayoutInflater.from(context).inflate(layout, null, false);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = context.getResources().getInteger(R.integer.update_version_dialog_percent_width),
                height = context.getResources().getInteger(R.integer.update_version_dialog_percent_height);
        // Percentages come from integer resources; multiplying before dividing keeps precision,
        // e.g. 90 percent of 1080 pixels gives 97200 / 100 = 972, with any fraction truncated.
        int widthLayout = (width * metrics.widthPixels) / 100;
        int heightLayout = (height * metrics.heightPixels) / 100;
        dialogCombinedView.setMinimumWidth(widthLayout);
        dialogCombinedView.setMinimumHeight(heightLayout);

        // Only layouts with this content container get an exact size; others rely on the minimum
        // size alone.
        RelativeLayout layoutDialog = (RelativeLayout) dialogCombinedView.findViewById(R.id.relativeLayout_content);
        if (layoutDialog != null) {
            layoutDialog.getLayoutParams().width = widthLayout;
            layoutDialog.getLayoutParams().height = heightLayout;
        }
        return dialogCombinedView;
    }
}
