/*
 * Extends MapFragment with view and dependency wiring for the AndroidAnnotations library. In
 * onCreate it registers itself with its own notifier, reads three arguments, obtains five manager
 * instances and restores the selected group and focused contact from saved state. onCreateView
 * inflates map_fragment_layout through data binding unless the superclass supplies a view.
 * onViewCreated then fires the notifier, whose onViewChanged call fills the view fields and the
 * filters fragment before afterViews runs. onDestroyView clears those view fields except the
 * filters fragment, and five UI-facing methods are moved onto the main thread.
 */
package com.vellerex.italk.gui.fragments.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.MapTypeAndFiltersFragment;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.LocationManager_;
import com.vellerex.italk.gui.managers.MapManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.views.widgets.FloatingToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapFragment_
    extends MapFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys: the builder writes under them and injectFragmentArguments_ reads them back in
     * onCreate.
     */
    public final static String HIDE_SEARCH_PART_ARG = "hideSearchPart";
    public final static String FOCUS_CONTACT_ID_ARG = "focusContactId";
    public final static String SELECTED_GROUP_ID_ARG = "selectedGroupId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<? extends Object> , Object> beans_ = new HashMap<Class<? extends Object> , Object>();
    private View contentView_;
    /**
     * Binding used to inflate the layout; it stays null when the superclass supplies the view
     * itself.
     */
    private ViewDataBinding viewDataBinding_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the listener registered at the start of init_
        // attaches to it, then restores the previous notifier once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View > T internalFindViewById(int id) {
        // Returns null while no content view exists, so view lookups made then give null fields.
        return ((T) contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated through DataBindingUtil with an inflater from the activity rather than the
            // one passed in, and not attached to container; the binding's root becomes the
            // fragment's view.
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.map_fragment_layout, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets the destroyed view hierarchy be released while the
        // fragment instance lives on; onViewChanged fills them again after the next onCreateView.
        contentView_ = null;
        // unbind detaches the binding from its views before the reference to it is dropped.
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        relativeLayoutMapPlaceholder = null;
        mapFragmentControlsContainer = null;
        centerMapButton = null;
        satelliteButton = null;
        relativeLayoutNoGPS = null;
        dummyFocusedItemInMap = null;
        toggleButtonPolygonMode = null;
        relativeLayoutPolygonMode = null;
        relativeLayoutGroupMode = null;
        imageViewCloseGroupMode = null;
        textViewGroupModeLabel = null;
        toggleButtonLocationPickingMode = null;
        relativeLayoutLocationPickingMode = null;
        linearLayoutDroppedLocation = null;
        textViewLocation = null;
        textViewLocationActions = null;
        imageViewSearch = null;
        mapFiltersRelativeLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration comes before arguments and managers are set, but onViewChanged is only
        // called later from onViewCreated, so the fields are ready by then.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        settingsManager = SettingsManager_.getInstance_(getActivity());
        mapManager = MapManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        locationManager = LocationManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        // Runs after argument injection, so on recreation the saved selectedGroupId and
        // focusContactId replace the argument values, while hideSearchPart always comes from the
        // arguments.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged fires only after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static com.vellerex.italk.gui.fragments.maps.MapFragment_ .FragmentBuilder_ builder() {
        return new com.vellerex.italk.gui.fragments.maps.MapFragment_ .FragmentBuilder_();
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so every field is null if no content view
        // exists; the uncast lookups take their type from the field by generic inference.
        relativeLayoutMapPlaceholder = hasViews.internalFindViewById(R.id.relativeLayoutMapPlaceholder);
        mapFragmentControlsContainer = hasViews.internalFindViewById(R.id.mapFragmentControlsContainer);
        centerMapButton = hasViews.internalFindViewById(R.id.centerMapButton);
        satelliteButton = hasViews.internalFindViewById(R.id.satelliteButton);
        relativeLayoutNoGPS = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutNoGPS));
        dummyFocusedItemInMap = hasViews.internalFindViewById(R.id.dummyFocusedItemInMap);
        toggleButtonPolygonMode = ((FloatingToggleButton) hasViews.internalFindViewById(R.id.toggleButtonPolygonMode));
        relativeLayoutPolygonMode = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutPolygonMode));
        relativeLayoutGroupMode = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutGroupMode));
        imageViewCloseGroupMode = ((ImageView) hasViews.internalFindViewById(R.id.imageViewCloseGroupMode));
        textViewGroupModeLabel = ((TextView) hasViews.internalFindViewById(R.id.textViewGroupModeLabel));
        toggleButtonLocationPickingMode = ((FloatingToggleButton) hasViews.internalFindViewById(R.id.toggleButtonLocationPickingMode));
        relativeLayoutLocationPickingMode = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutLocationPickingMode));
        linearLayoutDroppedLocation = ((LinearLayout) hasViews.internalFindViewById(R.id.linearLayoutDroppedLocation));
        textViewLocation = ((TextView) hasViews.internalFindViewById(R.id.textViewLocation));
        textViewLocationActions = ((TextView) hasViews.internalFindViewById(R.id.textViewLocationActions));
        imageViewSearch = ((ImageView) hasViews.internalFindViewById(R.id.imageViewSearch));
        mapFiltersRelativeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mapFiltersRelativeLayout));
        // The filters fragment is found by id through getFragmentManager after the view fields,
        // and afterViews runs last, once all of them are set.
        mapFiltersFragment = ((MapTypeAndFiltersFragment) getFragmentManager().findFragmentById(R.id.mapFiltersFragment));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each field is overwritten only when its key is present; a missing key leaves the
            // field at its default.
            if (args_.containsKey(FOCUS_CONTACT_ID_ARG)) {
                focusContactId = args_.getString(FOCUS_CONTACT_ID_ARG);
            }
            if (args_.containsKey(HIDE_SEARCH_PART_ARG)) {
                hideSearchPart = args_.getBoolean(HIDE_SEARCH_PART_ARG);
            }
            if (args_.containsKey(SELECTED_GROUP_ID_ARG)) {
                selectedGroupId = args_.getString(SELECTED_GROUP_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these two values go into saved state; hideSearchPart is not saved and is read again
        // from the fragment's arguments in onCreate.
        outState.putString("selectedGroupId", selectedGroupId);
        outState.putString("focusContactId", focusContactId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no saved state, the values just taken from the arguments remain in place.
        if (savedInstanceState == null) {
            return ;
        }
        // A null value saved here replaces whatever the arguments set, because restoring runs
        // after argument injection.
        selectedGroupId = savedInstanceState.getString("selectedGroupId");
        focusContactId = savedInstanceState.getString("focusContactId");
    }

    @Override
    protected void onToggleButtonLocationPickingChecked(final boolean isLocationPickingSelected) {
        // Posts the superclass handler to the main thread with no delay; the caller does not wait
        // for it to run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MapFragment_.super.onToggleButtonLocationPickingChecked(isLocationPickingSelected);
            }

        }, 0);
    }

    @Override
    protected void onToggleButtonPolygonChecked(final boolean isPolygonSelected) {
        // Posted to the main thread like the other toggle callbacks, so it can be called from any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MapFragment_.super.onToggleButtonPolygonChecked(isPolygonSelected);
            }

        }, 0);
    }

    @Override
    protected void setToggleButtonPolygonMode(final boolean isPolygonMode) {
        // Posted to the main thread, so the toggle's state is changed only on that thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MapFragment_.super.setToggleButtonPolygonMode(isPolygonMode);
            }

        }, 0);
    }

    @Override
    protected void setToggleButtonPickingMode(final boolean isPickingMode) {
        // Posted to the main thread, so the picking toggle's state is changed only on that thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MapFragment_.super.setToggleButtonPickingMode(isPickingMode);
            }

        }, 0);
    }

    @Override
    public void onPolygonClick() {
        // The click is handled on the main thread even when the callback arrives on another
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MapFragment_.super.onPolygonClick();
            }

        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<com.vellerex.italk.gui.fragments.maps.MapFragment_ .FragmentBuilder_ , MapFragment>
    {


        @Override
        public MapFragment build() {
            MapFragment_ fragment_ = new MapFragment_();
            // Arguments are set before the fragment is attached; injectFragmentArguments_ reads
            // focusContactId, hideSearchPart and selectedGroupId from them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public com.vellerex.italk.gui.fragments.maps.MapFragment_ .FragmentBuilder_ focusContactId(String focusContactId) {
            // Each setter writes one argument and returns the same builder for chaining; an option
            // never set is absent from the bundle, so the fragment keeps that field's default.
            args.putString(FOCUS_CONTACT_ID_ARG, focusContactId);
            return this;
        }

        public com.vellerex.italk.gui.fragments.maps.MapFragment_ .FragmentBuilder_ hideSearchPart(boolean hideSearchPart) {
            // Stored as a boolean, and injectFragmentArguments_ reads it back with getBoolean.
            args.putBoolean(HIDE_SEARCH_PART_ARG, hideSearchPart);
            return this;
        }

        public com.vellerex.italk.gui.fragments.maps.MapFragment_ .FragmentBuilder_ selectedGroupId(String selectedGroupId) {
            // Stored under the same key that injectFragmentArguments_ reads into selectedGroupId.
            args.putString(SELECTED_GROUP_ID_ARG, selectedGroupId);
            return this;
        }

    }

}
