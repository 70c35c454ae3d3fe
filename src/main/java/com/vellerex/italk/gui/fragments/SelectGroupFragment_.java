/*
 * Concrete SelectGroupFragment that supplies its argument, managers and views through the
 * AndroidAnnotations API. onCreate reads the arguments and fetches the manager instances while
 * this fragment's notifier is installed. onCreateView inflates the layout, then onViewCreated
 * fires onViewChanged, which finds the search panel and calls afterViews. The nested builder
 * stores the contact type in the argument bundle, so it is there again when Android recreates the
 * fragment.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.models.SelectedContactType;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectGroupFragment_ extends SelectGroupFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The builder writes under this key, and injectFragmentArguments_ reads the same key back.
     */
    public final static String SELECTED_CONTACT_TYPE_ARG = "selectedContactType";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_, so registerOnViewChangedListener
        // attaches this fragment to its own notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, while contentView_ is null.
        return ((T) contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; the default layout is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_default_group, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references once the layout is destroyed lets the null checks in
        // onResume and onPause skip the old panel.
        contentView_ = null;
        searchViewPanel = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both managers are fetched with the activity as context, before super.onCreate runs.
        settingsManager = SettingsManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, and so afterViews, each time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectGroupFragment_.FragmentBuilder_ builder() {
        return new SelectGroupFragment_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Beans are keyed by class; an unknown class gives null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        searchViewPanel = ((SearchViewPanel) hasViews.internalFindViewById(R.id.searchViewPanel));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        // A missing bundle or key leaves selectedContactType null.
        if (args_!= null) {
            if (args_.containsKey(SELECTED_CONTACT_TYPE_ARG)) {
                selectedContactType = ((SelectedContactType) args_.getSerializable(SELECTED_CONTACT_TYPE_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectGroupFragment_.FragmentBuilder_, SelectGroupFragment>
    {


        @Override
        public SelectGroupFragment build() {
            SelectGroupFragment_ fragment_ = new SelectGroupFragment_();
            // The builder's bundle becomes the fragment arguments that init_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public SelectGroupFragment_.FragmentBuilder_ selectedContactType(SelectedContactType selectedContactType) {
            args.putSerializable(SELECTED_CONTACT_TYPE_ARG, selectedContactType);
            return this;
        }

    }

}
