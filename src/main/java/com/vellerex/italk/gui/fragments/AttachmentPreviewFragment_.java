/*
 * Adds the wiring for the attachment preview screen. onCreate copies five arguments into the
 * parent's fields and obtains the ChatManager, and onCreateView inflates the preview layout
 * through data binding. onViewCreated then triggers onViewChanged, which looks up the send area,
 * back button, message box and placeholder before calling afterViews. The builder writes the same
 * five arguments into the Bundle, so callers set path, conversation, type, text and attached
 * message id before the fragment exists. onDestroyView unbinds the layout and clears the view
 * references, and initSendAttachmentButton is routed through the UI thread executor.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.pelberen.sdk.models.chat.ChatAttachmentType;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentPreviewFragment_ extends com.vellerex.italk.gui.fragments.AttachmentPreviewFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Each key is written by a builder setter and read back by injectFragmentArguments_ under the
     * same name.
     */
    public static final String PREVIEW_FILE_PATH_ARG = "previewFilePath";
    public static final String CHAT_CONVERSATION_ID_ARG = "chatConversationId";
    public static final String CHAT_ATTACHMENT_TYPE_ARG = "chatAttachmentType";
    public static final String MESSAGE_ARG = "message";
    public static final String ATTACHED_MESSAGE_ID_ARG = "attachedMessageId";
    private View contentView_;
    /**
     * Set only when this class inflates the layout itself; it is unbound and cleared in
     * onDestroyView.
     */
    private ViewDataBinding viewDataBinding_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped for this instance's one so init_ registers here, then
        // restored. Arguments and chatManager are both set before super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
            // Inflates with an inflater taken from the activity rather than the one passed in, and
            // uses the binding's root as the fragment view.
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.content_attachment_preview, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        // Clearing the view fields keeps a destroyed view tree from being held by the fragment.
        // They are assigned again in the next onViewChanged.
        this.frameLayoutSendPart = null;
        this.imageViewBack = null;
        this.messageEditText = null;
        this.placeHolder = null;
        this.relativeLayoutSendPart = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The manager is obtained with the activity, which is available here because onCreate runs
        // after the fragment is attached.
        chatManager = ChatManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AttachmentPreviewFragment_.FragmentBuilder_ builder() {
        return new AttachmentPreviewFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> type) {
        return (T) beans_.get(type);
    }

    public <T> void putBean(Class<T> type, T bean) {
        beans_.put(type, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        frameLayoutSendPart = (FrameLayout) hasViews.internalFindViewById(R.id.frameLayoutSendPart);
        imageViewBack = (ImageView) hasViews.internalFindViewById(R.id.imageViewBack);
        messageEditText = (EditText) hasViews.internalFindViewById(R.id.messageEditText);
        placeHolder = (RelativeLayout) hasViews.internalFindViewById(R.id.placeHolder);
        relativeLayoutSendPart = (RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutSendPart);
        // afterViews runs only after all lookups, since initEditText reads messageEditText and the
        // send and back views get listeners in onResume.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(PREVIEW_FILE_PATH_ARG)) {
                previewFilePath = ((String) args.getString(PREVIEW_FILE_PATH_ARG));
            }
            if (args.containsKey(CHAT_CONVERSATION_ID_ARG)) {
                chatConversationId = ((String) args.getString(CHAT_CONVERSATION_ID_ARG));
            }
            if (args.containsKey(CHAT_ATTACHMENT_TYPE_ARG)) {
                // The type is read as a Serializable, matching putSerializable in the builder.
                chatAttachmentType = ((ChatAttachmentType) args.getSerializable(CHAT_ATTACHMENT_TYPE_ARG));
            }
            if (args.containsKey(MESSAGE_ARG)) {
                message = ((String) args.getString(MESSAGE_ARG));
            }
            if (args.containsKey(ATTACHED_MESSAGE_ID_ARG)) {
                attachedMessageId = ((String) args.getString(ATTACHED_MESSAGE_ID_ARG));
            }
        }
    }

    @Override
    protected void initSendAttachmentButton() {
        // The parent's method is wrapped in a task handed to UiThreadExecutor with zero delay, so
        // its body executes on the main thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AttachmentPreviewFragment_.super.initSendAttachmentButton();
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    /**
     * Each setter returns the builder for chaining, e.g.
     * builder().previewFilePath(p).chatConversationId(c).chatAttachmentType(t).build(). Keys whose
     * setters are not called stay absent, and their fields keep their defaults.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AttachmentPreviewFragment> {

        @Override
        public AttachmentPreviewFragment build() {
            AttachmentPreviewFragment_ fragment_ = new AttachmentPreviewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ previewFilePath(String previewFilePath) {
            args.putString(PREVIEW_FILE_PATH_ARG, previewFilePath);
            return this;
        }

        public FragmentBuilder_ chatConversationId(String chatConversationId) {
            args.putString(CHAT_CONVERSATION_ID_ARG, chatConversationId);
            return this;
        }

        public FragmentBuilder_ chatAttachmentType(ChatAttachmentType chatAttachmentType) {
            args.putSerializable(CHAT_ATTACHMENT_TYPE_ARG, chatAttachmentType);
            return this;
        }

        public FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

        public FragmentBuilder_ attachedMessageId(String attachedMessageId) {
            args.putString(ATTACHED_MESSAGE_ID_ARG, attachedMessageId);
            return this;
        }
    }

}
