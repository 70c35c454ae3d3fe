/*
 * Binds CategoriesSearchFragment to its layout and manager through AndroidAnnotations helpers, and
 * moves its list refresh onto the UI thread. onCreate installs this fragment's notifier while
 * init_ registers the fragment and fetches AddressBookManager. onCreateView inflates
 * fragment_categories_search unless the parent supplied a view, and onViewCreated fires
 * onViewChanged, which looks up the three views and then calls afterViews. initAdapter is
 * overridden to queue the parent's version with UiThreadExecutor at zero delay. FragmentBuilder_
 * creates instances carrying the builder's arguments.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoriesSearchFragment_
    extends CategoriesSearchFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for init_ and super.onCreate so the registration below
        // targets this fragment's notifier; the previous one is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        // Returns null while no view exists, which leaves the bound fields null.
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_categories_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // With recyclerView null, a queued initAdapter task that runs after the view is gone
        // returns early in the parent.
        this.recyclerView = null;
        this.textViewCategoriesEmpty = null;
        this.textViewCategoriesWillBeHere = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned in onCreate, before any onResume reaches initAdapter.
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CategoriesSearchFragment_ .FragmentBuilder_ builder() {
        return new CategoriesSearchFragment_ .FragmentBuilder_();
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
        textViewCategoriesEmpty = ((TextView) hasViews.internalFindViewById(R.id.textViewCategoriesEmpty));
        textViewCategoriesWillBeHere = ((TextView) hasViews.internalFindViewById(R.id.textViewCategoriesWillBeHere));
        // afterViews runs only after the lookups, because it uses recyclerView.
        afterViews();
    }

    @Override
    protected void initAdapter() {
        // The parent's initAdapter is queued as a main-thread task with zero delay instead of
        // running inside the caller, so onResume returns before the adapter is built.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CategoriesSearchFragment_.super.initAdapter();
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CategoriesSearchFragment_ .FragmentBuilder_, CategoriesSearchFragment>
    {


        @Override
        public CategoriesSearchFragment build() {
            CategoriesSearchFragment_ fragment_ = new CategoriesSearchFragment_();
            // args is filled by the FragmentBuilder base class and becomes the fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
