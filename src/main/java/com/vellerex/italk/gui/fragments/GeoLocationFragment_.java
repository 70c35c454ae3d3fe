/*
 * Wraps GeoLocationFragment so it fits the Android fragment lifecycle. It reads the street
 * argument, looks up the application data manager, inflates the layout, binds the single text view
 * and sends every setGeoLocationStreet call to the main thread. onCreate installs this instance's
 * notifier so that init_ registers the fragment, and onViewCreated fires it. That makes
 * onViewChanged assign the view and call afterViews, which calls setGeoLocationStreet.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeoLocationFragment_
    extends GeoLocationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key used by both the builder and injectFragmentArguments_, written as the same literal in
     * each.
     */
    public final static String GEO_LOCATION_STREET_ARG = "geoLocationStreet";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; a later put for a class replaces the earlier value.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only registrations made
        // during init_ go to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, giving null lookups.
        View _view = contentView_;
        if (_view == null) {
            return null;
        } else {
            return ((T) _view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplies no view; attachToRoot is false because
            // the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_geo_location, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared here; the null check in the base setGeoLocationStreet then skips any update
        // still queued.
        textViewGroLocationInformation = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Only the manager is assigned here; the street comes from the arguments.
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged after contentView_ is set, so the text view lookup succeeds.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GeoLocationFragment_.FragmentBuilder_ builder() {
        return new GeoLocationFragment_.FragmentBuilder_();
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
        textViewGroLocationInformation = ((TextView) hasViews.internalFindViewById(R.id.textViewGroLocationInformation));
        // The call below is deferred through the main-thread executor, so the text is set shortly
        // after view binding, not during it.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without a Bundle or the key, geoLocationStreet stays null and the view shows empty text.
        if (args!= null) {
            if (args.containsKey(GEO_LOCATION_STREET_ARG)) {
                geoLocationStreet = args.getString("geoLocationStreet");
            }
        }
    }

    @Override
    protected void setGeoLocationStreet() {
        // Queues the base method on the main thread with an empty id and zero delay, so the setter
        // can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call runs the base logic; a plain call would re-enter this
                // override and queue again.
                GeoLocationFragment_.super.setGeoLocationStreet();
            }
        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GeoLocationFragment_.FragmentBuilder_, GeoLocationFragment>
    {


        @Override
        public GeoLocationFragment build() {
            // Builds this subclass so the lifecycle wiring applies, returned as the base type.
            GeoLocationFragment_ fragment_ = new GeoLocationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public GeoLocationFragment_.FragmentBuilder_ geoLocationStreet(String geoLocationStreet) {
            args.putString("geoLocationStreet", geoLocationStreet);
            return this;
        }

    }

}
