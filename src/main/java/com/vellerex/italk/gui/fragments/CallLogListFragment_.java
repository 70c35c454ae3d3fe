/*
 * Builds the call log list fragment with AndroidAnnotations wiring around CallLogListFragment.
 * onCreate makes this instance's notifier current, registers for view callbacks, fetches the
 * manager singletons and restores the saved scroll position, all before the parent's onCreate
 * runs. After onViewCreated, the notifier calls onViewChanged, which binds the recycler view, the
 * empty-result text, the header panel and the quick actions bar from the root view and then calls
 * afterViews. onSaveInstanceState writes scrollPosition, restoreSavedInstanceState_ reads it back,
 * and onDestroyView drops every view reference.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.vellerex.italk.gui.managers.DisplayAppManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.views.helpers.MuteContactDialogHelper_;
import com.vellerex.italk.gui.views.widgets.ContactQuickActionsBar;
import com.vellerex.italk.gui.views.widgets.TopHeaderPanel;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CallLogListFragment_
    extends CallLogListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this fragment. It is made current during onCreate so the registration in
     * init_ lands on it, and onViewCreated later uses it to call onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the fragment's view hierarchy, set in onCreateView and cleared in onDestroyView;
     * internalFindViewById searches only inside it.
     */
    private View contentView_;
    /**
     * BeanHolder storage keyed by class. A key holds at most one bean, and a second putBean for
     * the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and put back on the way out, so the registration in init_
        // targets only this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the managers and the restored scroll position are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins. Only a null result falls back to inflating
        // fragment_recent_calls, with attachToRoot false because the container attaches the
        // returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_recent_calls, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, for example on the back stack. Clearing these fields
        // lets the old hierarchy be freed, and the next onViewChanged binds fresh views.
        contentView_ = null;
        recyclerView = null;
        textViewNoResult = null;
        topHeaderPanel = null;
        contactQuickActionsBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        activityManager = ActivityManager_.getInstance_(getActivity());
        chatManager = ChatManager_.getInstance_(getActivity());
        muteContactDialogHelper = MuteContactDialogHelper_.getInstance_(getActivity(), this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        displayAppManager = DisplayAppManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so onViewChanged binds fields and calls
        // afterViews once the root view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CallLogListFragment_.FragmentBuilder_ builder() {
        return new CallLogListFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored.
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id inside contentView_; an id missing from the layout leaves
        // its field null.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        textViewNoResult = ((TextView) hasViews.internalFindViewById(R.id.textViewNoResult));
        topHeaderPanel = ((TopHeaderPanel) hasViews.internalFindViewById(R.id.topHeaderPanel));
        contactQuickActionsBar = ((ContactQuickActionsBar) hasViews.internalFindViewById(R.id.contactQuickActionsBar));
        // Called only after all four fields are assigned, so afterViews can use them.
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putInt("scrollPosition", scrollPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so scrollPosition keeps its initial value. A bundle
        // without the key yields 0 from getInt.
        if (savedInstanceState == null) {
            return ;
        }
        scrollPosition = savedInstanceState.getInt("scrollPosition");
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CallLogListFragment_.FragmentBuilder_, CallLogListFragment>
    {


        @Override
        public CallLogListFragment build() {
            // Creates the subclass so the wiring above is present, and attaches the builder's
            // argument bundle before returning; this builder adds no argument setters of its own.
            CallLogListFragment_ fragment_ = new CallLogListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
