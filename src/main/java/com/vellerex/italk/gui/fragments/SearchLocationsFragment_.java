/*
 * Attaches SearchLocationsFragment to the AndroidAnnotations lifecycle. onCreate registers this
 * instance on its own view notifier and obtains the adapter before super.onCreate runs.
 * onCreateView falls back to inflating fragment_place_autocomlete. onViewCreated fires the
 * notifier so onViewChanged binds the three views and calls afterViews, and onDestroyView clears
 * those references until the next view is created.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.adapters.SearchLocationsAdapter_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchLocationsFragment_
    extends SearchLocationsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = (new HashMap());
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Created before any view exists, so filter can reach the adapter early; the adapter
        // receives this fragment as well as the activity.
        this.mAutoCompleteAdapter = SearchLocationsAdapter_.getInstance_(getActivity(), this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after onCreate, so this fragment's notifier only
        // collects registrations made during init_ and super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_place_autocomlete, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so the old views can be released; onLocationsLoad and
        // onLocationsResultsCountChange then return early until onViewChanged binds new ones.
        this.placesRecyclerView = null;
        this.progressBar = null;
        this.noResult = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchLocationsFragment_.FragmentBuilder_ builder() {
        return new SearchLocationsFragment_.FragmentBuilder_();
    }

    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        this.placesRecyclerView = hasViews.internalFindViewById(R.id.placesRecyclerView);
        this.progressBar = hasViews.internalFindViewById(R.id.progressBar);
        this.noResult = hasViews.internalFindViewById(R.id.noResult);
        // afterViews configures placesRecyclerView, so it runs only after these lookups.
        afterViews();
    }

    /**
     * Returns null when no view exists, so lookups made before onCreateView or after onDestroyView
     * yield null.
     */
    public <T extends View >T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SearchLocationsFragment_.FragmentBuilder_, SearchLocationsFragment >
    {


        /**
         * Returns the subclass carrying the builder's arguments, so injection and view binding
         * take place for the new fragment.
         */
        public SearchLocationsFragment build() {
            SearchLocationsFragment_ fragment_ = new SearchLocationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
