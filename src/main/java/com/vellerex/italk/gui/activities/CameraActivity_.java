/*
 * Extends CameraActivity by injecting ChatManager and three string launch extras before
 * CameraActivity.onCreate. It then sets the camera layout, which binds the views and runs
 * afterViews. The setContentView overloads fire this activity's own notifier, whose callback
 * onViewChanged looks up each view by id. updateVideoTime and hideRelativeLayoutVideoRecordTime
 * are reposted onto the UI thread, since the first is called from the recording Timer thread.
 * IntentBuilder_ writes the extras under the keys injectExtras_ reads.
 */
package com.vellerex.italk.gui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ChatManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraActivity_
    extends CameraActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * IntentBuilder_ writes these keys and injectExtras_ reads them, so both sides must use these
     * constants.
     */
    public final static String CHAT_CONVERSATION_ID_EXTRA = "chatConversationId";
    public final static String MESSAGE_EXTRA = "message";
    public final static String ATTACHED_MESSAGE_ID_EXTRA = "attachedMessageId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes init_ register on it. Injection runs before
        // super.onCreate, so the fields are already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the previous notifier is restored, yet it still reaches onViewChanged
        // because setContentView fires the instance's own notifier. Views are therefore bound, and
        // afterViews has run, before onResume attaches listeners.
        setContentView(R.layout.activity_camera);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        chatManager = ChatManager_.getInstance_(this);
        // Only ChatManager and the extras are injected here, and no saved state is restored.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // activity_camera must contain every id looked up here, since afterViews and onResume call
        // methods on these fields.
        imageViewClose = hasViews.internalFindViewById(R.id.imageViewClose);
        imageViewFlash = hasViews.internalFindViewById(R.id.imageViewFlash);
        textViewRecordVideoTime = hasViews.internalFindViewById(R.id.textViewRecordVideoTime);
        relativeLayoutVideoRecordTime = hasViews.internalFindViewById(R.id.relativeLayoutVideoRecordTime);
        cameraRecordButton = hasViews.internalFindViewById(R.id.cameraRecordButton);
        textViewCamera = hasViews.internalFindViewById(R.id.textViewCamera);
        imageViewChangeCamera = hasViews.internalFindViewById(R.id.imageViewChangeCamera);
        relativeLayoutButtonPart = hasViews.internalFindViewById(R.id.relativeLayoutButtonPart);
        // Called last so every field above is set before afterViews uses them.
        afterViews();
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // Absent keys leave the fields null, so a launch without chatConversationId builds the
        // fragment with a null id.
        if (extras_!= null) {
            if (extras_.containsKey(CHAT_CONVERSATION_ID_EXTRA)) {
                chatConversationId = extras_.getString(CHAT_CONVERSATION_ID_EXTRA);
            }
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                message = extras_.getString(MESSAGE_EXTRA);
            }
            if (extras_.containsKey(ATTACHED_MESSAGE_ID_EXTRA)) {
                attachedMessageId = extras_.getString(ATTACHED_MESSAGE_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The camera fragment keeps the values it was built with in afterViews, so re-read extras
        // do not reach it.
        injectExtras_();
    }

    @Override
    protected void updateVideoTime() {
        // DurationCallTime calls this on the Timer thread, and posting with zero delay moves the
        // view update to the UI thread. The counter is read when the runnable runs, so a reset in
        // between shows 00:00.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.updateVideoTime();
            }

        }
        , 0L);
    }

    @Override
    protected void hideRelativeLayoutVideoRecordTime() {
        // Posts to the main thread the same way, so callbacks such as onMaxVideoSize can come from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.hideRelativeLayoutVideoRecordTime();
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CameraActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached so that getActivity() supplies the context.
            super(fragment.getActivity(), CameraActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CameraActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its string under the key injectExtras_ reads back.
         */
        public CameraActivity_.IntentBuilder_ chatConversationId(String chatConversationId) {
            return super.extra(CHAT_CONVERSATION_ID_EXTRA, chatConversationId);
        }

        public CameraActivity_.IntentBuilder_ message(String message) {
            return super.extra(MESSAGE_EXTRA, message);
        }

        public CameraActivity_.IntentBuilder_ attachedMessageId(String attachedMessageId) {
            return super.extra(ATTACHED_MESSAGE_ID_EXTRA, attachedMessageId);
        }

    }

}
