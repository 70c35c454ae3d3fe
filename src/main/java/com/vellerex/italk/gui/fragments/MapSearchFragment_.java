/*
 * Subclass of MapSearchFragment that supplies its layout, its three managers, its one fragment
 * argument and its seven view fields. During onCreate it installs its own view-change notifier, so
 * init_ can register this fragment as a listener, read the lastSearchQuery argument and fetch the
 * settings, address book and history search managers before the superclass's onCreate runs.
 * onCreateView inflates fragment_map_search through data binding when the superclass returns no
 * view. onViewCreated then fires the notifier, whose onViewChanged callback looks up the view
 * fields and calls afterViews. onDestroyView unbinds the layout and nulls the fields, so they hold
 * views only between view creation and destruction.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.HistorySearchManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.views.MapSearchViewPanel;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapSearchFragment_
    extends MapSearchFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key used both by the builder's lastSearchQuery setter and by
     * injectFragmentArguments_, so both sides depend on this exact string.
     */
    public final static String LAST_SEARCH_QUERY_ARG = "lastSearchQuery";
    /**
     * Owned by this instance; init_ registers the fragment on it while it is the current notifier,
     * and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private ViewDataBinding viewDataBinding_;
    /**
     * Per-instance store behind getBean and putBean, keyed by class; a key that was never put
     * returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this instance's notifier
        // is swapped in first and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root view, so every lookup yields
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The data-bound layout is inflated only when the superclass returns no view, so the
        // binding exists only on this branch; attachToParent is false because the fragment manager
        // adds the root itself.
        if (contentView_ == null) {
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_map_search, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root makes internalFindViewById return null from here on, and nulling the
        // fields keeps the destroyed hierarchy from being held while the fragment instance lives
        // on.
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        mapSearchViewPanel = null;
        contactLocationsListFragmentHolder = null;
        mapSearchOptionsFragmentHolder = null;
        frameLayoutSearchContent = null;
        searchLocations = null;
        searchContacts = null;
        searchOptionsContent = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so lastSearchQuery is already set when the
        // superclass's onCreate runs.
        injectFragmentArguments_();
        settingsManager = SettingsManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        historySearchManager = HistorySearchManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing after super.onViewCreated triggers onViewChanged, which binds the view fields and
        // then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Example: builder().lastSearchQuery(q).build() yields a MapSearchFragment_ whose arguments
     * hold q under LAST_SEARCH_QUERY_ARG.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes the view with the matching id, or null if the layout lacks that id;
        // afterViews runs only after all seven fields are assigned.
        mapSearchViewPanel = ((MapSearchViewPanel) hasViews.internalFindViewById(R.id.mapSearchViewPanel));
        contactLocationsListFragmentHolder = ((FrameLayout) hasViews.internalFindViewById(R.id.contactLocationsListFragmentHolder));
        mapSearchOptionsFragmentHolder = ((FrameLayout) hasViews.internalFindViewById(R.id.mapSearchOptionsFragmentHolder));
        frameLayoutSearchContent = ((FrameLayout) hasViews.internalFindViewById(R.id.frameLayoutSearchContent));
        searchLocations = ((RelativeLayout) hasViews.internalFindViewById(R.id.searchLocations));
        searchContacts = ((RelativeLayout) hasViews.internalFindViewById(R.id.searchContacts));
        searchOptionsContent = ((LinearLayout) hasViews.internalFindViewById(R.id.searchOptionsContent));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no such key, lastSearchQuery keeps its current value; a key stored
        // with a null value sets it to null.
        if (args_!= null) {
            if (args_.containsKey(LAST_SEARCH_QUERY_ARG)) {
                lastSearchQuery = args_.getString(LAST_SEARCH_QUERY_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MapSearchFragment>
    {


        @Override
        public MapSearchFragment build() {
            // The builder's args bundle becomes the fragment's arguments, which
            // injectFragmentArguments_ reads during onCreate.
            MapSearchFragment_ fragment_ = new MapSearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ lastSearchQuery(String lastSearchQuery) {
            args.putString(LAST_SEARCH_QUERY_ARG, lastSearchQuery);
            return this;
        }

    }

}
