/*
 * Shows the current user's profile picture with a presence badge, and opens the settings container
 * when the picture is tapped. onResume refreshes presence and image and attaches the click
 * listener, and onPause removes it. updateRegisterPart sets the presence, then shows a placeholder
 * drawable before asking ContactImageManager for the user's big image. Event-bus subscriptions for
 * contact, connectivity, emergency and own-presence changes call these refresh methods on the main
 * thread.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.events.UIContactsChangedEvent;
import com.vellerex.italk.gui.events.UIEmergencyEvent;
import com.vellerex.italk.gui.events.UIMyUserPresenceChangeEvent;
import com.vellerex.italk.gui.fragments.settings.SettingsContainerFragment_;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.ContactImageManager;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;
import com.pelberen.sdk.common.Logger;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_account_image)
public class AccountImageFragment extends BaseFragment {

    private final String LOG_TAG = AccountImageFragment.class.getSimpleName();

    @ViewById(R.id.circleImageViewContact)
    protected ImageView circleImageViewContact;

    @ViewById(R.id.userPresenceButtonPart)
    protected UserPresenceButton userPresenceButtonPart;

    @ViewById(R.id.accountImageFrameLayout)
    protected FrameLayout accountImageFrameLayout;

    @Bean
    protected ApplicationDataManager applicationDataManager;

    @Bean
    protected ContactImageManager contactImageManager;

    /**
     * Pixel size used as both width and height of the loaded profile image.
     */
    @DimensionPixelOffsetRes(R.dimen.register_contact_image_size)
    protected int registerContactImageSize;

    @Override
    public void onResume() {
        super.onResume();
        updateRegisterPart();
        if (accountImageFrameLayout != null) {
            // The listener is set on each resume and cleared in onPause, so taps do nothing while
            // the fragment is not resumed.
            accountImageFrameLayout.setOnClickListener(v -> openAccountDetailsActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (accountImageFrameLayout != null) {
            accountImageFrameLayout.setOnClickListener(null);
        }
    }

    /**
     * Does nothing when the fragment is detached or has no view, because the window token comes
     * from getView().
     */
    private void hideKeyboard(){
        if (getActivity() != null && getView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    protected void openAccountDetailsActivity(){
        hideKeyboard();
        // Hides the keyboard first so it does not stay over the new content; the settings
        // container is shown under AccountDetailsFragment.TAG with false as the last flag.
        setContentFragment(SettingsContainerFragment_.builder().build(), AccountDetailsFragment.TAG, false);
    }

    protected void setRegisterUserImage() {
        // The placeholder goes in first so the previous picture does not linger while the user's
        // image loads; this line needs circleImageViewContact to be bound already.
        circleImageViewContact.setImageResource(R.drawable.profile);
        loadUserProfileImage();
    }

    protected void loadUserProfileImage() {
        try {
            if(circleImageViewContact != null) {
                // Width and height both use registerContactImageSize; any exception from the
                // lookup or display is logged and swallowed, which leaves the placeholder showing.
                contactImageManager.displayBigImage(applicationDataManager.getMyUserId(), circleImageViewContact,
                        registerContactImageSize, registerContactImageSize, true, null);
            }
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "loadUserProfileImage error: " + ex.getMessage());
        }
    }

    protected void updateRegisterPart(){
        setRegisterUserPresence();
        setRegisterUserImage();
    }

    @UiThread
    public void setRegisterUserPresence() {
        // Returns early when the fragment is detached or its views and beans are not bound,
        // because events can arrive at any point in the lifecycle.
        if (!isAdded() || applicationDataManager == null || userPresenceButtonPart == null || circleImageViewContact == null) {
            return;
        }
        // With no known presence the badge is hidden with INVISIBLE, which keeps its layout space;
        // otherwise it shows that presence and refreshDrawableState updates its look.
        if (applicationDataManager.getMyPresence() == null) {
            userPresenceButtonPart.setVisibility(View.INVISIBLE);
        } else if (applicationDataManager.getMyPresence().isEmergency()) {
            userPresenceButtonPart.setPresence(applicationDataManager.getMyPresence());
            userPresenceButtonPart.setVisibility(View.VISIBLE);
            userPresenceButtonPart.refreshDrawableState();
        } else {
            userPresenceButtonPart.setPresence(applicationDataManager.getMyPresence());
            userPresenceButtonPart.setVisibility(View.VISIBLE);
            userPresenceButtonPart.refreshDrawableState();
        }
    }

    // EVENT

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsChangedEvent event) {
        updateRegisterPart();
    }

    /**
     * Sticky with priority 8: the last posted connectivity event is delivered when the fragment
     * registers, and this subscriber runs before lower-priority ones for the same event.
     */
    @Subscribe(priority = 8, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIConnectivityChangedEvent event) {
        setRegisterUserPresence();
    }

    /**
     * Sticky, so a pending emergency event is applied as soon as the fragment registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIEmergencyEvent event) {
        setRegisterUserPresence();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIMyUserPresenceChangeEvent event) {
        setRegisterUserPresence();
    }
}
