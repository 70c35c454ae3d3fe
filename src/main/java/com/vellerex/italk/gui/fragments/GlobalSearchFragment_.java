/*
 * Subclass of GlobalSearchFragment that supplies string resources, managers, views and saved
 * state, and moves selected methods onto the right thread. onCreate registers this fragment with
 * its own notifier. When onViewCreated fires, that notifier calls onViewChanged, which looks up
 * every view field inside contentView_. showLoading, displayNoResults, displaySearching and
 * showFailedToLoad are posted to the main thread through UiThreadExecutor, while
 * searchServerContacts, assignContact and the delayed hide run on BackgroundExecutor.
 * onDestroyView clears the view references, so later lookups return null instead of detached
 * views.
 */
package com.vellerex.italk.gui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ChatManager_;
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

public final class GlobalSearchFragment_ extends GlobalSearchFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in init_ and notifies it once for each onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance store behind getBean and putBean, keyed by class; a class that was never put
     * yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view from onCreateView. It is null before creation and after onDestroyView, and in
     * those windows internalFindViewById returns null.
     */
    private View contentView_;

    public GlobalSearchFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier, so
        // registerOnViewChangedListener inside init_ registers on this instance. The previous
        // notifier is restored afterwards so objects created later are unaffected. init_ runs
        // before super.onCreate so strings, managers and restored state already exist when the
        // parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority. Only when it returns null is
        // fragment_global_search inflated, unattached, because the framework adds the returned
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_global_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Each bound view is nulled after the parent's teardown, so background work that finishes
        // later finds null fields instead of stale views.
        super.onDestroyView();
        contentView_ = null;
        searchViewPanel = null;
        recyclerView = null;
        textViewNoResult = null;
        relativeLayoutTransparentScreen = null;
        imageViewArrowBack = null;
        progressBar = null;
        relativeLayoutFailedToLoad = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Requires a non-null activity; onCreate follows attach, so one is available at this
        // point.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        department = resources_.getString(R.string.department);
        role = resources_.getString(R.string.role);
        info = resources_.getString(R.string.info);
        short_code = resources_.getString(R.string.short_code);
        phone_number = resources_.getString(R.string.phone_number);
        messages = resources_.getString(R.string.messages);
        search = resources_.getString(R.string.search);
        contacts_and_groups = resources_.getString(R.string.contacts_and_groups);
        // Each manager is fetched through getInstance_ with the current activity as context.
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        chatManager = ChatManager_.getInstance_(getActivity());
        activityManager = ActivityManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        // Runs last, so searchQuery and scrollPosition are overwritten only when a saved bundle
        // exists.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notify call comes after super, so the parent's onViewCreated runs before any view
        // field is bound. The fields become usable only once this call reaches onViewChanged.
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
        // Fields are reassigned on every view creation; an id missing from the layout yields null.
        searchViewPanel = hasViews.internalFindViewById(R.id.searchViewPanel);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        textViewNoResult = hasViews.internalFindViewById(R.id.textViewNoResult);
        relativeLayoutTransparentScreen = hasViews.internalFindViewById(R.id.relativeLayoutTransparentScreen);
        imageViewArrowBack = hasViews.internalFindViewById(R.id.imageViewArrowBack);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        relativeLayoutFailedToLoad = hasViews.internalFindViewById(R.id.relativeLayoutFailedToLoad);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the query and scroll position survive recreation. On restore, a missing key gives
        // null for the query and 0 for the position.
        outState.putString("searchQuery", searchQuery);
        outState.putInt("scrollPosition", scrollPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        searchQuery = ((String) savedInstanceState.getString("searchQuery"));
        scrollPosition = ((int) savedInstanceState.getInt("scrollPosition"));
    }

    @Override
    protected void showLoading(final boolean show) {
        // Posts the parent's showLoading to the main thread with zero delay, so callers on
        // background threads can still change views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GlobalSearchFragment_.super.showLoading(show);
            }

        }
        , 0);
    }

    @Override
    protected void displayNoResults(final int textRource, final String searchQuery) {
        // Same main-thread hand-off as showLoading; both arguments are final so the runnable can
        // capture them.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GlobalSearchFragment_.super.displayNoResults(textRource, searchQuery);
            }

        }
        , 0);
    }

    @Override
    protected void displaySearching(final boolean isSearching) {
        // Main-thread hand-off for the searching indicator.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GlobalSearchFragment_.super.displaySearching(isSearching);
            }

        }
        , 0);
    }

    @Override
    protected void showFailedToLoad(final boolean show) {
        // Main-thread hand-off for the failure banner.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GlobalSearchFragment_.super.showFailedToLoad(show);
            }

        }
        , 0);
    }

    @Override
    protected void hideFailedToLoadWithDelay() {
        // The task carries a 3000 ms delay, so the parent method runs on a background thread about
        // three seconds after the call. A throwable is passed to the default uncaught exception
        // handler rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "") {

            @Override
            public void execute() {
                try {
                    GlobalSearchFragment_.super.hideFailedToLoadWithDelay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void searchServerContacts(final String query) {
        // The server search runs off the main thread with no delay, and its failures go to the
        // default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    GlobalSearchFragment_.super.searchServerContacts(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void assignContact(final String userId, final boolean shouldNavigate) {
        // Contact assignment also runs in the background, so the call returns to the caller before
        // assignment has happened.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    GlobalSearchFragment_.super.assignContact(userId, shouldNavigate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * build creates this subclass with the accumulated arguments and returns it typed as
     * GlobalSearchFragment; the builder adds no argument setters of its own.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GlobalSearchFragment> {


        @Override
        public GlobalSearchFragment build() {
            GlobalSearchFragment_ fragment_ = new GlobalSearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
