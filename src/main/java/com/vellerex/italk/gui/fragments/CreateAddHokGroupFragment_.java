/*
 * Wraps CreateAddHokGroupFragment so it fits the Android fragment lifecycle. It reads the
 * fragment's arguments, looks up two manager singletons, inflates a data-bound layout, finds its
 * views and sends some calls to the main thread or a background thread. onCreate installs this
 * instance's notifier so that init_ registers the fragment as a view-change listener.
 * onViewCreated then fires that notifier, which calls onViewChanged to fill the view fields and
 * run afterViews. FragmentBuilder_ packs values into a Bundle under the same keys that
 * injectFragmentArguments_ reads back.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.models.AddHockGroupExpirationTime;
import com.pelberen.sdk.models.AddHockGroupCreationErrorType;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateAddHokGroupFragment_
    extends CreateAddHokGroupFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the builder's setters write the same strings as literals, so a renamed key
     * must change in both places.
     */
    public final static String ADD_HOCK_GROUP_EXPIRATION_TIME_ARG = "addHockGroupExpirationTime";
    public final static String GROUP_CONTACTS_ARG = "groupContacts";
    public final static String GROUP_NAME_ARG = "groupName";
    public final static String DESCRIPTION_ARG = "description";
    /**
     * Set only when onCreateView inflates the layout itself; onDestroyView unbinds and drops it.
     */
    private ViewDataBinding viewDataBinding_;
    /**
     * Owned by this instance; onCreate installs it as the current notifier so that init_ registers
     * with it and not with another fragment's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean: one value per class key, and a later putBean for the same class
     * replaces the earlier value.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Root view; it is null before onCreateView and after onDestroyView, and internalFindViewById
     * then returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previously installed notifier, which is put back after
        // super.onCreate so other components registering later are not attached to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and managers are already in place when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View _view = contentView_;
        if (_view == null) {
            return null;
        } else {
            return _view.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply a view; only if it returns null is the layout inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            LayoutInflater binding = LayoutInflater.from(getActivity());
            // attachToRoot is false because the fragment manager adds the returned root to the
            // container itself.
            viewDataBinding_ = DataBindingUtil.inflate(binding, R.layout.fragment_create_add_hok_group, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views of the destroyed layout are released here; onViewChanged looks them up again when
        // a new view is created.
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        spinnerExpiredTime = null;
        editTextGroupName = null;
        editTextGroupDescription = null;
        buttonCreate = null;
        buttonCancel = null;
        imageViewAddContacts = null;
        imageViewRemoveMode = null;
        imageViewCloseRemoveMode = null;
        imageViewBack = null;
        textViewMembers = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this fragment to whichever notifier is current, which onCreate has just made this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after contentView_ is set, so the lookups in onViewChanged find real views instead
        // of null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CreateAddHokGroupFragment_.FragmentBuilder_ builder() {
        return new CreateAddHokGroupFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast; a key that was never put gives null.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in contentView_; an id missing from the layout leaves that field
        // null.
        spinnerExpiredTime = hasViews.internalFindViewById(R.id.spinnerExpiredTime);
        editTextGroupName = hasViews.internalFindViewById(R.id.editTextGroupName);
        editTextGroupDescription = hasViews.internalFindViewById(R.id.editTextGroupDescription);
        buttonCreate = hasViews.internalFindViewById(R.id.buttonCreate);
        buttonCancel = hasViews.internalFindViewById(R.id.buttonCancel);
        imageViewAddContacts = hasViews.internalFindViewById(R.id.imageViewAddContacts);
        imageViewRemoveMode = hasViews.internalFindViewById(R.id.imageViewRemoveMode);
        imageViewCloseRemoveMode = hasViews.internalFindViewById(R.id.imageViewCloseRemoveMode);
        imageViewBack = hasViews.internalFindViewById(R.id.imageViewBack);
        textViewMembers = hasViews.internalFindViewById(R.id.textViewMembers);
        // Runs only after every view field above is assigned.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A field is overwritten only when its key is present, so a missing key or missing Bundle
        // leaves the value the base class already holds.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(GROUP_CONTACTS_ARG)) {
                groupContacts = args.getStringArray(GROUP_CONTACTS_ARG);
            }
            if (args.containsKey(GROUP_NAME_ARG)) {
                groupName = args.getString(GROUP_NAME_ARG);
            }
            if (args.containsKey(DESCRIPTION_ARG)) {
                description = args.getString(DESCRIPTION_ARG);
            }
            if (args.containsKey(ADD_HOCK_GROUP_EXPIRATION_TIME_ARG)) {
                addHockGroupExpirationTime = ((AddHockGroupExpirationTime) args.getSerializable(ADD_HOCK_GROUP_EXPIRATION_TIME_ARG));
            }
        }
    }

    @Override
    protected void showCreateAddHockGroupFailed() {
        // Hands the base implementation to the main thread with an empty id and zero delay, so
        // callers on the background thread can trigger UI changes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the base method; a plain call would re-enter
                // this override and post again.
                CreateAddHokGroupFragment_.super.showCreateAddHockGroupFailed();
            }
        }, 0);
    }

    @Override
    protected void displayError(final AddHockGroupCreationErrorType errorType, final String groupName) {
        // Same main-thread hand-off as above; the parameters are final so the Runnable can capture
        // them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CreateAddHokGroupFragment_.super.displayError(errorType, groupName);
            }
        }, 0);
    }

    @Override
    protected void openNewAddHockGroup(final String newGroupId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CreateAddHokGroupFragment_.super.openNewAddHockGroup(newGroupId);
            }
        }, 0);
    }

    @Override
    protected void createAddHockGroup() {
        // Runs group creation on BackgroundExecutor with an empty id, zero delay and empty serial,
        // so the calling thread is not blocked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CreateAddHokGroupFragment_.super.createAddHockGroup();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler, so it is
                    // treated like a crash on this thread instead of vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CreateAddHokGroupFragment>
    {


        @Override
        public CreateAddHokGroupFragment build() {
            // Always builds the subclass so the lifecycle wiring above applies, while returning
            // the base type.
            CreateAddHokGroupFragment_ fragment_ = new CreateAddHokGroupFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CreateAddHokGroupFragment_.FragmentBuilder_ groupContacts(String[] groupContacts) {
            args.putStringArray("groupContacts", groupContacts);
            return this;
        }

        public CreateAddHokGroupFragment_.FragmentBuilder_ groupName(String groupName) {
            args.putString("groupName", groupName);
            return this;
        }

        public CreateAddHokGroupFragment_.FragmentBuilder_ description(String description) {
            args.putString("description", description);
            return this;
        }

        public CreateAddHokGroupFragment_.FragmentBuilder_ addHockGroupExpirationTime(AddHockGroupExpirationTime addHockGroupExpirationTime) {
            // Stored as Serializable, matching the cast in injectFragmentArguments_.
            args.putSerializable("addHockGroupExpirationTime", addHockGroupExpirationTime);
            return this;
        }

    }

}
