/*
 * Extends PreferenceSettingsFragment with the lifecycle wiring the AndroidAnnotations runtime
 * expects. onCreate swaps in this fragment's own view-change notifier, assigns the settings,
 * application data, dialog and address book objects, calls afterInject, and then restores the
 * previous notifier. onCreateView inflates fragment_preferences through data binding when the
 * parent supplies no view. onViewCreated then fires the notifier, so onViewChanged looks up the
 * nine widgets by id and runs afterViews. onDestroyView reverses this by unbinding and clearing
 * every widget field, and builder() creates instances carrying an argument bundle.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.views.helpers.DialogHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreferenceSettingsFragment_ extends PreferenceSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private ViewDataBinding viewDataBinding_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that registerOnViewChangedListener inside it
        // attaches this fragment to its own notifier. It is put back only after super.onCreate, so
        // whatever notifier was current before this call is current again afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and again after onDestroyView, so lookups made
        // outside the view's lifetime give null instead of throwing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes priority; only when it is null is the layout inflated via
        // DataBindingUtil, and that binding is kept so onDestroyView can unbind it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_preferences, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the root view and every widget field lets the old view hierarchy be released
        // while the fragment instance itself stays alive. onViewChanged assigns the fields again
        // on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        this.switch7secondsWindow = null;
        this.relativeLayoutDefaultGroup = null;
        this.relativeLayoutFocusMode = null;
        this.relativeLayoutLocationPart = null;
        this.textViewLocationValue = null;
        this.textViewDefaultGroupValue = null;
        this.textViewFocusModeValue = null;
        this.relativeLayoutDefaultHomePage = null;
        this.textViewDefaultHomePageValue = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // All four dependencies are assigned before afterInject runs, and before super.onCreate,
        // so both can already use them.
        settingsManager = SettingsManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        dialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires only once the view exists, so the internalFindViewById calls made by
        // onViewChanged can find the widgets.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to its widget type, and an id absent from the layout leaves that
        // field null. afterViews is called last so it sees all nine fields assigned.
        switch7secondsWindow = ((SwitchCompat) hasViews.internalFindViewById(R.id.switch7secondsWindow));
        relativeLayoutDefaultGroup = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutDefaultGroup));
        relativeLayoutFocusMode = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutFocusMode));
        relativeLayoutLocationPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutLocationPart));
        textViewLocationValue = ((TextView) hasViews.internalFindViewById(R.id.textViewLocationValue));
        textViewDefaultGroupValue = ((TextView) hasViews.internalFindViewById(R.id.textViewDefaultGroupValue));
        textViewFocusModeValue = ((TextView) hasViews.internalFindViewById(R.id.textViewFocusModeValue));
        relativeLayoutDefaultHomePage = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutDefaultHomePage));
        textViewDefaultHomePageValue = ((TextView) hasViews.internalFindViewById(R.id.textViewDefaultHomePageValue));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PreferenceSettingsFragment>
    {


        @Override
        public PreferenceSettingsFragment build() {
            // The builder's accumulated args bundle becomes the fragment's arguments.
            PreferenceSettingsFragment_ fragment_ = new PreferenceSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
