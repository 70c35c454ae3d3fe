/*
 * Extends the phone-code picker with view binding and lifecycle wiring. It inflates the
 * fragment_phone_codes layout when the base class returns no view. It registers itself in
 * onCreate, and once the view exists it is notified to look up each widget by id. It then attaches
 * a text watcher that feeds onTextChanges and calls afterViews. View references are cleared in
 * onDestroyView, and a nested builder creates instances with arguments.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneCodesFragment_ extends PhoneCodesFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; it holds this fragment as listener and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view, non-null only between onCreateView and onDestroyView; internalFindViewById
     * depends on it.
     */
    private View contentView_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_phone_codes, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every widget field releases the old view tree; they are bound
        // again on the next onViewCreated.
        contentView_ = null;
        recyclerView = null;
        imageViewSearchButton = null;
        editTextSearch = null;
        textViewSelectCountry = null;
        textViewNoResult = null;
        imageViewBackButton = null;
        dummyFocusedItem = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so the registration inside init_ lands on it;
        // the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is not in the layout or no view exists yet.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        imageViewSearchButton = hasViews.internalFindViewById(R.id.imageViewSearchButton);
        editTextSearch = hasViews.internalFindViewById(R.id.editTextSearch);
        textViewSelectCountry = hasViews.internalFindViewById(R.id.textViewSelectCountry);
        textViewNoResult = hasViews.internalFindViewById(R.id.textViewNoResult);
        imageViewBackButton = hasViews.internalFindViewById(R.id.imageViewBackButton);
        dummyFocusedItem = hasViews.internalFindViewById(R.id.dummyFocusedItem);
        {
            // The search field gets a watcher whose every change, including setText("") in
            // endSearch, goes to onTextChanges.
            TextView view = (TextView) hasViews.internalFindViewById(R.id.editTextSearch);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        PhoneCodesFragment_.this.onTextChanges(s);
                    }
                });
            }
        }
        // Runs last so every widget field used by afterViews is already bound.
        afterViews();
    }

    /**
     * Beans stored by class; getBean returns null for a class never put, and putBean replaces any
     * earlier entry.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PhoneCodesFragment> {

        @Override
        public PhoneCodesFragment build() {
            PhoneCodesFragment_ fragment_ = new PhoneCodesFragment_();
            // args is the bundle collected by the base builder; the fragment reads it through
            // getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

}
