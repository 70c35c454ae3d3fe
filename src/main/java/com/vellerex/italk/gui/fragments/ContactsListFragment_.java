/*
 * This is the concrete fragment that ContactsListFragment runs as. It wires up arguments, saved
 * state, five helper beans, a string resource and four views, then calls afterView. Callers
 * configure it through the nested builder, whose setters each store one argument under a key that
 * injectFragmentArguments_ reads back into the matching field during onCreate. onSaveInstanceState
 * keeps the contacts type, the ignored ids, the scroll position and the filter text, and on
 * recreation these overwrite the argument values. Four methods are redirected to the main thread
 * and two to a background executor, each running the parent's own body.
 */
package com.vellerex.italk.gui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.models.ContactsFragmentType;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsListFragment_ extends ContactsListFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These argument keys are shared by the builder setters and injectFragmentArguments_. The
     * saved-state code uses separate string literals, and two of them have the same text as these
     * keys.
     */
    public static final String CONTACTS_TYPE_ARG = "contactsType";
    public static final String IGNORE_CONTACTS_ARG = "ignoreContacts";
    public static final String ENABLE_CHECK_MODE_BY_LONG_CLICK_ARG = "enableCheckModeByLongClick";
    public static final String VIEW_MODE_ARG = "viewMode";
    public static final String CHECKED_ITEM_ID_ARG = "checkedItemId";
    public static final String SHOW_MY_USER_ARG = "showMyUser";
    public static final String FIXED_CONTACTS_ARG = "fixedContacts";
    public static final String CAN_REMOVE_MY_USER_ARG = "canRemoveMyUser";
    public static final String GROUP_MEMBERS_ID_ARG = "groupMembersId";
    public static final String IS_CHECK_MODE_ARG = "isCheckMode";

    /**
     * Private notifier holding this fragment's view-change listener; onCreate installs it around
     * init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ targets it, then restores
        // the previous notifier so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no content view is held, that is, before onCreateView and after
        // onDestroyView.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the contacts layout when the parent creates no view itself.
            contentView_ = inflater.inflate(R.layout.fragment_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears every bound view so the destroyed hierarchy is not held; parent code that runs
        // after this sees null views.
        this.recyclerView = null;
        this.textViewNoContacts = null;
        this.textViewNoResult = null;
        this.textViewLoading = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This needs the fragment to be attached to an activity, which is the case during
        // onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded once per creation from the activity's resources.
        youText = resources_.getString(R.string.you);
        // Arguments are read before saved state is restored, so for the four saved fields the
        // restored values win.
        injectFragmentArguments_();
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        activityManager = ActivityManager_.getInstance_(getActivity());
        // Does nothing on a first creation, when the bundle is null.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only once the view exists, which binds the views and then calls
        // afterView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored with putBean.
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if the layout has no view with that id.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        textViewNoContacts = hasViews.internalFindViewById(R.id.textViewNoContacts);
        textViewNoResult = hasViews.internalFindViewById(R.id.textViewNoResult);
        textViewLoading = hasViews.internalFindViewById(R.id.textViewLoading);
        // afterView runs only after all four views are bound, so it can use any of them.
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each field is assigned only when its key is present, so setters that were not called
            // leave the field's declared default. For example, builder().contactsType(t).build()
            // sets contactsType and nothing else.
            if (args_.containsKey(CONTACTS_TYPE_ARG)) {
                // getSerializable returns a plain Serializable, hence the casts here and for
                // viewMode.
                contactsType = (ContactsFragmentType) args_.getSerializable(CONTACTS_TYPE_ARG);
            }
            if (args_.containsKey(IGNORE_CONTACTS_ARG)) {
                ignoreContacts = args_.getStringArray(IGNORE_CONTACTS_ARG);
            }
            if (args_.containsKey(ENABLE_CHECK_MODE_BY_LONG_CLICK_ARG)) {
                enableCheckModeByLongClick = args_.getBoolean(ENABLE_CHECK_MODE_BY_LONG_CLICK_ARG);
            }
            if (args_.containsKey(VIEW_MODE_ARG)) {
                viewMode = (ViewMode) args_.getSerializable(VIEW_MODE_ARG);
            }
            if (args_.containsKey(CHECKED_ITEM_ID_ARG)) {
                checkedItemId = args_.getString(CHECKED_ITEM_ID_ARG);
            }
            if (args_.containsKey(SHOW_MY_USER_ARG)) {
                showMyUser = args_.getBoolean(SHOW_MY_USER_ARG);
            }
            if (args_.containsKey(FIXED_CONTACTS_ARG)) {
                fixedContacts = args_.getStringArray(FIXED_CONTACTS_ARG);
            }
            if (args_.containsKey(CAN_REMOVE_MY_USER_ARG)) {
                canRemoveMyUser = args_.getBoolean(CAN_REMOVE_MY_USER_ARG);
            }
            // groupMembersId has no saved-state entry, so it comes only from this argument.
            if (args_.containsKey(GROUP_MEMBERS_ID_ARG)) {
                groupMembersId = args_.getString(GROUP_MEMBERS_ID_ARG);
            }
            if (args_.containsKey(IS_CHECK_MODE_ARG)) {
                isCheckMode = args_.getBoolean(IS_CHECK_MODE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these four fields are saved here. The others are read again from the fragment
        // arguments, which Android keeps across recreation.
        outState.putSerializable("contactsType", contactsType);
        outState.putStringArray("ignoreContacts", ignoreContacts);
        outState.putInt("scrollPosition", scrollPosition);
        outState.putString("filterQuery", filterQuery);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Replaces the argument values read just before. scrollPosition and filterQuery have no
        // argument and are set only here.
        contactsType = (ContactsFragmentType) savedInstanceState.getSerializable("contactsType");
        ignoreContacts = savedInstanceState.getStringArray("ignoreContacts");
        // getInt gives 0 if the key is missing.
        scrollPosition = savedInstanceState.getInt("scrollPosition");
        filterQuery = savedInstanceState.getString("filterQuery");
    }

    @Override
    protected void showLoadingTextView(final boolean clearAdapter) {
        // Runs the parent's version as a main-thread task with no delay, so callers such as the
        // background tasks below can use it. hideLoadingTextView, refreshAdapter and initAdapter
        // follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsListFragment_.super.showLoadingTextView(clearAdapter);
            }
        }, 0L);
    }

    @Override
    protected void hideLoadingTextView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsListFragment_.super.hideLoadingTextView();
            }
        }, 0L);
    }

    @Override
    protected void refreshAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsListFragment_.super.refreshAdapter();
            }
        }, 0L);
    }

    @Override
    protected void initAdapter(final boolean shouldSkipNoUsersCase) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsListFragment_.super.initAdapter(shouldSkipNoUsersCase);
            }
        }, 0L);
    }

    @Override
    protected void initOnlineUsersCount() {
        // Hands the parent's version to the background executor with no delay, so the caller
        // returns without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ContactsListFragment_.super.initOnlineUsersCount();
                } catch (Throwable e) {
                    // Anything thrown, checked or unchecked, is passed with the worker thread to
                    // the process-wide default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadGroupMembers() {
        // Same pattern as initOnlineUsersCount: the parent's body runs off the main thread and the
        // caller does not wait.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ContactsListFragment_.super.loadGroupMembers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ContactsListFragment> {

        @Override
        public ContactsListFragment build() {
            // Creating this subclass rather than the parent is what makes argument injection, bean
            // lookup and view binding happen.
            ContactsListFragment_ fragment_ = new ContactsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one argument under its key and returns the builder for chaining;
         * calling a setter twice keeps the last value.
         */
        public FragmentBuilder_ contactsType(ContactsFragmentType contactsType) {
            args.putSerializable(CONTACTS_TYPE_ARG, contactsType);
            return this;
        }

        public FragmentBuilder_ ignoreContacts(String[] ignoreContacts) {
            args.putStringArray(IGNORE_CONTACTS_ARG, ignoreContacts);
            return this;
        }

        public FragmentBuilder_ enableCheckModeByLongClick(boolean enableCheckModeByLongClick) {
            args.putBoolean(ENABLE_CHECK_MODE_BY_LONG_CLICK_ARG, enableCheckModeByLongClick);
            return this;
        }

        /**
         * ViewMode must be Serializable, since it is stored with putSerializable.
         */
        public FragmentBuilder_ viewMode(ViewMode viewMode) {
            args.putSerializable(VIEW_MODE_ARG, viewMode);
            return this;
        }

        public FragmentBuilder_ checkedItemId(String checkedItemId) {
            args.putString(CHECKED_ITEM_ID_ARG, checkedItemId);
            return this;
        }

        public FragmentBuilder_ showMyUser(boolean showMyUser) {
            args.putBoolean(SHOW_MY_USER_ARG, showMyUser);
            return this;
        }

        public FragmentBuilder_ fixedContacts(String[] fixedContacts) {
            args.putStringArray(FIXED_CONTACTS_ARG, fixedContacts);
            return this;
        }

        public FragmentBuilder_ canRemoveMyUser(boolean canRemoveMyUser) {
            args.putBoolean(CAN_REMOVE_MY_USER_ARG, canRemoveMyUser);
            return this;
        }

        public FragmentBuilder_ groupMembersId(String groupMembersId) {
            args.putString(GROUP_MEMBERS_ID_ARG, groupMembersId);
            return this;
        }

        public FragmentBuilder_ isCheckMode(boolean isCheckMode) {
            args.putBoolean(IS_CHECK_MODE_ARG, isCheckMode);
            return this;
        }
    }
}
