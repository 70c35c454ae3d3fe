/*
 * Shows the signed-in user's account screen: profile image, name, role colour swatch, own
 * presence, an update banner and rows that open sub-screens or dialogs. AndroidAnnotations injects
 * the views and beans, and afterViews fills the identity fields and hidden-row visibility once.
 * onResume refreshes presence and the update banner and attaches row click listeners, which
 * onPause removes. EventBus subscribers rerun the same refresh methods when connectivity, account,
 * emergency, presence, version or profile image change. setPresencePart is the shared presence
 * refresh path and ends by calling the hosting context through OnSelfPresenceChangedListener, so
 * the host activity needs to implement that interface.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Debug;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.ExitActivity;
import com.vellerex.italk.gui.activities.SplashActivity_;
import com.vellerex.italk.gui.events.UIAccountLoadedEvent;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.events.UIEmergencyEvent;
import com.vellerex.italk.gui.events.UIMyUserPresenceChangeEvent;
import com.vellerex.italk.gui.events.UINewApplicationVersionEvent;
import com.vellerex.italk.gui.events.UIServiceConnectionStateChangedEvent;
import com.vellerex.italk.gui.events.UIUserProfileImageChangedEvent;
import com.vellerex.italk.gui.fragments.settings.GlanceSettingsFragment;
import com.vellerex.italk.gui.fragments.settings.GlanceSettingsFragment_;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.ApplicationVersionsManager;
import com.vellerex.italk.gui.managers.ContactImageManager;
import com.vellerex.italk.gui.managers.DisplayAppManager;
import com.vellerex.italk.gui.managers.LoginManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.helpers.ContactPresenceHelper;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.vellerex.italk.gui.views.helpers.DrawableHelper;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.helpers.UpdateVersionDialogsHelper;
import com.vellerex.italk.gui.views.listeners.MultiClickListener;
import com.vellerex.italk.gui.views.widgets.CircleImageView;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.VersionStatus;
import com.pelberen.sdk.models.presence.PresenceMode;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_account_details)
public class AccountDetailsFragment extends BaseFragment {
    public static final String TAG = "AccountDetailsFragment";

    @ViewById(R.id.relativeLayoutOnline)
    RelativeLayout relativeLayoutOnline;

    @ViewById(R.id.relativeLayoutExit)
    RelativeLayout relativeLayoutExit;

    @ViewById(R.id.relativeLayoutLogOut)
    RelativeLayout relativeLayoutLogOut;

    @ViewById(R.id.relativeLayoutHelpPart)
    RelativeLayout relativeLayoutHelpPart;

    @ViewById(R.id.relativeLayoutUpdateVersionPart)
    RelativeLayout relativeLayoutUpdateVersionPart;

    @ViewById(R.id.relativeLayoutNotificationsPart)
    RelativeLayout relativeLayoutNotificationsPart;

    @ViewById(R.id.textViewUpdateVersionNumber)
    TextView textViewUpdateVersionNumber;

    @ViewById(R.id.relativeLayoutPresencePart)
    RelativeLayout relativeLayoutPresencePart;

    /**
     * Toggled against relativeLayoutSettingsPart by openPresencePart, so at most one of the two is
     * shown after a toggle.
     */
    @ViewById(R.id.relativeLayoutLoginPart)
    View relativeLayoutLoginPart;

    @ViewById(R.id.relativeLayoutPrivacyPart)
    RelativeLayout relativeLayoutPrivacyPart;

    @ViewById(R.id.textViewContactId)
    TextView textViewContactId;

    @ViewById(R.id.textViewContactDisplayName)
    TextView textViewContactDisplayName;

    @ViewById(R.id.textViewUserPresence)
    TextView textViewUserPresence;

    @ViewById(R.id.textViewDevelopedBy)
    TextView textViewDevelopedBy;

    @ViewById(R.id.textViewDevelopedByUpdatePanel)
    TextView textViewDevelopedByUpdatePanel;

    @ViewById(R.id.imageViewPresence)
    ImageView imageViewPresence;

    @ViewById(R.id.userPresenceButton)
    UserPresenceButton userPresenceButton;

    @ViewById(R.id.circleImageViewContact)
    CircleImageView imageViewContact;

    @ViewById(R.id.imageViewContactRoleColor)
    ImageView imageViewContactRoleColor;

    @ViewById(R.id.relativeLayoutSoundPart)
    RelativeLayout relativeLayoutSoundPart;

    @ViewById(R.id.relativeLayoutAppSettingsPart)
    RelativeLayout relativeLayoutAppSettingsPart;

    @ViewById(R.id.relativeLayoutPreferencesPart)
    RelativeLayout relativeLayoutPreferencesPart;

    @ViewById(R.id.relativeLayoutDarkLightPart)
    RelativeLayout relativeLayoutDarkLightPart;

    @ViewById(R.id.relativeLayoutTechnicianSettingsPart)
    RelativeLayout relativeLayoutTechnicianSettingsPart;

    @ViewById(R.id.buttonUpdateVersion)
    Button buttonUpdateVersion;

    @ViewById(R.id.imageViewPresenceArrow)
    ImageView imageViewPresenceArrow;

    /**
     * Its visibility decides which arrow icon setPresenceButton and openPresencePart show: down
     * when this part is visible, up otherwise.
     */
    @ViewById(R.id.relativeLayoutSettingsPart)
    View relativeLayoutSettingsPart;

    @ViewById(R.id.scrollView)
    ScrollView scrollView;

    @ViewById(R.id.imageViewBackButton)
    ImageView imageViewBackButton;

    @ViewById(R.id.imageViewSettingBackground)
    ImageView imageViewSettingBackground;

    @Bean
    ContactImageManager contactImageManager;

    /**
     * Pixel size from a dimension resource, passed as both width and height when the profile image
     * is loaded.
     */
    @DimensionPixelSizeRes(R.dimen.contact_item_image_size)
    int registerContactBigImageSize;

    @Bean
    UpdateVersionDialogsHelper updateVersionDialogsHelper;

    @Bean
    ApplicationVersionsManager applicationVersionsManager;

    /**
     * Holds the current display mode shown in the dialog and receives the mode the user picks.
     */
    @Bean
    DisplayAppManager dayNightModeManager;

    @Bean
    DialogHelper dialogHelper;

    @Bean
    SettingsManager settingsManager;

    @Bean
    ApplicationDataManager applicationDataManager;

    @Bean
    ServiceConnectionManager serviceConnectionManager;

    @Bean
    VoiceManager voiceManager;

    @Bean
    LoginManager loginManager;


    /**
     * Runs once after view injection. The identity fields are filled before the tap listener is
     * set, and the hidden-row visibility checks run last because they may turn the rows on when a
     * debugger is attached.
     */
    @AfterViews
    protected void afterViews() {
        setRegisterUserImage();
        setRegisterUserName();
        setRegisterUserRoleColor();
        setImageViewContactClickListener();
        setTextViewDevelopedBy(textViewDevelopedBy);
        setSettingsItemVisibility();
        setTechnicianSettingsItemVisibility();
    }

    /**
     * Runs on every return to the screen. Presence and the update banner are recomputed here
     * rather than only in afterViews, so changes made while the fragment was paused appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPresencePart();
        // The recommended-update flag selects the banner; showUpdatePanel(true) still shows
        // nothing if no version string is available.
        if (applicationVersionsManager.isRecommendedUpdate()) {
            showUpdatePanel(true);
        } else {
            showUpdatePanel(false);
        }

        // Row listeners are attached here and cleared in onPause, so taps while paused do nothing.
        relativeLayoutOnline.setOnClickListener(v -> changePresenceToOnline());

        relativeLayoutExit.setOnClickListener(v -> exit());
        relativeLayoutLogOut.setOnClickListener(v -> logOut());
        relativeLayoutHelpPart.setOnClickListener(v -> openHelpPart());
        relativeLayoutPresencePart.setOnClickListener(v -> openPresencePart());
        imageViewPresenceArrow.setOnClickListener(v -> openPresencePart());
        relativeLayoutPrivacyPart.setOnClickListener(v -> openPrivacyPart());
        relativeLayoutAppSettingsPart.setOnClickListener(v -> openSettings());
        relativeLayoutTechnicianSettingsPart.setOnClickListener(v -> openTechnicianSettings());
        buttonUpdateVersion.setOnClickListener(v -> updateVersion());
        relativeLayoutSoundPart.setOnClickListener(v -> openSoundPart());
        relativeLayoutPreferencesPart.setOnClickListener(v -> openPreferencesPart());
        relativeLayoutDarkLightPart.setOnClickListener(v -> showDisplayModeDialog());
        relativeLayoutNotificationsPart.setOnClickListener(v -> openNotificationsPart());
        // Unlike the rows, the back button keeps this listener through onPause because onPause
        // never clears it.
        imageViewBackButton.setOnClickListener((view) -> {
            getActivity().onBackPressed();
        });

        // Identity is filled again on each resume so a changed name, image or role colour shows.
        // Any exception is dropped, so a failure here cannot stop the rest of onResume.
        try {
            setRegisterUserName();
            setRegisterUserImage();
            setRegisterUserRoleColor();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears each listener set in onResume except the back button's.
        relativeLayoutOnline.setOnClickListener(null);

        relativeLayoutExit.setOnClickListener(null);
        relativeLayoutLogOut.setOnClickListener(null);
        relativeLayoutHelpPart.setOnClickListener(null);
        relativeLayoutPresencePart.setOnClickListener(null);
        imageViewPresenceArrow.setOnClickListener(null);
        relativeLayoutPrivacyPart.setOnClickListener(null);
        relativeLayoutAppSettingsPart.setOnClickListener(null);
        relativeLayoutTechnicianSettingsPart.setOnClickListener(null);
        buttonUpdateVersion.setOnClickListener(null);
        relativeLayoutSoundPart.setOnClickListener(null);
        relativeLayoutPreferencesPart.setOnClickListener(null);
        relativeLayoutDarkLightPart.setOnClickListener(null);
        relativeLayoutNotificationsPart.setOnClickListener(null);
    }

    /**
     * Set only in onAttach when the context implements the interface; otherwise it stays null.
     */
    private OnSelfPresenceChangedListener selfPresenceChangedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSelfPresenceChangedListener) {
            selfPresenceChangedListener = (OnSelfPresenceChangedListener) context;
        }
    }

    private void setTextViewDevelopedBy(TextView textViewDevelopedBy) {
        String version = getString(R.string.gradle_italk_version);
        textViewDevelopedBy.setText(getResources().getString(R.string.copyright) + version);
    }

    /**
     * Returns early while any required view is unbound. When disconnected it hides the online row
     * and status icon, clears the explicit focus-down target (-1 is View.NO_ID) and lets the
     * button show the disconnected presence. When connected, emergency wins over do-not-disturb,
     * and each shows its own icon without updating the button. Only the plain case updates the
     * button.
     */
    private void setPresenceButton() {
        if (imageViewPresence == null || userPresenceButton == null || relativeLayoutOnline == null || imageViewPresenceArrow == null) {
            return;
        }

        if (!applicationDataManager.getMyPresence().isConnected()) {
            relativeLayoutOnline.setVisibility(View.GONE);
            relativeLayoutOnline.setNextFocusDownId(-1);
            imageViewPresence.setVisibility(View.GONE);
            userPresenceButton.setPresence(applicationDataManager.getMyPresence());
            userPresenceButton.refreshDrawableState();
            return;
        }

        if (applicationDataManager.getMyPresence().isEmergency()) {
            imageViewPresence.setVisibility(View.VISIBLE);
            imageViewPresence.setImageResource(R.drawable.sos_presence);
        } else if (applicationDataManager.getMyPresence().isDND()) {
            imageViewPresence.setVisibility(View.VISIBLE);
            imageViewPresence.setImageResource(R.drawable.user_profile_do_not_disturb);
        } else {
            imageViewPresence.setVisibility(View.GONE);
            userPresenceButton.setPresence(applicationDataManager.getMyPresence());
            userPresenceButton.refreshDrawableState();
        }
        // Reached only on the connected path; the disconnected branch returns before this and
        // leaves clickability as it was.
        relativeLayoutPresencePart.setClickable(true);

        // Without SOS there is no explicit focus target below the online row, so directional focus
        // uses the default search.
        if (!applicationDataManager.isEnabledSOS()) {
            relativeLayoutOnline.setNextFocusDownId(-1);
        }

        if (relativeLayoutSettingsPart != null && relativeLayoutSettingsPart.getVisibility() == View.VISIBLE) {
            imageViewPresenceArrow.setImageResource(R.drawable.triangle_down);
        } else {
            imageViewPresenceArrow.setImageResource(R.drawable.triangle_up);
        }
    }


    /**
     * The helper returns resource ids; a value of zero or less means no match, and the previous
     * colour or text stays on screen.
     */
    private void setPresenceTextView() {
        if (textViewUserPresence == null) {
            return;
        }
        textViewUserPresence.setVisibility(View.VISIBLE);

        int presenceTextColor = ContactPresenceHelper.getContactColorResId(applicationDataManager.getMyPresence());
        if (presenceTextColor > 0) {
            textViewUserPresence.setTextColor(ContextCompat.getColor(getActivity(), presenceTextColor));
        }

        int presenceText = ContactPresenceHelper.getContactPresenceTextResId(applicationDataManager.getMyPresence());
        if (presenceText > 0) {
            textViewUserPresence.setText(getResources().getString(presenceText));
        }
    }


    /**
     * Stores the new mode first so that setPresencePart reads the updated presence when it
     * redraws.
     */
    private void changeMyPresence(PresenceMode presenceMode) {
        applicationDataManager.setMyPresenceMode(presenceMode);
        setPresencePart();
    }

    /**
     * Log-out sits on the negative button and cancel on the positive one, so the styling below is
     * paired the same way. The buttons are fetched after show() because AlertDialog creates them
     * only when the dialog is shown.
     */
    private void showLogOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);

        TextView view = new TextView(getContext());
        view.setText(getString(R.string.sign_out_message));
        view.setPadding(10, getResources().getDimensionPixelSize(R.dimen.text_margin), 15, 10);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.wb_bg_dark));
        view.setTextSize(15f);
        view.setFocusable(true);
        builder.setView(view);

        builder.setNegativeButton(getString(R.string.log_out), (dialog, which) -> {
            dialog.cancel();
            handleLogOut();
        });

        builder.setPositiveButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        final AlertDialog dialog = builder.create();
        dialog.show();
        // One params object is shared by both buttons, giving each a 10-pixel bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 10);
        Button nBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Log-out text uses the dark colour at 50% alpha, which makes it weaker than the cancel
        // button in the theme's primary colour.
        nBtn.setTextColor(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(getContext(), R.color.wb_bg_dark), 0.5f));
        nBtn.setBackground(getResources().getDrawable(R.drawable.selection_indication_rect, null));
        nBtn.setLayoutParams(params);
        nBtn.setPadding(10, 10, 10, 0);
        nBtn.setFocusable(true);
        Button pBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pBtn.setTextColor(ThemeColorsHelper.getPrimaryColor(getContext()));
        pBtn.setBackground(getResources().getDrawable(R.drawable.selection_indication_rect, null));
        pBtn.setLayoutParams(params);
        pBtn.setPadding(20, 10, 20, 0);
        pBtn.setFocusable(true);
    }

    /**
     * Logs out, then starts the splash screen in a new task that replaces the current task and
     * keeps no history entry. It then finishes this activity so Back cannot return to the account
     * screen.
     */
    private void handleLogOut() {
        loginManager.logout();
        SplashActivity_.intent(this)
                .flags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        getActivity().finish();
    }


    private void openGroupList() {
        navigate(R.id.nav_default_group);
    }

    private void openFocusModeList() {
        navigate(R.id.nav_focus_mode);
    }


    /**
     * Opens the same settings fragment as openSettings, with the technician flag set.
     */
    protected void openTechnicianSettings() {
        setContentFragment(GlanceSettingsFragment_.builder().isTechnicianSettings(true).build(), GlanceSettingsFragment.TAG, false);
    }

    /**
     * Uses the child fragment manager, so the PDF dialog is tied to this fragment rather than to
     * the activity.
     */
    protected void openHelpPart() {
        FragmentManager fragmentManager = getChildFragmentManager();
        PDFDialogFragment_.builder().build().show(fragmentManager, PDFDialogFragment.LOG_TAG);
    }

    /**
     * Tries sources in a fixed order: the store app when available, then the download-steps dialog
     * when a download URL exists, and otherwise the access-failed dialog.
     */
    private void updateVersion() {
        if (applicationVersionsManager.isGooglePlayAvailable()) {
            applicationVersionsManager.openGooglePlayServiceToDownloadApp();
        } else if (applicationVersionsManager.isDownloadUrlAvailable()) {
            updateVersionDialogsHelper.showDialogDownloadUpdateSteps(getContext());
        } else {
            updateVersionDialogsHelper.showDialogAccessFailed(getContext(), false);
        }
    }

    private void showUpdatePanel(boolean visible) {
        DrawableHelper.setDrawableAutoMirorr(imageViewSettingBackground.getDrawable());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (visible) {
            String availableVersion = applicationVersionsManager.getLastAvailableVersion();
            // If the version string is empty, the method returns before any view changes, so the
            // banner and anchor stay as they were.
            if (TextUtils.isEmpty(availableVersion)) {
                return;
            }
            relativeLayoutUpdateVersionPart.setVisibility(View.VISIBLE);
            textViewDevelopedBy.setVisibility(View.GONE);
            setTextViewDevelopedBy(textViewDevelopedByUpdatePanel);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.relativeLayoutUpdateVersionPart);
            // The version_is_available resource is the format pattern, and availableVersion fills
            // its placeholder.
            textViewUpdateVersionNumber.setText(String.format(getString(R.string.version_is_available), availableVersion));
        } else {
            relativeLayoutUpdateVersionPart.setVisibility(View.GONE);
            textViewDevelopedBy.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.textViewDevelopedBy);
        }
    }

    /**
     * Sound effects are off so the repeated taps are silent. The password dialog opens only while
     * both hidden rows are still locked; after either one is unlocked, seven more taps do nothing.
     */
    private void setImageViewContactClickListener() {
        imageViewContact.setSoundEffectsEnabled(false);
        // Seven taps on the profile image open the hidden settings password dialog
        imageViewContact.setOnClickListener(new MultiClickListener(7) {
            @Override
            public void onRequiredClicksReached() {
                if (!applicationDataManager.isShowSettings() && !applicationDataManager.isShowTechnicianSettings()) {
                    showPasswordAppSettingsDialog();
                }
            }
        });
    }

    /**
     * The default thumbnail is set first, so it stays if the profile image is not displayed or the
     * load throws.
     */
    private void setRegisterUserImage() {
        imageViewContact.setImageResource(R.drawable.contactuser_thumbnail);
        loadUserProfileImage();
    }


    /**
     * The entered text is compared with two string resources. Matching the first unlocks the
     * settings row and matching the second unlocks the technician row. A mismatch unlocks nothing,
     * and empty input returns before any comparison. AlertDialog's button handling still closes
     * the dialog in those cases.
     */
    private void showPasswordAppSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_show_settings, null);
        builder.setView(dialogView);

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.cancel();
        });

        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            EditText editText = dialogView.findViewById(R.id.TextViewPassword);
            String enteredText = editText.getText().toString();
            if (TextUtils.isEmpty(enteredText)) {
                return;
            }

            String settingsPasswordString = getString(R.string.settings_password);
            String technicianSettingsPasswordString = getString(R.string.technician_settings_password);
            if (enteredText.equals(settingsPasswordString)) {
                applicationDataManager.setShowSettings(true);
                setSettingsItemVisibility();
            } else if (enteredText.equals(technicianSettingsPasswordString)) {
                applicationDataManager.setShowTechnicianSettings(true);
                setTechnicianSettingsItemVisibility();
            }
            dialog.cancel();
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Called after show(); taps outside the dialog do not close it, so only the two buttons
        // do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_dark));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_dark));
    }

    /**
     * Example: display name "Ops Desk" with id "1234" shows "Ops Desk" above "1234". An empty name
     * with id "1234" shows "1234" as the name and an empty id line. When both are null or empty,
     * both lines are blank.
     */
    private void setRegisterUserName() {
        String userId = applicationDataManager.getMyUserDisplayId();
        String displayName = applicationDataManager.getMyUserDisplayName();

        if (displayName != null && !displayName.isEmpty()) {
            textViewContactDisplayName.setText(displayName);
            textViewContactId.setText(userId);
        } else {
            if (userId != null && !userId.isEmpty()) {
                textViewContactDisplayName.setText(userId);
            } else {
                textViewContactDisplayName.setText("");
            }
            textViewContactId.setText("");
        }
        // The selected state is what lets a TextView set to marquee ellipsizing scroll long names.
        textViewContactDisplayName.setSelected(true);
    }

    /**
     * Color.parseColor accepts forms such as "#FF0000", "#80FF0000" or a named colour. An
     * unparsable value throws IllegalArgumentException, which leaves isRoleColorApplied false and
     * hides the swatch. An empty value also hides it.
     */
    private void setRegisterUserRoleColor() {
        if (imageViewContactRoleColor == null) {
            return;
        }
        String userRoleColor = applicationDataManager.getMyUserRoleColor();
        boolean isRoleColorApplied = false;
        if (!TextUtils.isEmpty(userRoleColor)) {
            try {
                int intColor = Color.parseColor(userRoleColor);
                imageViewContactRoleColor.setColorFilter(intColor);
                isRoleColorApplied = true;
            } catch (IllegalArgumentException ignored) {

            }
        }
        imageViewContactRoleColor.setVisibility(isRoleColorApplied ? View.VISIBLE : View.GONE);
    }

    /**
     * Any exception from the image manager is logged and not rethrown, so callers such as
     * afterViews continue.
     */
    private void loadUserProfileImage() {
        try {
            if (this.imageViewContact != null) {
                contactImageManager.displayBigImage(applicationDataManager.getMyUserId(), this.imageViewContact, this.registerContactBigImageSize, this.registerContactBigImageSize, true, null);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "loadUserProfileImage error: " + ex.getMessage());
        }
    }

    private void openNotificationsPart() {
        navigate(R.id.nav_notification);
    }

    /**
     * Swaps which of the settings part and login part is visible and sets the arrow to match. This
     * is the same arrow rule setPresenceButton applies on refresh.
     */
    protected void openPresencePart() {
        if (relativeLayoutSettingsPart.getVisibility() == View.VISIBLE) {
            relativeLayoutSettingsPart.setVisibility(View.GONE);
            relativeLayoutLoginPart.setVisibility(View.VISIBLE);
            imageViewPresenceArrow.setImageResource(R.drawable.triangle_up);
        } else {
            relativeLayoutSettingsPart.setVisibility(View.VISIBLE);
            relativeLayoutLoginPart.setVisibility(View.GONE);
            imageViewPresenceArrow.setImageResource(R.drawable.triangle_down);
        }
    }

    protected void openPrivacyPart() {
        navigate(R.id.nav_privacy);
    }

    protected void logOut() {
        showLogOutDialog();
    }

    protected void openSettings() {
        setContentFragment(GlanceSettingsFragment_.builder().build(), GlanceSettingsFragment.TAG, false);
    }


    protected void openSoundPart() {
        navigate(R.id.nav_sound);
    }

    private void openPreferencesPart() {
        navigate(R.id.nav_preferences);
    }

    private void showDisplayModeDialog() {
        dialogHelper.showDisplayModeDialog(getContext(), dayNightModeManager.getDisplayMode(), newDisplayMode -> dayNightModeManager.setDisplayMode(newDisplayMode));
    }


    /**
     * Both hidden-row flags are cleared first so they must be unlocked again. Unbinding and
     * application exit each sit in their own try block, so a failure in one step does not stop the
     * next.
     */
    protected void exit() {
        applicationDataManager.setShowSettings(false);
        applicationDataManager.setShowTechnicianSettings(false);
        loginManager.exit();
        try {
            if (serviceConnectionManager != null) {
                serviceConnectionManager.unbindService();
            }
        } catch (Exception ee) {
        }
        try {
            ExitActivity.exitApplication(getContext());
        } catch (Exception ignored) {
        }
    }

    protected void changePresenceToOnline() {
        changeMyPresence(PresenceMode.available);
    }

    /**
     * setPresenceButton may hide the online row when disconnected. This check then decides
     * visibility again and shows the row only when a settings model is loaded and the user is
     * connected. The host callback runs on every refresh.
     */
    protected void setPresencePart() {
        setPresenceButton();
        setPresenceTextView();
        if (relativeLayoutOnline == null) {
            return;
        }
        if (settingsManager.getSettingsModel() != null && applicationDataManager.isMyUserConnected()) {
            relativeLayoutOnline.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutOnline.setVisibility(View.GONE);
        }
        selfPresenceChangedListener.onSelfPresenceChanged();
    }

    /**
     * When a debugger is attached, the flag is written into the data manager and stays set after
     * the debugger detaches until exit clears it.
     */
    public void setSettingsItemVisibility() {
        if (Debug.isDebuggerConnected()) {
            applicationDataManager.setShowSettings(true);
        }
        if (applicationDataManager.isShowSettings()) {
            relativeLayoutAppSettingsPart.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutAppSettingsPart.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setSettingsItemVisibility for the technician row, using its own flag.
     */
    public void setTechnicianSettingsItemVisibility() {
        if (Debug.isDebuggerConnected()) {
            applicationDataManager.setShowTechnicianSettings(true);
        }
        if (applicationDataManager.isShowTechnicianSettings()) {
            relativeLayoutTechnicianSettingsPart.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutTechnicianSettingsPart.setVisibility(View.GONE);
        }
    }


    /**
     * sticky = true also delivers the most recent posted event of this type when the subscriber
     * registers. Priority 8 orders it against other subscribers on the same thread.
     */
    @Subscribe(priority = 8, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIConnectivityChangedEvent event) {
        setPresencePart();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIEmergencyEvent event) {
        try {
            setPresencePart();
        } catch (Exception ex) {
            Logger.error(TAG, "UIEmergencyEvent error: " + ex.getMessage());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIAccountLoadedEvent event) {
        // setPresencePart already updates the presence text, so the extra setPresenceTextView call
        // repeats the same result.
        setRegisterUserName();
        setPresencePart();
        setPresenceTextView();
        setRegisterUserRoleColor();
    }

    /**
     * Only disconnection is handled: the log-out row is disabled and dimmed to 20% alpha. A later
     * connected event leaves the row as it is.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIServiceConnectionStateChangedEvent event) {
        if (!event.isConnected()) {
            if (relativeLayoutLogOut != null) {
                relativeLayoutLogOut.setEnabled(false);
                relativeLayoutLogOut.setAlpha(0.2f);
            }
        }
    }

    /**
     * Any status other than UP_TO_DATE asks for the banner, which still needs a non-empty version
     * string to appear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UINewApplicationVersionEvent event) {
        if (event.getVersionStatus() != VersionStatus.UP_TO_DATE) {
            showUpdatePanel(true);
        } else {
            showUpdatePanel(false);
        }
    }

    /**
     * On failure only a toast is shown. On success the stored image URI for the user is removed
     * before reloading, so the reload does not display the previous image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIUserProfileImageChangedEvent event) {
        if (!event.isSuccess()) {
            Toast.makeText(getActivity(), getString(R.string.toast_upload_user_profile_image_error), Toast.LENGTH_SHORT).show();
        }
        else{
            contactImageManager.removeSignUserImageUriFromStorage(applicationDataManager.getMyUserId());
            loadUserProfileImage();
        }
    }

    /**
     * Priority 10 puts this ahead of lower-priority subscribers. POSTING mode runs it on the
     * poster's thread, and EventBus allows cancelEventDelivery only in that mode. Cancelling after
     * the refresh stops lower-priority subscribers from receiving the event.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.POSTING)
    public void onEvent(UIMyUserPresenceChangeEvent event) {
        try {
            setPresencePart();
        } catch (Exception ex) {
            Logger.error(TAG, "UIEmergencyEvent error: " + ex.getMessage());
        }
        EventBus.getDefault().cancelEventDelivery(event);
    }

    /**
     * Implemented by the hosting activity, which is told after every presence refresh in
     * setPresencePart.
     */
    public interface OnSelfPresenceChangedListener {
        void onSelfPresenceChanged();
    }
}
