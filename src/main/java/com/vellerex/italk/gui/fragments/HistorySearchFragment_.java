/*
 * Subclass that wires the history fragment's bean and views at runtime through AndroidAnnotations'
 * notifier. onCreate registers this object as a view-changed listener and obtains
 * HistorySearchManager. onCreateView inflates the history-search layout, and onViewCreated fires
 * the notifier so onViewChanged looks up the three views and then calls afterViews. onDestroyView
 * clears the root view and view fields, and instances are made through builder().
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.HistorySearchManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistorySearchFragment_
    extends HistorySearchFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store behind getBean and putBean; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's own notifier so the registration inside init_ lands on it; the
        // previous notifier is restored after super.onCreate so registrations made elsewhere are
        // not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // contentView_ is only set between onCreateView and onDestroyView, so lookups outside that
        // span return null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; otherwise the layout is inflated
        // with attachToRoot false, leaving the fragment manager to add it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_history_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing these fields after the superclass teardown means code that null-checks the
        // views, such as showNoSearchResult, does nothing once the view is gone.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        textViewSearchHistoryEmpty = null;
        textViewSearchHistoryWillBeHere = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        historySearchManager = HistorySearchManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on every view creation, so afterViews and the adapter setup repeat
        // when the fragment's view is recreated, for example after coming back from the back
        // stack.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HistorySearchFragment_.FragmentBuilder_ builder() {
        return new HistorySearchFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T extends Object > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        textViewSearchHistoryEmpty = hasViews.internalFindViewById(R.id.textViewSearchHistoryEmpty);
        textViewSearchHistoryWillBeHere = hasViews.internalFindViewById(R.id.textViewSearchHistoryWillBeHere);
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HistorySearchFragment_ .FragmentBuilder_, HistorySearchFragment>
    {


        @Override
        public HistorySearchFragment build() {
            // Arguments collected by the builder are copied onto the new fragment, which is
            // returned under its base type.
            HistorySearchFragment_ fragment_ = new HistorySearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
