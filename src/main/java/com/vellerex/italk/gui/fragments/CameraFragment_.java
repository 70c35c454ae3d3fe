/*
 * Adds AndroidAnnotations wiring to CameraFragment. onCreate makes this fragment's notifier
 * current while init_ registers for view callbacks, copies chatConversationId and message from the
 * arguments and fetches ChatManager, all before the parent's onCreate. Once onViewCreated fires,
 * onViewChanged binds the texture and focus views and calls afterViews. saveImage is moved off the
 * calling thread onto a background executor, and the builder writes the argument keys that
 * injectFragmentArguments_ reads.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.vellerex.italk.gui.views.camera.AutoFitTextureView;
import com.vellerex.italk.gui.views.camera.FocusView;
import com.pelberen.sdk.common.ImageWrapper;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraFragment_
    extends CameraFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder setters and injectFragmentArguments_.
     */
    public static final String CHAT_CONVERSATION_ID_ARG = "chatConversationId";
    public static final String MESSAGE_ARG = "message";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring the previous notifier afterward limits the registration in init_ to this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null when no root exists, which is before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_camera only when the parent returned no view; attachToRoot is
            // false so the container attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_camera, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropped together with the hierarchy, so the fragment does not keep destroyed views
        // alive.
        autoFitTextureView = null;
        focusView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before ChatManager is fetched and before super.onCreate.
        injectFragmentArguments_();
        chatManager = ChatManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CameraFragment_.FragmentBuilder_ builder() {
        return new CameraFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        autoFitTextureView = ((AutoFitTextureView) hasViews.internalFindViewById(R.id.autoFitTextureView));
        focusView = ((FocusView) hasViews.internalFindViewById(R.id.focusView));
        // afterViews runs with both views already assigned.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments leave chatConversationId and message unchanged. For example,
        // builder().message("hi").build() sets message and leaves chatConversationId at its
        // default.
        if (args != null) {
            if (args.containsKey(CHAT_CONVERSATION_ID_ARG)) {
                chatConversationId = args.getString(CHAT_CONVERSATION_ID_ARG);
            }
            if (args.containsKey(MESSAGE_ARG)) {
                message = args.getString(MESSAGE_ARG);
            }
        }
    }

    @Override
    protected void saveImage(final ImageWrapper imageWrapper) {
        // Runs the parent's saveImage on a background thread with an empty id and serial and no
        // delay, so the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The qualified super call runs CameraFragment's version; a plain call would
                    // queue another task again and again.
                    CameraFragment_.super.saveImage(imageWrapper);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught exception handler together
                    // with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CameraFragment_.FragmentBuilder_, CameraFragment>
    {


        @Override
        public CameraFragment build() {
            // Sets the builder's bundle as arguments before the fragment is attached, so
            // injectFragmentArguments_ finds them during onCreate.
            CameraFragment_ fragment_ = new CameraFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CameraFragment_.FragmentBuilder_ chatConversationId(String chatConversationId) {
            // Chainable setters; a repeated call overwrites the key.
            args.putString(CHAT_CONVERSATION_ID_ARG, chatConversationId);
            return this;
        }

        public CameraFragment_.FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

    }

}
