/*
 * Hooks SearchOptionsFragment into the AndroidAnnotations lifecycle. onCreate registers this
 * instance on its own notifier. When the superclass returns no view, onCreateView inflates
 * fragment_search_options through data binding. onViewCreated fires the notifier so onViewChanged
 * binds the radio group and calls afterViews, and onDestroyView unbinds the binding and drops the
 * view references.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchOptionsFragment_
    extends SearchOptionsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = (new HashMap());
    /**
     * Binding behind contentView_; it is set only when this class inflates the layout itself.
     */
    private ViewDataBinding viewDataBinding_;
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in for the duration of init_ and super.onCreate, and
        // the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // DataBindingUtil.inflate returns the binding, whose root becomes the fragment view;
            // attachToRoot is false because the fragment manager adds the view to the container.
            viewDataBinding_ = ((ViewDataBinding) DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_search_options, container, false));
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // unbind releases the binding's hold on its views before both references are cleared.
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        this.radioGroupSearchOptions = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchOptionsFragment_.FragmentBuilder_ builder() {
        return new SearchOptionsFragment_.FragmentBuilder_();
    }

    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        this.radioGroupSearchOptions = hasViews.internalFindViewById(R.id.radioGroupSearchOptions);
        // afterViews reads radioGroupSearchOptions, so it runs after the lookup and checks for a
        // null group itself.
        afterViews();
    }

    public <T extends View >T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SearchOptionsFragment_.FragmentBuilder_, SearchOptionsFragment >
    {


        /**
         * Returns the subclass carrying the builder's arguments, so the lifecycle wiring above
         * runs for the new fragment.
         */
        public SearchOptionsFragment build() {
            SearchOptionsFragment_ fragment_ = new SearchOptionsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
