/*
 * Shows an address book as four tabs (online, groups, users, devices) over a ViewPager2 whose
 * pages come from AddressBookPagerAdapter, with a multi-select quick-actions mode for muting and
 * pinning contacts. afterViews builds the adapter, the tabs and the page callback once. onResume
 * reattaches the adapter, the listeners and EventBus and applies the query to the selected page;
 * onPause undoes all of this, records the selected tab and clears the selection. Tab selection
 * moves the pager and page selection selects the tab. A long-click enters quick mode, checked ids
 * gather in checkedHashSet, and the mute and pin actions walk that set.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UICamerasAddedEvent;
import com.vellerex.italk.gui.events.UICamerasRemovedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.DisplayAppManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.models.ISearchable;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.adapters.AddressBookPagerAdapter;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.helpers.MuteContactDialogHelper;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.listeners.CheckModeListener;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.gui.views.listeners.GlobalActionsListener;
import com.vellerex.italk.gui.views.widgets.ContactQuickActionsBar;
import com.vellerex.italk.gui.views.widgets.TopHeaderPanel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.pelberen.sdk.models.contacts.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressBookFragment extends GlanceContentFragment
        implements TabLayout.BaseOnTabSelectedListener, ViewPager.OnPageChangeListener, TopHeaderPanel.TopHeaderPanelListener,
        CheckModeListener, ContactActionsListener, ContactQuickActionsBar.QuickActionsBarListener {

    private final String TAG = AddressBookFragment.class.getSimpleName();

    @Bean
    AddressBookManager addressBookManager;

    @Bean
    ApplicationDataManager applicationDataManager;

    @Bean
    SettingsManager settingsManager;

    @Bean
    VoiceManager voiceManager;

    @Bean
    DisplayAppManager displayAppManager;

    @Bean
    MuteContactDialogHelper muteContactDialogHelper;

    @ViewById
    TabLayout tabLayoutContactsType;

    @ViewById
    ViewPager2 viewPagerContactsType;

    @ViewById
    CollapsingToolbarLayout collapsingToolbarLayout;

    @ViewById
    AppBarLayout appBarLayout;

    @ViewById
    View dummyFocusedItem;

    @ViewById
    ContactQuickActionsBar contactQuickActionsBar;

    /**
     * Filter text from the fragment arguments; when non-null it is applied to the adapter and to
     * the selected page.
     */
    @FragmentArg
    String query;

    private AddressBookPagerAdapter addressBookPagerAdapter;

    /**
     * Created in afterViews, registered in onResume and unregistered in onPause, so the same
     * instance must be kept for unregistering to work.
     */
    private ViewPager2.OnPageChangeCallback viewPagerCallBack = null;

    private GlobalActionsListener globalActionsListener;

    private Typeface typeface;

    private TabLayout.Tab tabOnline;

    private TabLayout.Tab tabGroup;

    private TabLayout.Tab tabAllUsers;

    private TabLayout.Tab tabCameras;

    private boolean isQuickActionMode;

    /**
     * Ids of contacts checked in quick-action mode. getCheckedItems hands out this same set rather
     * than a copy, and clearScreen empties it.
     */
    private HashSet<String> checkedHashSet = new HashSet<>();

    /**
     * Tab index 0 to 3 that createTabs selects and styles as bold. saveSelectedTabIndex writes it
     * on pause, and it is reset to 0 when the last camera is removed.
     */
    int selectedTabIndex = 0;

    @AfterViews
    public void afterViews() {
        // The adapter must exist before createTabs, because initTabsArray reads its item count.
        addressBookPagerAdapter = new AddressBookPagerAdapter(this, this, this);

        if (viewPagerContactsType != null) {
            viewPagerContactsType.setAdapter(addressBookPagerAdapter);
        }

        if (tabLayoutContactsType != null) {
            tabLayoutContactsType.addOnTabSelectedListener(this);
        }

        createTabs();

        // Only built here; it is registered in onResume and unregistered in onPause.
        viewPagerCallBack = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                handleOnPagerSelected(position);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        ISearchable fragment = null;

        if (viewPagerContactsType != null) {
            // Swiping is disabled, so pages change only through tab selection or code.
            viewPagerContactsType.setUserInputEnabled(false);
            // The adapter is set again because onPause sets it to null.
            viewPagerContactsType.setAdapter(addressBookPagerAdapter);
            viewPagerContactsType.registerOnPageChangeCallback(viewPagerCallBack);
        }

        if (tabLayoutContactsType != null) {
            tabLayoutContactsType.addOnTabSelectedListener(this);

            // This moves the pager to the selected tab without animation. It uses
            // viewPagerContactsType even though only the tab layout was null-checked.
            viewPagerContactsType.setCurrentItem(tabLayoutContactsType.getSelectedTabPosition(), false);
            // The adapter is filtered even when query is null or empty. The page-level filter
            // below, however, needs non-empty text.
            addressBookPagerAdapter.filter(query, tabLayoutContactsType.getSelectedTabPosition());
            fragment = getCurrentPagerFragment(tabLayoutContactsType.getSelectedTabPosition());
        }

        if (!TextUtils.isEmpty(query) && fragment != null) {
            fragment.filterList(query);
        }

        if (dummyFocusedItem != null) {
            dummyFocusedItem.requestFocus();
        }

        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }

        if (contactQuickActionsBar != null) {
            contactQuickActionsBar.setContactQuickActionsBarListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Balances the register call in onResume. Events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);

        if (viewPagerContactsType != null) {
            viewPagerContactsType.setAdapter(null);
            viewPagerContactsType.unregisterOnPageChangeCallback(viewPagerCallBack);
        }

        if (tabLayoutContactsType != null) {
            tabLayoutContactsType.removeOnTabSelectedListener(this);
        }

        // The tab is recorded before clearScreen, so the next createTabs or resume can return to
        // it.
        saveSelectedTabIndex();

        if (contactQuickActionsBar != null) {
            contactQuickActionsBar.setContactQuickActionsBarListener(null);
        }

        // The selection and the quick-mode flag are reset here, but setQuickModeToPagerFragments
        // is not called, so the pages keep whatever mode they were last given.
        clearScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GlobalActionsListener) {
            globalActionsListener = (GlobalActionsListener) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        globalActionsListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty ids are skipped. Each contact is muted on its own, so a failure shows a dialog for
     * that contact and the loop goes on.
     */
    private void muteSelectedContacts(boolean mute) {
        for (String id : checkedHashSet) {
            if (!TextUtils.isEmpty(id)) {
                muteSelectedContact(addressBookManager.getContact(id), mute);
            }
        }
    }

    private void muteSelectedContact(Contact contact, boolean mute) {
        // The default-reply and focus-mode settings are touched only when the mute succeeded and
        // mute is true.
        if (setMute(mute, contact.getId())) {
            if (mute) {
                // If the muted contact is the default reply contact or the focus-mode contact,
                // that setting is cleared to an empty id. Unmuting never restores it.
                boolean isDefaultContact = contact.getId().equals(settingsManager.getDefaultReplyContactId());
                boolean isFocusModelContact = contact.getId().equals(settingsManager.getFocusModeContactId());

                if (isDefaultContact) {
                    settingsManager.setDefaultReplyContactId("");
                }
                if (isFocusModelContact) {
                    settingsManager.setFocusModeContactId("");
                }
            }
        }
    }

    private boolean setMute(boolean isChecked, String contactId) {

        // When the address book rejects the change, muteContact has already shown the failure
        // dialog, and active transmissions are left alone.
        if (!muteContact(contactId, isChecked)) {
            return false;
        }

        muteActiveTransmissions(contactId, isChecked);

        return true;
    }

    private boolean muteContact(String contactId, boolean isMute) {
        if (!addressBookManager.setMute(contactId, isMute)) {
            muteContactDialogHelper.showFailedToMuteDialog(getContext(), contactId, isMute);
            return false;
        }

        // Muting deselects the contact in the voice manager; unmuting selects it again.
        if (isMute) {
            voiceManager.onUserDeselectContact(contactId);
        } else {
            voiceManager.onUserSelectContact(contactId);
        }

        return true;
    }

    private void muteActiveTransmissions(String contactId, boolean isMute) {
        if (!TextUtils.isEmpty(contactId)) {
            voiceManager.muteActiveTransmissions(contactId, isMute);
        }
    }

    private void handleOnPagerSelected(int position) {

        // Keeps the tab strip in step with the page shown.
        TabLayout.Tab tab = tabLayoutContactsType.getTabAt(position);
        if (tab != null) {
            tab.select();
        }

        // Only a null query skips filtering here; an empty string is still passed to the page and
        // the adapter.
        if (query != null) {
            ISearchable fragment = getCurrentPagerFragment(position);

            if (fragment != null) {
                fragment.filterList(query);
            }

            addressBookPagerAdapter.filter(query, position);
        }
    }

    /**
     * Only pages that are ContactsListFragment receive the flag; other page types are skipped.
     */
    private void setQuickModeToPagerFragments(boolean quickMode) {
        for (int i = 0; i < addressBookPagerAdapter.getFragmentsList().size(); i++) {
            Fragment fragment = addressBookPagerAdapter.getFragmentsList().get(i);
            if (fragment instanceof ContactsListFragment) {
                ((ContactsListFragment) fragment).setIsQuickActionMode(quickMode);
            }
        }
    }

    private void createTabs() {
        if (tabLayoutContactsType == null) {
            return;
        }

        tabOnline = tabLayoutContactsType.newTab();
        tabGroup = tabLayoutContactsType.newTab();
        tabAllUsers = tabLayoutContactsType.newTab();
        tabCameras = tabLayoutContactsType.newTab();

        // The indicator color is set before the headers are built; each header is bold when its
        // index equals selectedTabIndex.
        tabLayoutContactsType.setSelectedTabIndicatorColor(ThemeColorsHelper.getPrimaryColor(getContext()));

        createTabHeader(tabOnline, selectedTabIndex == 0, R.string.online_tab_header);
        createTabHeader(tabGroup, selectedTabIndex == 1, R.string.groups_tab_header);
        createTabHeader(tabAllUsers, selectedTabIndex == 2, R.string.users_tab_header);
        createTabHeader(tabCameras, selectedTabIndex == 3, R.string.devices);

        List<TabLayout.Tab> tabs = initTabsArray();

        for (TabLayout.Tab tab : tabs) {
            tabLayoutContactsType.addTab(tab);
        }

        // Selection happens after every tab is added; an index outside 0 to 3 leaves the layout's
        // default selection.
        switch (selectedTabIndex) {
            case 0:
                tabOnline.select();
                break;
            case 1:
                tabGroup.select();
                break;
            case 2:
                tabAllUsers.select();
                break;
            case 3:
                tabCameras.select();
                break;
            default:
                break;
        }
    }

    private ArrayList<TabLayout.Tab> initTabsArray() {
        // The capacity comes from the adapter count, but the list always holds the same four tabs
        // in pager order.
        ArrayList<TabLayout.Tab> tabsList = new ArrayList<TabLayout.Tab>(addressBookPagerAdapter.getItemCount());

        tabsList.add(tabOnline);
        tabsList.add(tabGroup);
        tabsList.add(tabAllUsers);
        tabsList.add(tabCameras);

        // The devices tab is hidden at creation when there are no cameras.
        setCamerasTabVisibility();

        return tabsList;
    }

    private void createTabHeader(TabLayout.Tab tab, boolean selected, int string) {

        if (tabLayoutContactsType == null || tab == null) {
            return;
        }

        // The header is inflated without a parent, so the layout params are set explicitly at the
        // end.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.contact_type_tab_header, null);
        TextView textViewTab = view.findViewById(R.id.textViewContactsType);
        textViewTab.setText(string);
        tab.setCustomView(view);

        // Unselected headers use the regular typeface in wb_bg_dark at 0.5 alpha; selected ones
        // use bold in the theme's primary color.
        if (!selected) {
            textViewTab.setTypeface(Typeface.DEFAULT);
            textViewTab.setTextColor(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(getContext(),
                    R.color.wb_bg_dark), 0.5f));
        } else {
            textViewTab.setTypeface(Typeface.DEFAULT_BOLD);
            textViewTab.setTextColor(ThemeColorsHelper.getPrimaryColor(getContext()));
        }

        view.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
    }

    private void setTabHeader(TabLayout.Tab tab, boolean selected) {

        if (tabLayoutContactsType == null || tab == null) {
            return;
        }

        View view = tab.getCustomView();
        // Tabs without a custom header view are left unchanged.
        if (view == null) {
            return;
        }

        TextView textViewTab = view.findViewById(R.id.textViewContactsType);

        if (!selected) {
            textViewTab.setTypeface(Typeface.DEFAULT);
            // The dimmed color needs a context, so after detach only the typeface changes.
            if (getContext() != null) {
                textViewTab.setTextColor(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(getContext(),
                        R.color.wb_bg_dark), 0.5f));
            }
        } else {
            textViewTab.setTypeface(Typeface.DEFAULT_BOLD);
            textViewTab.setTextColor(ThemeColorsHelper.getPrimaryColor(getContext()));
        }
    }

    private static String getPagerFragmentName(int viewPagerId, int fragmentPosition) {
        // For example, viewPagerId 7 and position 2 give "android:switcher:7:2".
        return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
    }

    private ISearchable getCurrentPagerFragment(int position) {
        String fragmentTag = getPagerFragmentName(viewPagerContactsType.getId(), position);
        Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        // Returns null when no child fragment has the tag or when the fragment found is not
        // searchable, so callers must null-check.
        return fragment instanceof ISearchable ? (ISearchable) fragment : null;
    }

    @Subscribe(priority = 8, threadMode = ThreadMode.MAIN)
    public void onEvent(UICamerasRemovedEvent event) {
        // When no cameras remain, the view switches to the first tab before the devices tab is
        // hidden.
        if (addressBookManager.getCamerasSize() < 1) {
            selectedTabIndex = 0;
            onPageSelected(0);
        }

        setCamerasTabVisibility();
    }

    @Subscribe(priority = 8, threadMode = ThreadMode.MAIN)
    public void onEvent(UICamerasAddedEvent event) {
        setCamerasTabVisibility();
    }

    private void saveSelectedTabIndex() {

        // Any state in which none of the first three tabs is selected is recorded as 3.
        if (tabOnline.isSelected()) {
            selectedTabIndex = 0;
        } else if (tabGroup.isSelected()) {
            selectedTabIndex = 1;
        } else if (tabAllUsers.isSelected()) {
            selectedTabIndex = 2;
        } else {
            selectedTabIndex = 3;
        }
    }

    private void setCamerasTabVisibility() {
        // The devices tab is visible only while at least one camera exists.
        tabCameras.view.setVisibility(addressBookManager.getCamerasSize() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openSearch() {
        if (globalActionsListener != null) {
            globalActionsListener.openGlobalSearch();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        setTabHeader(tab, true);
        // Moving the pager fires handleOnPagerSelected, which selects this tab again; reselection
        // is ignored in onTabReselected, which ends the cycle.
        viewPagerContactsType.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setTabHeader(tab, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < addressBookPagerAdapter.getFragmentsList().size(); i++) {
            Fragment fragment = addressBookPagerAdapter.getFragmentsList().get(i);
        }
        // Also called directly from the camera-removed event. Selecting the tab triggers
        // onTabSelected, which moves the pager.
        tabLayoutContactsType.getTabAt(position).select();

        if (query != null) {
            ISearchable fragment = getCurrentPagerFragment(position);
            if (fragment != null) {
                fragment.filterList(query);
            }
        }
    }

    @Override
    public boolean isCheckMode() {
        return isQuickActionMode;
    }

    @Override
    public HashSet<String> getCheckedItems() {
        return checkedHashSet;
    }

    private void clearScreen() {
        this.checkedHashSet.clear();
        this.isQuickActionMode = false;
    }

    @Override
    public boolean canRemoveMyUser() {
        return false;
    }

    @Override
    public void onRemoveMyUser() {

    }

    @Override
    public void onQuickActionsBarBackPressed() {
        // Leaving quick mode clears the selection here and switches the mode off on every list
        // page.
        clearScreen();
        setQuickModeToPagerFragments(false);
    }

    @Override
    public void onQuickActionsBarDeletePressed() {

    }

    @Override
    public void onQuickActionsBarMutePressed(boolean isChecked) {
        muteSelectedContacts(isChecked);
        // The bar's back handling is invoked after every selected contact has been processed.
        contactQuickActionsBar.onBackPressed();
    }

    @Override
    public void onQuickActionsBarPinPressed(boolean isChecked) {
        // Unlike mute, pin and unpin are applied to every checked id without an empty-id check.
        for (String id : checkedHashSet) {
            if (isChecked) {
                addressBookManager.pinnedContact(id);
            } else {
                addressBookManager.unpinnedContact(id);
            }
        }

        contactQuickActionsBar.onBackPressed();
    }

    @Override
    public void onContactChecked(UiContactModel contact, boolean isChecked) {
        // Because the selection is a set, checking the same contact twice stores its id once.
        if (isChecked) {
            checkedHashSet.add(contact.getId());
        } else {
            checkedHashSet.remove(contact.getId());
        }

        // The bar is told the contact's mute and pin state along with the check change.
        contactQuickActionsBar.onContactChecked(isChecked, contact.isMute(), contact.isPinned());
    }

    @Override
    public void onContactPttClick(UiContactModel contact) {

    }

    @Override
    public void onContactLocationClick(UiContactModel contact) {

    }

    @Override
    public void onContactRemoved(UiContactModel contact) {

    }

    @Override
    public void onContactClick(UiContactModel contact) {
        // Nothing happens when no activity listener was attached or the contact is null.
        if (globalActionsListener != null && contact != null) {
            globalActionsListener.openTalkActivity(contact.getId(), false, "");
        }
    }

    @Override
    public void onContactLongClick(UiContactModel contact, View view) {
        // A long-click shows the bar, enters quick mode and checks the pressed contact, then
        // passes the mode to the pages.
        contactQuickActionsBar.setVisibility(View.VISIBLE);
        isQuickActionMode = true;
        onContactChecked(contact, true);
        setQuickModeToPagerFragments(isQuickActionMode);
    }
}
