/*
 * Subclass of ContactHeaderFragment that fills in the parent's fields and views and moves header
 * updates onto the main thread. onCreate makes this instance's notifier current while init_ reads
 * a dimension and fetches manager and helper instances. onViewCreated then triggers onViewChanged,
 * which looks up the header views and calls afterViews. Five header-updating calls are posted to
 * the main thread, and resetPresence runs on a background thread. The fragment reads no arguments
 * and saves no state, and its layout is inflated with the inflater it is given.
 */
package com.vellerex.italk.gui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ContactImageManager_;
import com.vellerex.italk.gui.managers.LanguageManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.views.helpers.DisplayContactHelper_;
import com.vellerex.italk.gui.views.helpers.MuteContactDialogHelper_;
import com.vellerex.italk.gui.views.widgets.CircleImageView;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.presence.Presence;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements the three interfaces so it can hold beans, answer view lookups and receive the
 * view-changed callback.
 */
public final class ContactHeaderFragment_ extends ContactHeaderFragment implements BeanHolder, HasViews, OnViewChangedListener  {

    /**
     * Layout root. It is null outside the onCreateView to onDestroyView span, so view lookups then
     * return null.
     */
    private View contentView_;

    /**
     * Fired from onViewCreated; it holds this fragment as a listener because init_ registers the
     * fragment while this notifier is current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede init_, whose registration goes to the current notifier; the previous one is
        // kept and restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are set before the parent's onCreate runs, so it can use the managers and
        // helpers.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches only this fragment's own layout; returns null if it has not been created or has
        // been destroyed.
        return (contentView_==null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; fragment_contact_header is inflated only when the parent returns
        // null, with attachToRoot false so the container is left for the fragment machinery.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_header, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Parent teardown runs first, then every header view reference is dropped so none outlives
        // the destroyed layout.
        super.onDestroyView();
        contentView_ = null;
        imageViewContactBackground =null;
        imageViewArrowBack = null;
        imageViewContact = null;
        userPresenceButton = null;
        relativeLayoutPinnedContact = null;
        imageViewActiveSpeaker = null;
        imageViewEmergency = null;
        textViewHeader = null;
        textViewSubHeader = null;
        textViewDepartment = null;
        imageViewMediaType = null;
        imageViewOpenMenu = null;
        relativeLayoutSubHeader = null;
        headerContainer = null;
        imageViewContactRoleColor = null;
        imageViewActiveContactRoleColor = null;
        imageViewMuteIcon = null;
        textViewAcronyms = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which holds during onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        activeSpeakerImageSize = resources_.getDimensionPixelOffset(R.dimen.active_speaker_image_size);
        // The two helpers receive this fragment as a second argument; the managers are fetched by
        // activity only.
        displayContactHelper = DisplayContactHelper_.getInstance_(getActivity(), this);
        contactImageManager = ContactImageManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        languageManager = LanguageManager_.getInstance_(getActivity());
        activityManager = ActivityManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        muteContactDialogHelper = MuteContactDialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, filling the view fields right after the parent's
        // onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the id is absent from the inflated layout.
        imageViewContactBackground = hasViews.internalFindViewById(R.id.imageViewContactBackground);
        imageViewArrowBack = hasViews.internalFindViewById(R.id.imageViewArrowBack);
        imageViewContact = hasViews.internalFindViewById(R.id.imageViewContact);
        userPresenceButton = hasViews.internalFindViewById(R.id.userPresenceButton);
        relativeLayoutPinnedContact = hasViews.internalFindViewById(R.id.relativeLayoutPinnedContact);
        imageViewActiveSpeaker = hasViews.internalFindViewById(R.id.imageViewActiveSpeaker);
        imageViewEmergency = hasViews.internalFindViewById(R.id.imageViewEmergency);
        textViewHeader = hasViews.internalFindViewById(R.id.textViewHeader);
        textViewSubHeader = hasViews.internalFindViewById(R.id.textViewSubHeader);
        textViewDepartment = hasViews.internalFindViewById(R.id.textViewDepartment);
        imageViewMediaType = hasViews.internalFindViewById(R.id.imageViewMediaType);
        imageViewOpenMenu = hasViews.internalFindViewById(R.id.imageViewOpenMenu);
        relativeLayoutSubHeader = hasViews.internalFindViewById(R.id.relativeLayoutSubHeader);
        headerContainer = hasViews.internalFindViewById(R.id.headerContainer);
        imageViewContactRoleColor = hasViews.internalFindViewById(R.id.imageViewContactRoleColor);
        imageViewActiveContactRoleColor = hasViews.internalFindViewById(R.id.imageViewActiveContactRoleColor);
        imageViewMuteIcon = hasViews.internalFindViewById(R.id.imageViewMuteIcon);
        textViewAcronyms = hasViews.internalFindViewById(R.id.textViewAcronyms);
        // Called after all header views are assigned.
        afterViews();
    }

    @Override
    protected void initHeader() {
        // Posts the parent's header setup to the main thread, so it can be called from any thread
        // without touching views there.
        UiThreadExecutor.runTask("",
                new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches the parent's method; a plain call would
                // re-enter this override and post again without end.
                ContactHeaderFragment_.super.initHeader();
            }
        },
                0L);
    }

    @Override
    protected void refreshActiveSpeakerDetails(final String activeContactId, final String activeContactDisplayName, final TransmissionType transmissionType, final boolean isOnResume) {
        UiThreadExecutor.runTask("",
                new Runnable() {

            @Override
            public void run() {
                ContactHeaderFragment_.super.refreshActiveSpeakerDetails(activeContactId, activeContactDisplayName, transmissionType, isOnResume);
            }
        },
                0L);
    }

    @Override
    protected void setPresence(final Presence presences) {
        UiThreadExecutor.runTask("",
                new Runnable() {

            @Override
            public void run() {
                ContactHeaderFragment_.super.setPresence(presences);
            }
        },
                0L);
    }

    /**
     * The target ImageView is passed in rather than looked up, so the main-thread call updates
     * whichever view the caller names.
     */
    @Override
    protected void setImageColor(final ImageView imageViewColor, final String color) {
        UiThreadExecutor.runTask("",
                new Runnable() {

            @Override
            public void run() {
                ContactHeaderFragment_.super.setImageColor(imageViewColor, color);
            }
        },
                0L);
    }

    @Override
    protected void setMuteImage() {
        UiThreadExecutor.runTask("",
                new Runnable() {

            @Override
            public void run() {
                ContactHeaderFragment_.super.setMuteImage();
            }
        },
                0L);
    }

    @Override
    protected void resetPresence() {
        // Runs the parent's presence reset off the calling thread, on BackgroundExecutor's
        // threads.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("",
                        0L,
                        "") {

            @Override
            public void execute() {
                try {
                    ContactHeaderFragment_.super.resetPresence();
                } catch (Throwable e) {
                    // Any Throwable from the reset goes to the default uncaught-exception handler,
                    // so the failure is reported like an uncaught crash.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ContactHeaderFragment> {

        @Override
        public ContactHeaderFragment build() {
            // Always creates the subclass so that the injection above runs; the builder's
            // arguments are attached even though this fragment reads none of them.
            ContactHeaderFragment_ fragment_ = new ContactHeaderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
