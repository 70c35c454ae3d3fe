/*
 * Subclass of PDFDialogFragment that inflates pdf_fragment_dialog and assigns the pager, button
 * and link fields before running afterViews. onCreate installs this instance's notifier while
 * init_ registers the fragment as a listener, then restores the previous notifier. onViewCreated
 * fires the notifier, so onViewChanged can look up the four views. No managers or arguments are
 * injected, and onDestroyView unbinds the layout and nulls the view fields after the superclass
 * has recycled its image array.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PDFDialogFragment_
    extends PDFDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private ViewDataBinding viewDataBinding_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping first makes the registration in init_ target this instance's notifier; the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView every lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The binding exists only when the superclass returns no view; attachToParent is false so
        // the root is not added to the container here.
        if (contentView_ == null) {
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.pdf_fragment_dialog, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass runs first and recycles the image array while the view fields are still
        // set.
        super.onDestroyView();
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        viewPager = null;
        previousButton = null;
        nextButton = null;
        urlLinkButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which assigns the view fields and then runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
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
        // All four views must exist in the layout, because afterViews dereferences each field
        // without a null check.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        previousButton = ((Button) hasViews.internalFindViewById(R.id.previousButton));
        nextButton = ((Button) hasViews.internalFindViewById(R.id.nextButton));
        urlLinkButton = ((TextView) hasViews.internalFindViewById(R.id.urlLinkButton));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PDFDialogFragment>
    {


        @Override
        public PDFDialogFragment build() {
            // No argument setters exist, so the fragment receives the base builder's args bundle
            // unchanged.
            PDFDialogFragment_ fragment_ = new PDFDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
