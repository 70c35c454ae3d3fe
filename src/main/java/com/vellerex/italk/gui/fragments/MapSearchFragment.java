/*
 * Search screen over the map with a search panel, an options holder (SearchOptionsFragment) and a
 * results holder that shows either a contacts list or a locations list as child fragments. Typing
 * filters the shown results list, while choosing a category, a history entry or submitting the
 * search sends matching contact ids to the outside interaction listener and then opens a talk
 * screen for one contact or a fixed contacts list for several. The fields isContactsSearchMode and
 * lastSearchQuery are shared by the handlers, so switching mode re-applies the last query to the
 * list that becomes visible. Contact actions and submitted queries are recorded through
 * HistorySearchManager.
 */
package com.vellerex.italk.gui.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.maps.BaseMapFragment;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.HistorySearchManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.models.ContactsFragmentType;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.MapSearchViewPanel;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.service.models.HistorySearchItem;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.RoleModel;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.location.Place;
import com.pelberen.sdk.models.presence.Presence;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@EFragment(R.layout.fragment_map_search)
public class MapSearchFragment extends GlanceContentFragment implements MapSearchViewPanel.MapSearchViewPanelListener, ContactActionsListener, SearchOptionsFragment.SearchOptionsFragmentListener, SearchLocationsFragment.SearchLocationsFragmentListener {

    public static final String TAG = MapSearchFragment.class.getSimpleName();

    @ViewById(R.id.mapSearchViewPanel)
    MapSearchViewPanel mapSearchViewPanel;
    @ViewById(R.id.mapSearchOptionsFragmentHolder)
    FrameLayout mapSearchOptionsFragmentHolder;
    @ViewById(R.id.contactLocationsListFragmentHolder)
    FrameLayout contactLocationsListFragmentHolder;
    @ViewById(R.id.frameLayoutSearchContent)
    FrameLayout frameLayoutSearchContent;
    @ViewById(R.id.searchOptionsContent)
    LinearLayout searchOptionsContent;
    @ViewById(R.id.searchLocations)
    RelativeLayout searchLocations;
    @ViewById(R.id.searchContacts)
    RelativeLayout searchContacts;

    @Bean
    AddressBookManager addressBookManager;
    @Bean
    HistorySearchManager historySearchManager;
    @Bean
    SettingsManager settingsManager;

    /**
     * Created together on first need by initSearchOptionsFragments and reused afterwards.
     */
    private SearchLocationsFragment searchLocationsFragment;
    /**
     * Holds the list built in onSelectContacts for a search that matched several contacts.
     */
    private ContactsListFragment contactsListFragment;
    /**
     * Contacts list shown in the results holder in contacts mode; its current filtered ids drive
     * onSearchClick.
     */
    private ContactsListFragment contactsFragment;

    private OnMapSearchFragmentInteractionListener mapSearchFragmentInteractionListener;

    /**
     * True puts the contacts list in the results holder, false the locations list; it starts true,
     * so the first setSearchMode shows contacts.
     */
    boolean isContactsSearchMode = true;
    /**
     * Reset to empty by endSearch and cancelSearch, so a later mode switch filters with no text.
     */
    String lastSearchQuery = "";

    @AfterViews
    public void afterViews(){
       // The options fragment is placed before setSearchMode creates and places the result
       // fragments.
       mapSearchViewPanel.openSoftKeyBoard();
        addSearchResultsFragments();
        setSearchMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel listener is attached only while resumed and removed in onPause, so panel
        // events while paused reach no handler.
        if(mapSearchViewPanel != null){
            mapSearchViewPanel.setMapSearchViewPanelListener(this);
        }

        searchOptionsContent.setVisibility(View.VISIBLE);
        searchLocations.setOnClickListener(v -> showLocationsSearchFragment());
        searchContacts.setOnClickListener(v -> showContactsSearchFragmentFragment());
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapSearchViewPanel != null){
            mapSearchViewPanel.setMapSearchViewPanelListener(null);
        }
    }

    public void setOnMapSearchFragmentInteractionListener(OnMapSearchFragmentInteractionListener mapSearchFragmentInteractionListener) {
        this.mapSearchFragmentInteractionListener = mapSearchFragmentInteractionListener;
    }


    /**
     * onSearchClick gets the ids of matched contacts, onLocationClick a chosen place, and
     * onCancelSearch is called when the search is left.
     */
    public interface OnMapSearchFragmentInteractionListener{
        void onSearchClick(ArrayList<String> contactIds);
        void onLocationClick(Place place);
        void onCancelSearch();
    }

    private void initSearchOptionsFragments() {

        searchLocationsFragment = SearchLocationsFragment_.builder().build();
        searchLocationsFragment.setSearchLocationsFragmentListener(this);

        contactsFragment = ContactsListFragment_.builder()
                .contactsType(ContactsFragmentType.MapContacts)
                .viewMode(ContactsListFragment.ViewMode.searchResults)
                .build();
        contactsFragment.setContactActionsListener(this);
    }

    /**
     * Puts the fragment for the current mode into the results holder under its class name and
     * marks the matching tab as selected. In locations mode the results holder is shown and the
     * options hidden; in contacts mode only the options holder is made visible and the results
     * holder is left as it was.
     */
    private void setSearchMode(){
        BaseFragment fragment = null;

        // If either fragment is missing, both are rebuilt, so the other one is replaced as well.
        if(this.contactsFragment == null || searchLocationsFragment == null){
            initSearchOptionsFragments();
        }

        if(isContactsSearchMode){
            fragment = contactsFragment;
        } else {
            fragment = searchLocationsFragment;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.contactLocationsListFragmentHolder,
                fragment,fragment.getClass().getSimpleName());
        transaction.commit();

        searchLocations.setSelected(!isContactsSearchMode);
        searchContacts.setSelected(isContactsSearchMode);

        if(!isContactsSearchMode){
            setSearchFragmentsVisibility(true);
        }
        else {
            mapSearchOptionsFragmentHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, typing "lobby" in contacts mode and then tapping the locations tab shows the
     * locations list filtered by "lobby".
     */
    private void showLocationsSearchFragment(){
        isContactsSearchMode = false;
        setSearchMode();

        // activate filter on location fragment
        searchLocationsFragment.filter(lastSearchQuery);
    }

    private void showContactsSearchFragmentFragment(){
        isContactsSearchMode = true;
        setSearchMode();

        // activate filter on contacts fragment
        contactsFragment.filterList(lastSearchQuery);
    }


    private void addSearchResultsFragments() {
        SearchOptionsFragment searchOptionsFragment = SearchOptionsFragment_.builder().build();
        searchOptionsFragment.setSearchOptionsFragmentListener(this);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.mapSearchOptionsFragmentHolder,
                searchOptionsFragment);
        transaction.commit();
    }

    /**
     * The flag only matters in contacts mode: true shows the results and hides the options, false
     * does the reverse. In locations mode the results list is always shown.
     */
    private void setSearchFragmentsVisibility(boolean showSearchResultsViewHolder){

        if(!isContactsSearchMode ){
            // in locations search mode
            mapSearchOptionsFragmentHolder.setVisibility(View.GONE);
            contactLocationsListFragmentHolder.setVisibility(View.VISIBLE);
        } else {
            mapSearchOptionsFragmentHolder.setVisibility(showSearchResultsViewHolder ? View.GONE:View.VISIBLE);
            contactLocationsListFragmentHolder.setVisibility(showSearchResultsViewHolder ? View.VISIBLE:View.GONE);
        }

    }

    /**
     * Returns ids of users who have a location, whose role text equals the role's name exactly,
     * and who are connected according to Presence.isConnected; a null role gives an empty list.
     */
    private ArrayList<String> getContactsByRole(RoleModel r) {
        ArrayList<String> result = new ArrayList<>();

        if(r==null)
            return result;

        List<User> contacts = addressBookManager.getUsersList();

        for (User c : contacts) {
            if(c.getLocation() != null && TextUtils.equals(c.getRole(), r.getRoleName())
                    && Presence.isConnected(c.getPresence())){
                result.add(c.getId());
            }

        }

        return result;
    }

    /**
     * Matches the history text as a case-insensitive substring of display name, role or
     * department; for example "eng" matches department "Engineering". The user must also have a
     * location and be connected.
     */
    private ArrayList<String> getContactsByHistory(String history) {
        ArrayList<String> result = new ArrayList<>();

        if(history==null)
            return result;

        List<User> contacts = addressBookManager.getUsersList();

        for (User c : contacts) {
            if(c.getLocation() != null && (c.getDisplayName().toLowerCase().contains(history.toLowerCase())
                    || c.getRole().toLowerCase().contains(history.toLowerCase())
                    || c.getDepartment().toLowerCase().contains(history.toLowerCase())
            ) && Presence.isConnected(c.getPresence())
            ){
                result.add(c.getId());
            }
        }

        return result;
    }


    /**
     * Null or empty does nothing, exactly one id opens a talk screen for that contact, and two or
     * more open a list restricted to those ids.
     */
    private void showResultsOnGlance(ArrayList<String> contactIds)
    {
        if(contactIds == null || contactIds.size() == 0)
            return;

        if(contactIds.size() == 1){
            onSelectContact(contactIds.get(0));
        }

        else{
            onSelectContacts(contactIds);
        }
    }

    private void onSelectContacts(@NonNull ArrayList<String> contactIds){


        // The builder takes an array, so the ids are copied into one before the list is limited to
        // exactly these contacts.
        String[] contactsIdsArray = contactIds.toArray(new String[0]);
        contactsListFragment = ContactsListFragment_.builder()
                .fixedContacts(contactsIdsArray)
                .contactsType(ContactsFragmentType.MapContacts)
                .viewMode(ContactsListFragment.ViewMode.searchResults)
                .build();
        contactsListFragment.setContactActionsListener(this);

        setContentFragment(contactsListFragment, ContactsListFragment.TAG, false, true);
    }

    private void onSelectContact(String contactId){

        // Null or empty ids are ignored; otherwise the contact is read from the address book and
        // its talk screen opens without the chat shown first.
        if(contactId != null && !contactId.isEmpty()){
            final Contact contact = addressBookManager.getContact(contactId);
            BaseGlanceFragment fragment = TalkFragment_.builder()
                    .contactId(contact.getId())
                    .startWithChat(false)
                    .contactDisplayName(contact.getDisplayName())
                    .contactImageUri(contact.getUri())
                    .build();

            boolean manuallyAddToBackStack = false;
            boolean replaceCurrentFragment = true;
            setContentFragment(fragment, TalkFragment.TAG, manuallyAddToBackStack, replaceCurrentFragment);
        }
    }

    //region Implementation of SearchOptionsFragment.SearchOptionsFragmentListener
    @Override
    public void onCategoryClick(RoleModel item) {
        // An empty result shows a long toast and returns before the listener is told or any screen
        // opens; otherwise the listener hears first, then results are shown.
        ArrayList<String> results = getContactsByRole(item);
        if (results.isEmpty()) {
            Toast.makeText(getContext(), "no contact in this category is available", Toast.LENGTH_LONG).show();
            return;
        }

        if(mapSearchFragmentInteractionListener!=null){
            mapSearchFragmentInteractionListener.onSearchClick(results);
        }

        showResultsOnGlance(results);
    }

    @Override
    public void onHistoryItemClick(HistorySearchItem item){
        // Same flow as a category click but matched on the stored history text; the entry is not
        // saved again.
        ArrayList<String> results = getContactsByHistory(item.getHistorySearch());
        if (results.isEmpty()) {
            Toast.makeText(getContext(), "no matching contact is available", Toast.LENGTH_LONG).show();
            return;
        }

        if(mapSearchFragmentInteractionListener!=null){
            mapSearchFragmentInteractionListener.onSearchClick(results);
        }

        showResultsOnGlance(results);
    }

    //endregion

    //region MapSearchViewPanel.MapSearchViewPanelListener Implementation
    @Override
    public void onSearch(String searchQuery) {
        // The query is always stored, but lists are filtered only while the results holder is
        // visible; otherwise it waits for the next mode switch.
        lastSearchQuery = searchQuery;

        searchOptionsContent.setVisibility(View.VISIBLE);
        frameLayoutSearchContent.setVisibility(View.VISIBLE);

        // only filter while the results list is shown
        if(contactLocationsListFragmentHolder.getVisibility() == View.VISIBLE){

            // update data shown on displayed fragment
            if(isContactsSearchMode)
               contactsFragment.filterList(searchQuery);
            else
               searchLocationsFragment.filter(searchQuery);

            setSearchFragmentsVisibility(true);
            mapSearchViewPanel.setSearchUI(true);
        }
    }

    @Override
    public void beforeSearch() {
        // Shows the results holder (in contacts mode this hides the options) and tells the
        // contacts list that a search has started.
        setSearchFragmentsVisibility(true);
        contactsFragment.beginSearch();
    }

    @Override
    public void endSearch() {
        // Both lists end their search either way. The first end while results are shown returns to
        // the options; an end while the options are shown tells the listener to cancel.
        lastSearchQuery = "";

        contactsFragment.endSearch();

        searchLocationsFragment.endSearch();

        if(contactLocationsListFragmentHolder.getVisibility() == View.VISIBLE){
            // go back to the search options
            setSearchFragmentsVisibility(false);
        }else {

            if(mapSearchFragmentInteractionListener!=null){
                mapSearchFragmentInteractionListener.onCancelSearch();
            }
        }
    }

    @Override
    public void onSearchClick(String searchQuery) {

        // Uses the ids now left in the filtered contacts list, not the query text; with none left,
        // nothing is shown and no history entry is written.
        ArrayList<String> filteredContacts = contactsFragment.getCurContactsIds();
        if(filteredContacts.isEmpty())
            return;

        if(mapSearchFragmentInteractionListener!=null){
            mapSearchFragmentInteractionListener.onSearchClick(contactsFragment.getCurContactsIds());
        }
        showResultsOnGlance(contactsFragment.getCurContactsIds());

        // save search query to history
        historySearchManager.addOrUpdateSearchItem(new HistorySearchItem(searchQuery,
                new Date(System.currentTimeMillis())));
    }

    @Override
    public void cancelSearch() {
        lastSearchQuery = "";
        if(mapSearchFragmentInteractionListener!=null){
            mapSearchFragmentInteractionListener.onCancelSearch();
        }
    }
    //endregion

    //region implementation of ContactActionsListener


    @Override
    public void onContactClick(UiContactModel uiContactModel) {

    }

    @Override
    public void onContactPttClick(UiContactModel uiContactModel) {
        // Opens a talk screen by contact id alone and records the contact's display name as a
        // history entry.
        if(uiContactModel == null)
            return;

        BaseGlanceFragment fragment = TalkFragment_.builder()
                .contactId(uiContactModel.getId()).build();

        boolean manuallyAddToBackStack = false;
        boolean replaceCurrentFragment = true;
        setContentFragment(fragment, TalkFragment.TAG, manuallyAddToBackStack, replaceCurrentFragment);

        // save search query to history
        historySearchManager.addOrUpdateSearchItem(new HistorySearchItem(uiContactModel.getDisplayName(),
                new Date(System.currentTimeMillis())));
    }

    @Override
    public void onContactRemoved(UiContactModel uiContactModel) {

    }

    @Override
    public void onContactLocationClick(UiContactModel uiContactModel) {
        // Both the listener and showResultsOnGlance receive a one-id list, so the single-contact
        // path opens that contact's talk screen; the display name is then saved to history.
        if(mapSearchViewPanel != null){
            mapSearchViewPanel.closeSoftKeyBoard();
        }
        if(mapSearchFragmentInteractionListener!=null){
            mapSearchFragmentInteractionListener.onSearchClick(new ArrayList<String>() {{
                add(uiContactModel.getId());
            }});
        }

        showResultsOnGlance(new ArrayList<String>() {{
            add(uiContactModel.getId());
        }});

        // save search query to history
        historySearchManager.addOrUpdateSearchItem(new HistorySearchItem(uiContactModel.getDisplayName(),
                new Date(System.currentTimeMillis())));
    }


    @Override
    public void onContactChecked(UiContactModel uiContactModel, boolean checked) {

    }


    @Override
    public void onContactLongClick(UiContactModel uiContactModel, View view) {

    }

    @Override
    public boolean canRemoveMyUser() {
        return false;
    }

    @Override
    public void onRemoveMyUser() {

    }

    //endregion

    @Override
    public void onLocationClick(Place place) {

        // Location choices are only forwarded; this fragment opens nothing itself for a place.
        if(mapSearchFragmentInteractionListener!=null){
            mapSearchFragmentInteractionListener.onLocationClick(place);
        }


    }

    public void setListener(BaseMapFragment.OnMapFragmentInteractionListener listener) {

    }

}
