/*
 * Extends MapBoxFragment with dependency wiring for the AndroidAnnotations library. During
 * onCreate it reads the focusContactId argument, obtains the manager instances and the adapter for
 * the current activity, restores a nested saved Bundle, and then calls baseMapAfterInject. Once
 * the view exists, onViewCreated fires the view-changed notifier, which calls baseMapAfterViews
 * and afterViews in that order. setMapToGroupMode is moved onto the main thread and setGroupMode
 * onto a background thread. The nested FragmentBuilder_ creates instances that carry the focus
 * contact id as an argument.
 */
package com.vellerex.italk.gui.fragments.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.DisplayAppManager_;
import com.vellerex.italk.gui.managers.LanguageManager_;
import com.vellerex.italk.gui.managers.LocationManager_;
import com.vellerex.italk.gui.managers.MapManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.views.adapters.mapsAdpter.MapBoxAdapter_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapBoxFragment_
    extends MapBoxFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String FOCUS_CONTACT_ID_ARG = "focusContactId";
    /**
     * Notifier owned by this instance; it collects the listener registered in init_ and is fired
     * from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds at most one bean per class key; putBean replaces an earlier bean of the same class,
     * and getBean returns null for a class never put.
     */
    private final Map<Class<? extends Object> , Object> beans_ = new HashMap<Class<? extends Object> , Object>();
    /**
     * Root of the current view hierarchy; it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registerOnViewChangedListener call
        // inside init_ lands on it, and puts the previous notifier back after super.onCreate.
        // Injection runs before super.onCreate, so the superclass already sees its managers and
        // restored state.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View > T internalFindViewById(int id) {
        // While no view exists this returns null instead of throwing, so lookups made outside the
        // view's lifetime yield null.
        return ((T) contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; fragment_map_box is inflated only when it
        // returns null, and it is not attached to container because the fragment manager adds the
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_map_box, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes internalFindViewById return null until the next
        // onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first, so focusContactId is already set when baseMapAfterInject runs
        // at the end of this method.
        injectFragmentArguments_();
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        locationManager = LocationManager_.getInstance_(getActivity());
        mapManager = MapManager_.getInstance_(getActivity());
        languageManager = LanguageManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        mapBoxAdapter = MapBoxAdapter_.getInstance_(getActivity(), this);
        displayAppManager = DisplayAppManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        baseMapAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged fires only after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static com.vellerex.italk.gui.fragments.maps.MapBoxFragment_ .FragmentBuilder_ builder() {
        return new com.vellerex.italk.gui.fragments.maps.MapBoxFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends Object > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(FOCUS_CONTACT_ID_ARG)) {
                focusContactId = args_.getString(FOCUS_CONTACT_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the superclass's savedInstanceState field under a fixed key;
        // restoreSavedInstanceState_ reads the same key back in the next onCreate.
        outState.putBundle("savedInstanceState", savedInstanceState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no saved state, and the field keeps its current value.
        if (savedInstanceState == null) {
            return ;
        }
        this.savedInstanceState = savedInstanceState.getBundle("savedInstanceState");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // baseMapAfterViews always runs before afterViews.
        baseMapAfterViews();
        afterViews();
    }

    @Override
    protected void setMapToGroupMode(final boolean isCreationMode, final String selectedGroupId, final ArrayList<String> stringArrayList, final boolean showUsers, final boolean showCameras) {
        // Posts the superclass call to the main thread with no delay, so it can be called from any
        // thread; the caller does not wait for it to run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MapBoxFragment_.super.setMapToGroupMode(isCreationMode, selectedGroupId, stringArrayList, showUsers, showCameras);
            }

        }, 0);
    }

    @Override
    protected void setGroupMode(final boolean isItCreationStage, final String selectedGroupId, final boolean showUsers, final boolean showCameras) {
        // Runs the superclass call on a background thread with an empty id and serial; any
        // Throwable it raises is handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MapBoxFragment_.super.setGroupMode(isItCreationStage, selectedGroupId, showUsers, showCameras);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<com.vellerex.italk.gui.fragments.maps.MapBoxFragment_ .FragmentBuilder_ , MapBoxFragment>
    {


        @Override
        public MapBoxFragment build() {
            // The arguments are put on the fragment before it is returned, so
            // injectFragmentArguments_ can read them in onCreate.
            MapBoxFragment_ fragment_ = new MapBoxFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public com.vellerex.italk.gui.fragments.maps.MapBoxFragment_ .FragmentBuilder_ focusContactId(String focusContactId) {
            // Returns the same builder so several options can be chained before build.
            args.putString(FOCUS_CONTACT_ID_ARG, focusContactId);
            return this;
        }

    }

}
