/*
 * Subclass of SettingsContainerFragment that reads the graphResId argument, inflates
 * fragment_settings_container when the parent supplies no view, and runs afterViews once the view
 * is created. Arguments are copied into the field during onCreate, before super.onCreate. As a
 * result, afterViews, triggered later from onViewCreated through the notifier, already sees the
 * graph id. The builder's graphResId method writes the same key that injectFragmentArguments_
 * reads.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsContainerFragment_ extends SettingsContainerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Must equal the literal key written by FragmentBuilder_.graphResId; otherwise the value is
     * never read back.
     */
    public final static String GRAPH_RES_ID_ARG = "graphResId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current while init_ registers it, and the previous one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the parent supplies no view of its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_container, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first so graphResId is set before any later lifecycle step, including
        // afterViews, can read it.
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The containsKey check keeps the -1 default when the key is absent; getInt would
            // otherwise return 0.
            if (args_.containsKey(GRAPH_RES_ID_ARG)) {
                graphResId = args_.getInt(GRAPH_RES_ID_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsContainerFragment>
    {


        @Override
        public SettingsContainerFragment build() {
            SettingsContainerFragment_ fragment_ = new SettingsContainerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * builder().graphResId(id).build() yields a fragment whose graphResId field equals id once
         * onCreate has run.
         */
        public FragmentBuilder_ graphResId(int graphResId) {
            args.putInt("graphResId", graphResId);
            return this;
        }

    }

}
