/*
 * Wires the video attachment fragment with AndroidAnnotations. onCreate registers this fragment
 * with a per-instance notifier and copies the video path argument into the parent's field.
 * onCreateView inflates the video layout when the parent gives no view. onViewCreated fires
 * onViewChanged, which finds the video view and calls afterViews to start playback. The builder
 * stores the path in the arguments Bundle, and onDestroyView clears the content view and video
 * view reference.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentVideoFragment_ extends com.vellerex.italk.gui.fragments.AttachmentVideoFragment implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String ATTACHMENT_VIDEO_PATH_ARG = "attachmentVideoPath";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the global notifier lets init_ register this fragment on its own notifier; the
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the window from onCreateView to onDestroyView, so view lookups then return
        // null.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_attachment_video, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // onPause runs before onDestroyView, so the parent's pause still reaches the view.
        // Afterwards the null reference makes its null check skip the pause.
        this.videoView = null;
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

    public static AttachmentVideoFragment_.FragmentBuilder_ builder() {
        return new AttachmentVideoFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> type) {
        return (T) beans_.get(type);
    }

    public <T> void putBean(Class<T> type, T bean) {
        beans_.put(type, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // videoView must be assigned before afterViews, since initVideoView uses it to anchor the
        // controller and to play.
        videoView = (VideoView) hasViews.internalFindViewById(R.id.videoView);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Absent arguments leave the path unset, and afterViews then does nothing.
            if (args.containsKey(ATTACHMENT_VIDEO_PATH_ARG)) {
                attachmentVideoPath = ((String) args.getString(ATTACHMENT_VIDEO_PATH_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<AttachmentVideoFragment_.FragmentBuilder_, AttachmentVideoFragment> {

        @Override
        public AttachmentVideoFragment build() {
            AttachmentVideoFragment_ fragment_ = new AttachmentVideoFragment_();
            // For example, builder().attachmentVideoPath(p).build() yields a fragment whose
            // arguments hold p under the path key.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AttachmentVideoFragment_.FragmentBuilder_ attachmentVideoPath(String attachmentVideoPath) {
            args.putString(ATTACHMENT_VIDEO_PATH_ARG, attachmentVideoPath);
            return this;
        }
    }

}
