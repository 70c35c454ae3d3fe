/*
 * Concrete subclass of AttachmentFragment that fills its argument fields from the arguments
 * bundle, obtains its helper and manager instances, binds the three icon views and then calls
 * afterViews. The nested builder writes each argument into that bundle under a key named after its
 * field, and build attaches the bundle to a new instance. Reads in injectFragmentArguments_ must
 * therefore use the same keys as the builder setters.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.views.helpers.DisplayContactHelper_;
import com.pelberen.sdk.models.chat.ChatAttachmentType;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentFragment_
    extends AttachmentFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each key equals the name of the field it fills; the builder and the injection both use these
     * constants.
     */
    public final static String CONTACT_ID_ARG = "contactId";
    public final static String ATTACHMENT_PATH_ARG = "attachmentPath";
    public final static String ATTACHMENT_TYPE_ARG = "attachmentType";
    public final static String CHAT_MESSAGE_ID_ARG = "chatMessageId";
    public final static String CHAT_CONVERSATION_ID_ARG = "chatConversationId";
    public final static String IS_READ_ONLY_ARG = "isReadOnly";
    public final static String CONTACT_DISPLAY_NAME_ARG = "contactDisplayName";
    public final static String CONTACT_IMAGE_URI_ARG = "contactImageUri";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the listener, so
        // notifyViewChanged in onViewCreated reaches onViewChanged. The previous notifier is put
        // back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated with attachToRoot false, because the fragment manager attaches the returned
            // view.
            contentView_ = inflater.inflate(R.layout.fragment_attachment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the icons lets the destroyed view hierarchy be released; onResume in the
        // superclass checks each icon for null.
        imageViewDelete = null;
        imageViewOpenWith = null;
        imageViewDownload = null;
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected first, so contactId and the other fields are set before the beans
        // are created and before super.onCreate runs.
        injectFragmentArguments_();
        displayContactHelper = DisplayContactHelper_.getInstance_(getActivity(), this);
        chatManager = ChatManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        permissionsManager = PermissionsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was put for the class.
        return ((T) beans_.get(beanClass));
    }

    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        imageViewDelete = hasViews.internalFindViewById(R.id.imageViewDelete);
        imageViewOpenWith = hasViews.internalFindViewById(R.id.imageViewOpenWith);
        imageViewDownload = hasViews.internalFindViewById(R.id.imageViewDownload);
        // afterViews runs only after the icons are bound; it then adds the header and attachment
        // child fragments to the new view.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no bundle or an absent key, the field keeps its current value, so a missing
        // isReadOnly stays false and a missing attachmentType stays null.
        if (args != null) {
            if (args.containsKey(CONTACT_ID_ARG)) {
                contactId = args.getString(CONTACT_ID_ARG);
            }
            if (args.containsKey(ATTACHMENT_PATH_ARG)) {
                attachmentPath = args.getString(ATTACHMENT_PATH_ARG);
            }
            if (args.containsKey(ATTACHMENT_TYPE_ARG)) {
                // The builder stores the type as a Serializable, and it is cast back here; a value
                // of any other class would throw ClassCastException.
                attachmentType = ((ChatAttachmentType) args.getSerializable(ATTACHMENT_TYPE_ARG));
            }
            if (args.containsKey(CHAT_MESSAGE_ID_ARG)) {
                chatMessageId = args.getString(CHAT_MESSAGE_ID_ARG);
            }
            if (args.containsKey(CHAT_CONVERSATION_ID_ARG)) {
                chatConversationId = args.getString(CHAT_CONVERSATION_ID_ARG);
            }
            if (args.containsKey(IS_READ_ONLY_ARG)) {
                isReadOnly = args.getBoolean(IS_READ_ONLY_ARG);
            }
            if (args.containsKey(CONTACT_DISPLAY_NAME_ARG)) {
                contactDisplayName = args.getString(CONTACT_DISPLAY_NAME_ARG);
            }
            if (args.containsKey(CONTACT_IMAGE_URI_ARG)) {
                contactImageUri = args.getString(CONTACT_IMAGE_URI_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AttachmentFragment>
    {


        @Override
        public AttachmentFragment build() {
            // Creates an AttachmentFragment_ and hands it the bundle filled by the chained
            // setters, each of which returns this, e.g.
            // builder().contactId(id).attachmentPath(path).build().
            AttachmentFragment_ fragment_ = new AttachmentFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ contactId(String contactId) {
            args.putString(CONTACT_ID_ARG, contactId);
            return this;
        }

        public FragmentBuilder_ attachmentPath(String attachmentPath) {
            args.putString(ATTACHMENT_PATH_ARG, attachmentPath);
            return this;
        }

        public FragmentBuilder_ attachmentType(ChatAttachmentType attachmentType) {
            // Stored as a Serializable, so injectFragmentArguments_ reads it back with
            // getSerializable.
            args.putSerializable(ATTACHMENT_TYPE_ARG, attachmentType);
            return this;
        }

        public FragmentBuilder_ chatMessageId(String chatMessageId) {
            args.putString(CHAT_MESSAGE_ID_ARG, chatMessageId);
            return this;
        }

        public FragmentBuilder_ chatConversationId(String chatConversationId) {
            args.putString(CHAT_CONVERSATION_ID_ARG, chatConversationId);
            return this;
        }

        public FragmentBuilder_ isReadOnly(boolean isReadOnly) {
            args.putBoolean(IS_READ_ONLY_ARG, isReadOnly);
            return this;
        }

        public FragmentBuilder_ contactDisplayName(String contactDisplayName) {
            args.putString(CONTACT_DISPLAY_NAME_ARG, contactDisplayName);
            return this;
        }

        public FragmentBuilder_ contactImageUri(String contactImageUri) {
            args.putString(CONTACT_IMAGE_URI_ARG, contactImageUri);
            return this;
        }
    }

}
