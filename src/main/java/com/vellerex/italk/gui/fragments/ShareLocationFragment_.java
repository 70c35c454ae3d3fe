/*
 * Concrete ShareLocationFragment that supplies its arguments, managers and views through the
 * AndroidAnnotations API, inflating the layout with data binding. onCreate installs this
 * fragment's notifier, reads each argument that is present and fetches the chat and address book
 * managers. onViewCreated then calls onViewChanged, which looks up every view and runs afterViews.
 * onDestroyView unbinds the binding and clears all view fields. The nested builder writes each
 * value into the argument bundle under the keys declared here, so the values are there again when
 * Android recreates the fragment.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;
import com.pelberen.sdk.models.chat.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareLocationFragment_ extends ShareLocationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys: each builder setter writes one, and injectFragmentArguments_ reads the same key
     * back.
     */
    public final static String LATITUDE_ARG = "latitude";
    public final static String LONGITUDE_ARG = "longitude";
    public final static String GEO_LOCATION_STREET_ADDRESS_ARG = "geoLocationStreetAddress";
    public final static String TITLE_RES_ID_ARG = "titleResId";
    public final static String BUTTON_RES_ID_ARG = "buttonResId";
    public final static String ATTACHED_MESSAGE_ID_ARG = "attachedMessageId";
    public final static String MESSAGE_LIST_ARG = "messageList";
    private View contentView_;
    /**
     * Set only when this class inflates the layout itself instead of taking the superclass view.
     */
    private ViewDataBinding viewDataBinding_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_, so the listener registered there
        // belongs to this fragment's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, while contentView_ is null.
        return ((T) contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The binding is inflated with an inflater from the activity, and its root view
            // becomes the content view.
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_select_contacts_fragment, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The binding releases its views before both references are dropped.
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        // Every bound view is cleared, so the null checks in onPause and onResume skip views of a
        // destroyed layout.
        buttonShare = null;
        textViewHeader = null;
        imageViewBack = null;
        relativeLayoutButtons = null;
        textViewContactsAmount = null;
        textViewContactsName = null;
        searchViewPanel = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed in onCreate, so onViewChanged is called for this
        // fragment's views.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both managers are fetched with the activity as context, before super.onCreate runs.
        chatManager = ChatManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, and so afterViews, each time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShareLocationFragment_.FragmentBuilder_ builder() {
        return new ShareLocationFragment_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Beans are keyed by class; an unknown class gives null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view whose id is absent from the layout is left null here.
        buttonShare = ((Button) hasViews.internalFindViewById(R.id.buttonShare));
        textViewHeader = ((TextView) hasViews.internalFindViewById(R.id.textViewHeader));
        imageViewBack = ((ImageView) hasViews.internalFindViewById(R.id.imageViewBack));
        relativeLayoutButtons = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutButtons));
        textViewContactsAmount = ((TextView) hasViews.internalFindViewById(R.id.textViewContactsAmount));
        textViewContactsName = ((TextView) hasViews.internalFindViewById(R.id.textViewContactsName));
        searchViewPanel = ((SearchViewPanel) hasViews.internalFindViewById(R.id.searchViewPanel));
        // afterViews runs only after every field above is set, because it reads them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        if (args_!= null) {
            // Each field is set only when its key is present; otherwise it keeps its default, such
            // as 0 for the coordinates and resource ids or null for the strings and list.
            if (args_.containsKey(LATITUDE_ARG)) {
                latitude = args_.getDouble(LATITUDE_ARG);
            }
            if (args_.containsKey(LONGITUDE_ARG)) {
                longitude = args_.getDouble(LONGITUDE_ARG);
            }
            if (args_.containsKey(GEO_LOCATION_STREET_ADDRESS_ARG)) {
                geoLocationStreetAddress = args_.getString(GEO_LOCATION_STREET_ADDRESS_ARG);
            }
            if (args_.containsKey(TITLE_RES_ID_ARG)) {
                titleResId = args_.getInt(TITLE_RES_ID_ARG);
            }
            if (args_.containsKey(BUTTON_RES_ID_ARG)) {
                buttonResId = args_.getInt(BUTTON_RES_ID_ARG);
            }
            if (args_.containsKey(ATTACHED_MESSAGE_ID_ARG)) {
                attachedMessageId = args_.getString(ATTACHED_MESSAGE_ID_ARG);
            }
            if (args_.containsKey(MESSAGE_LIST_ARG)) {
                // The list was stored as a Serializable, so it is cast back to an ArrayList of
                // messages.
                messageList = ((ArrayList<ChatMessage> ) args_.getSerializable(MESSAGE_LIST_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ShareLocationFragment_.FragmentBuilder_, ShareLocationFragment>
    {


        @Override
        public ShareLocationFragment build() {
            ShareLocationFragment_ fragment_ = new ShareLocationFragment_();
            // The builder's bundle becomes the fragment arguments that init_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ShareLocationFragment_.FragmentBuilder_ latitude(double latitude) {
            args.putDouble(LATITUDE_ARG, latitude);
            return this;
        }

        public ShareLocationFragment_.FragmentBuilder_ longitude(double longitude) {
            args.putDouble(LONGITUDE_ARG, longitude);
            return this;
        }

        public ShareLocationFragment_.FragmentBuilder_ geoLocationStreetAddress(String geoLocationStreetAddress) {
            args.putString(GEO_LOCATION_STREET_ADDRESS_ARG, geoLocationStreetAddress);
            return this;
        }

        public ShareLocationFragment_.FragmentBuilder_ titleResId(int titleResId) {
            args.putInt(TITLE_RES_ID_ARG, titleResId);
            return this;
        }

        public ShareLocationFragment_.FragmentBuilder_ buttonResId(int buttonResId) {
            args.putInt(BUTTON_RES_ID_ARG, buttonResId);
            return this;
        }

        public ShareLocationFragment_.FragmentBuilder_ attachedMessageId(String attachedMessageId) {
            args.putString(ATTACHED_MESSAGE_ID_ARG, attachedMessageId);
            return this;
        }

        public ShareLocationFragment_.FragmentBuilder_ messageList(ArrayList<ChatMessage> messageList) {
            // The ArrayList is stored as a Serializable value, matching the cast in
            // injectFragmentArguments_.
            args.putSerializable(MESSAGE_LIST_ARG, messageList);
            return this;
        }

    }

}
