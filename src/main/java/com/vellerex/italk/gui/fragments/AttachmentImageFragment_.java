/*
 * Wraps the image attachment fragment with AndroidAnnotations wiring. Arguments are copied into
 * inherited fields during onCreate, and the layout is inflated when the parent supplies no view.
 * Once the view exists, the notifier calls onViewChanged, which binds the image view and header
 * fragment and then runs afterViews. The static builder packs the image path into the arguments
 * Bundle, so a fragment made through it has attachmentImagePath set before any view work. View
 * references are dropped in onDestroyView, so they are valid only between onViewCreated and
 * onDestroyView.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentImageFragment_ extends com.vellerex.italk.gui.fragments.AttachmentImageFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String ATTACHMENT_IMAGE_PATH_ARG = "attachmentImagePath";
    private View contentView_;
    /**
     * Per-instance notifier. onCreate installs it globally just long enough for init_ to register
     * this fragment, so notifyViewChanged in onViewCreated reaches this fragment's listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is saved and restored after super.onCreate, so other
        // registrations on the same thread are not lost. init_ runs before super.onCreate, so the
        // path field is already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup made outside
        // that window yields null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // A view returned by the parent takes precedence. Otherwise the layout is inflated without
        // attaching to the container, since the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_attachment_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        imageViewAttached = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AttachmentImageFragment_.FragmentBuilder_ builder() {
        return new AttachmentImageFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> type) {
        return (T) beans_.get(type);
    }

    public <T> void putBean(Class<T> type, T bean) {
        beans_.put(type, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        imageViewAttached = (ImageView) hasViews.internalFindViewById(R.id.imageViewAttached);
        // The header fragment is looked up in the fragment manager that holds this fragment, not
        // in its child manager, so it is found only if that manager has a fragment with this id.
        contactHeaderFragment = (ContactHeaderFragment) getFragmentManager().findFragmentById(R.id.contactHeaderFragment);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing Bundle or key leaves attachmentImagePath at its current value. A key stored
        // with a null value sets the field to null.
        if (args != null) {
            if (args.containsKey(ATTACHMENT_IMAGE_PATH_ARG)) {
                attachmentImagePath = ((String) args.getString(ATTACHMENT_IMAGE_PATH_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<AttachmentImageFragment_.FragmentBuilder_, AttachmentImageFragment> {

        @Override
        public AttachmentImageFragment build() {
            AttachmentImageFragment_ fragment_ = new AttachmentImageFragment_();
            // args is the Bundle filled by the setter calls; for example,
            // builder().attachmentImagePath(p).build() gives a fragment whose arguments map the
            // path key to p.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AttachmentImageFragment_.FragmentBuilder_ attachmentImagePath(String attachmentImagePath) {
            args.putString(ATTACHMENT_IMAGE_PATH_ARG, attachmentImagePath);
            return this;
        }
    }
}
