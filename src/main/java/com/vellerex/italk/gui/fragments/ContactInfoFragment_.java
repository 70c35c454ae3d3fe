/*
 * This is the concrete fragment that ContactInfoFragment runs as. It reads the contactId argument,
 * gets the two helper beans, restores a saved id, binds the three views and then calls afterViews.
 * Injection happens in onCreate. View binding happens in onViewCreated, through the notifier this
 * instance registered with, and is undone in onDestroyView. The four @UiThread methods are
 * overridden to run the parent's body as a main-thread task, and the nested builder is how callers
 * create the fragment with its id.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.views.helpers.RemoveContactDialogHelper_;
import com.pelberen.sdk.models.contacts.Contact;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactInfoFragment_ extends ContactInfoFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String CONTACT_ID_ARG = "contactId";

    /**
     * A private notifier keeps this fragment's view-change listener apart from other components'
     * listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier for the duration of init_, so the listener
        // registration inside it lands on this notifier, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the parent class if it returns one; otherwise inflates the contact-info
        // layout without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references means the fragment no longer holds the destroyed views, which
        // is why the parent checks imageViewArrowBack for null.
        contentView_ = null;
        this.imageViewArrowBack = null;
        this.textViewContactDisplayName = null;
        this.contactInfoRecycler = null;
    }

    /**
     * The argument is read first and saved state last, so on recreation the saved contactId takes
     * the place of the argument value.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        removeContactDialogHelper = RemoveContactDialogHelper_.getInstance_(getActivity(), this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, which binds the views and runs afterViews, only once the view
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored with putBean.
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null if the layout has no view with that id.
        imageViewArrowBack = hasViews.internalFindViewById(R.id.imageViewArrowBack);
        textViewContactDisplayName = hasViews.internalFindViewById(R.id.textViewContactDisplayName);
        contactInfoRecycler = hasViews.internalFindViewById(R.id.contactInfoRecycler);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(CONTACT_ID_ARG)) {
                // Left untouched when the key is absent, so contactId then keeps its previous
                // value, null on a fresh instance.
                contactId = args_.getString(CONTACT_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key text that the argument uses.
        outState.putString("contactId", contactId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        contactId = savedInstanceState.getString("contactId");
    }

    @Override
    protected void close() {
        // Runs the parent's close as a main-thread task with no delay, so it can be called from
        // any thread. The three overrides below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactInfoFragment_.super.close();
            }
        }, 0L);
    }

    @Override
    protected void initContactInfoData() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactInfoFragment_.super.initContactInfoData();
            }
        }, 0L);
    }

    @Override
    protected void showRemoveContactDialog(final Contact contact) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactInfoFragment_.super.showRemoveContactDialog(contact);
            }
        }, 0L);
    }

    @Override
    protected void initHeader() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactInfoFragment_.super.initHeader();
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ContactInfoFragment> {

        @Override
        public ContactInfoFragment build() {
            // Builds this subclass rather than the parent, so the injection and view binding above
            // take place.
            ContactInfoFragment_ fragment_ = new ContactInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ contactId(String contactId) {
            // Stored under CONTACT_ID_ARG, the key injectFragmentArguments_ reads.
            args.putString(CONTACT_ID_ARG, contactId);
            return this;
        }
    }
}
