/*
 * Supplies CamerasFragment's managers and views through AndroidAnnotations helpers, and keeps its
 * scroll position and filter query across recreation. onCreate installs this fragment's own
 * OnViewChangedNotifier while init_ registers the fragment, fetches the four manager singletons
 * and restores the saved bundle, all before the parent's onCreate. onCreateView inflates
 * fragment_cameras unless the parent returned a view, onViewCreated triggers onViewChanged to look
 * up the three views, and onDestroyView clears them again. FragmentBuilder_ creates instances
 * carrying the builder's arguments.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CamerasFragment_
    extends CamerasFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    private final static String SCROLL_POSITION_ARG = "scrollPosition";
    private final static String FILTER_QUERY_ARG = "filterQuery";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so
        // registerOnViewChangedListener attaches this fragment to its own notifier; the previous
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView.
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_cameras, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Clearing these makes the parent's view null checks skip work until the next
        // onViewCreated.
        this.recyclerView = null;
        this.textViewNoCameras = null;
        this.textViewNoResult = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        activityManager = ActivityManager_.getInstance_(getActivity());
        // Restoring here, in onCreate, puts filterQuery in place before onResume reads it.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated; this call is what binds recyclerView and the two text
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CamerasFragment_ .FragmentBuilder_ builder() {
        return new CamerasFragment_ .FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null for a class never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        textViewNoCameras = ((TextView) hasViews.internalFindViewById(R.id.textViewNoCameras));
        textViewNoResult = ((TextView) hasViews.internalFindViewById(R.id.textViewNoResult));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parent captures scrollPosition first, then both values are written under the keys
        // that restoreSavedInstanceState_ reads.
        super.onSaveInstanceState(outState);
        outState.putInt(SCROLL_POSITION_ARG, scrollPosition);
        outState.putString(FILTER_QUERY_ARG, filterQuery);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // getInt gives 0 when the key is absent, which onEditFinished treats as nothing to
        // restore.
        scrollPosition = savedInstanceState.getInt(SCROLL_POSITION_ARG);
        filterQuery = savedInstanceState.getString(FILTER_QUERY_ARG);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CamerasFragment_ .FragmentBuilder_, CamerasFragment>
    {


        @Override
        public CamerasFragment build() {
            CamerasFragment_ fragment_ = new CamerasFragment_();
            // args is filled by the FragmentBuilder base class; the fragment receives it as its
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
