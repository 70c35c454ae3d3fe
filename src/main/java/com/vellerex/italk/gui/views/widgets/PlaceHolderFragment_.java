/*
 * Inflates simple_sliding_panel_content_fragment when the parent class supplies no view, and keeps
 * that view for lookups by id. Once the view is created, it fires its own view-changed notifier.
 * Its builder passes the collected arguments to a new instance, and each instance stores beans in
 * a map keyed by class.
 */
package com.vellerex.italk.gui.views.widgets;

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
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaceHolderFragment_
    extends PlaceHolderFragment
    implements HasViews, BeanHolder
{

    /**
     * Set in onCreateView and cleared in onDestroyView, so internalFindViewById returns null
     * outside the view's lifetime.
     */
    private View contentView_;

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs with this fragment's notifier installed, and the previous notifier is put
        // back only after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if there is one and inflates the layout only as a fallback. The
        // layout is not attached to container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.simple_sliding_panel_content_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super so that listeners see the finished view. Since init_ registers
        // nothing, no listener receives it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PlaceHolderFragment_.FragmentBuilder_ builder() {
        return new PlaceHolderFragment_.FragmentBuilder_();
    }

    public<T > T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    public<T > void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PlaceHolderFragment_.FragmentBuilder_, PlaceHolderFragment>
    {


        @Override
        public PlaceHolderFragment build() {
            PlaceHolderFragment_ fragment_ = new PlaceHolderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
