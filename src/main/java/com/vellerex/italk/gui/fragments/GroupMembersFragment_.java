/*
 * Subclass of GroupMembersFragment that reads the contactId argument, provides the two managers,
 * binds views after view creation and then calls afterViews. It also saves contactId and query
 * across recreation. showLoading and showFailedToLoad are posted to the main thread, while
 * assignContact runs in the background. hideFailedToLoadWithDelay runs after a three-second
 * background delay and ends in a main-thread showFailedToLoad(false). The builder writes contactId
 * under CONTACT_ID_ARG, and injectFragmentArguments_ reads it back from the same key.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupMembersFragment_ extends GroupMembersFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Shares the value "contactId" with the saved-state key; because restore runs after argument
     * injection, a saved value replaces the argument.
     */
    public static final String CONTACT_ID_ARG = "contactId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    public GroupMembersFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swapped-in notifier makes init_ register this instance with onViewChangedNotifier_;
        // the previous notifier is put back once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups in those windows
        // yield null views.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_group_members only when the parent supplied no view, leaving
            // attachment to the container to the framework.
            contentView_ = inflater.inflate(R.layout.fragment_group_members, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View fields are nulled after the parent's onDestroyView, which has already cancelled the
        // pending failure runnable.
        super.onDestroyView();
        contentView_ = null;
        searchViewPanel = null;
        relativeLayoutTransparentScreen = null;
        progressBar = null;
        relativeLayoutFailedToLoad = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Order is arguments, then managers, then saved state. A restored contactId therefore
        // wins, and for example becomes null if null was saved.
        injectFragmentArguments_();
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        searchViewPanel = hasViews.internalFindViewById(R.id.searchViewPanel);
        relativeLayoutTransparentScreen = hasViews.internalFindViewById(R.id.relativeLayoutTransparentScreen);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        relativeLayoutFailedToLoad = hasViews.internalFindViewById(R.id.relativeLayoutFailedToLoad);
        // afterViews runs only after every view field is set, so its null checks reflect whether
        // the layout has those ids. It also runs again after each view recreation, building a
        // fresh list fragment.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing bundle or key leaves contactId unchanged, so it stays null for a fragment
            // built without contactId().
            if (args.containsKey(CONTACT_ID_ARG)) {
                contactId = args.getString(CONTACT_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contactId", contactId);
        // query may be null or empty here; onResume ignores both on restore.
        outState.putString("query", query);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        contactId = ((String) savedInstanceState.getString("contactId"));
        query = ((String) savedInstanceState.getString("query"));
    }

    @Override
    protected void showFailedToLoad(final boolean show) {
        // Posted to the main thread because the base assignContact and the delayed hide call this
        // from background threads.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupMembersFragment_.super.showFailedToLoad(show);
            }

        }
        , 0);
    }

    @Override
    protected void showLoading(final boolean show) {
        // Same main-thread hand-off; showLoading is reached from onContactClick on the main thread
        // and from the base assignContact on a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GroupMembersFragment_.super.showLoading(show);
            }

        }
        , 0);
    }

    @Override
    protected void assignContact(final String contactId, final boolean shouldNavigate) {
        // The address-book assignment runs off the main thread. Its failure and timeout paths
        // still run on the main thread because failedAssignContactHandler posts to its own looper.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    GroupMembersFragment_.super.assignContact(contactId, shouldNavigate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void hideFailedToLoadWithDelay() {
        // Waits 3000 ms off the main thread and then calls the base method, whose
        // showFailedToLoad(false) is itself posted back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "") {

            @Override
            public void execute() {
                try {
                    GroupMembersFragment_.super.hideFailedToLoadWithDelay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GroupMembersFragment> {


        public FragmentBuilder_ contactId(String contactId) {
            // Writes the id into the shared argument bundle; a null id is written as null and
            // injected as null.
            args.putString(CONTACT_ID_ARG, contactId);
            return this;
        }

        @Override
        public GroupMembersFragment build() {
            GroupMembersFragment_ fragment_ = new GroupMembersFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
