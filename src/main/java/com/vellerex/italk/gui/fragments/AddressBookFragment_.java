/*
 * Concrete subclass of AddressBookFragment that supplies its wiring. onCreate installs a
 * per-fragment view-change notifier, obtains the manager and helper instances and restores the
 * saved tab index and query. onCreateView keeps the root view, and onViewCreated fires the
 * notifier so onViewChanged binds the child views and calls afterViews. onDestroyView drops every
 * view reference, and new instances come from builder().
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.DisplayAppManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.views.helpers.MuteContactDialogHelper_;
import com.vellerex.italk.gui.views.widgets.ContactQuickActionsBar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressBookFragment_
    extends AddressBookFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object> ();
    private View contentView_;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in around init_ so that
        // registerOnViewChangedListener(this) attaches to this fragment's own notifier, and the
        // previous one is put back afterwards. init_ runs before super.onCreate, so the managers
        // and restored state are already set when the superclass's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup made at those
        // times leaves its field null.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A non-null view from the superclass wins; otherwise the layout is inflated with
        // attachToRoot false, because the fragment manager adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_address_book, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view lets them be released while the fragment instance
        // lives on; onViewChanged binds them again when a new view is created.
        contentView_ = null;
        tabLayoutContactsType = null;
        viewPagerContactsType = null;
        collapsingToolbarLayout = null;
        appBarLayout = null;
        dummyFocusedItem = null;
        contactQuickActionsBar = null;
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        muteContactDialogHelper = MuteContactDialogHelper_.getInstance_(getActivity(), this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        displayAppManager = DisplayAppManager_.getInstance_(getActivity());
        // Runs last, after the managers are set; on first creation the bundle is null, so
        // selectedTabIndex and query keep their field defaults.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged is triggered only after the superclass has handled the new view, so its
        // lookups see the inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put; each class holds at most one bean, and a
        // later put replaces the earlier one.
        return ((T) beans_.get(beanClass));
    }

    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        tabLayoutContactsType = hasViews.internalFindViewById(R.id.tabLayoutContactsType);
        viewPagerContactsType = ((ViewPager2) hasViews.internalFindViewById(R.id.viewPagerContactsType));
        collapsingToolbarLayout = hasViews.internalFindViewById(R.id.collapsingToolbarLayout);
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        dummyFocusedItem = hasViews.internalFindViewById(R.id.dummyFocusedItem);
        // The pager and the quick-actions bar are cast explicitly. afterViews runs only after all
        // six fields are bound, and any id not found leaves its field null.
        contactQuickActionsBar = ((ContactQuickActionsBar) hasViews.internalFindViewById(R.id.contactQuickActionsBar));
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in restoreSavedInstanceState_; for example, tab index 2
        // and query "ann" come back unchanged on recreation.
        outState.putInt("selectedTabIndex", selectedTabIndex);
        outState.putString("query", query);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        selectedTabIndex = savedInstanceState.getInt("selectedTabIndex");
        query = savedInstanceState.getString("query");
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AddressBookFragment>
    {


        @Override
        public AddressBookFragment build() {
            // The builder's args bundle becomes the fragment's arguments; this builder defines no
            // argument setters of its own.
            AddressBookFragment_ fragment_ = new AddressBookFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
