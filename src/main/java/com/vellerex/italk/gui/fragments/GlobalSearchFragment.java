/*
 * Runs a search screen that matches a typed query against local contacts and groups, server users
 * fetched on request, and chat messages, then shows the hits grouped by category in a sorted
 * RecyclerView. Each search rebuilds sourceData, a map from category to models keyed by id, and
 * flattens it into searchResultList with one header per non-empty category. That list is pushed to
 * the adapter, whose COMPARATOR fixes the display order. Server users are fetched only through the
 * load-more row and are reused while later queries contain the last server query. Event-bus
 * handlers rebuild or patch the results when contacts, presence or transmissions change. Clicking
 * a user who is not in the local address book assigns it and waits for the matching added event,
 * with a 10-second timeout.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.vellerex.italk.R;
import com.vellerex.italk.common.StringUtils;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.events.UIContactsAddedEvent;
import com.vellerex.italk.gui.events.UIContactsChangedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.models.GlobalSearchHierarchyType;
import com.vellerex.italk.gui.models.UIGlobalSearchHeaderModel;
import com.vellerex.italk.gui.models.UIGlobalSearchMessageModel;
import com.vellerex.italk.gui.models.UIGlobalSearchModel;
import com.vellerex.italk.gui.models.UIGlobalSearchMoreModel;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.adapters.GlobalSearchAdapter;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.gui.views.listeners.PresentableChatMessageClickListener;
import com.vellerex.italk.gui.views.listeners.PresentableLoadMoreClickListener;
import com.vellerex.italk.gui.views.widgets.SearchViewPanel;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.ServerUser;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import butterknife.BindString;
import butterknife.BindView;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own sorted-adapter callback, search-panel listener and click listener for contacts,
 * messages and load-more rows; most ContactActionsListener methods below are deliberately empty.
 */
public class GlobalSearchFragment extends BaseFragment implements SortedListAdapter.Callback,
        SearchViewPanel.SearchViewPanelListener, ContactActionsListener, PresentableChatMessageClickListener, PresentableLoadMoreClickListener {

    @BindView(R.id.recyclerView_global_search)
    RecyclerView recyclerView;
    @BindView(R.id.relativeLayout_failed_to_load)
    RelativeLayout relativeLayoutFailedToLoad;
    @BindView(R.id.imageView_searchView_back)
    ImageView imageViewArrowBack;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.relativeLayout_transparent_screen)
    RelativeLayout relativeLayoutTransparentScreen;
    @BindView(R.id.textView_no_result)
    TextView textViewNoResult;
    @BindView(R.id.searchView)
    SearchViewPanel searchViewPanel;
    @BindString(R.string.info)
    protected String info;
    @BindString(R.string.role)
    protected String role;
    @BindString(R.string.department)
    protected String department;
    @BindString(R.string.contacts_and_groups)
    protected String contacts_and_groups;
    @BindString(R.string.phone_number)
    protected String phone_number;
    @BindString(R.string.short_code)
    protected String short_code;
    @BindString(R.string.messages)
    protected String messages;
    @BindString(R.string.searching)
    protected String search;

    /**
     * Highlight color handed to StringUtils.createSpannableText for the matched part of every
     * contact and message row.
     */
    protected int spanColor;

    /**
     * First visible row captured in onSaveInstanceState; onEditFinished scrolls back to it once
     * and then resets it to 0.
     */
    protected int scrollPosition;
    private GlobalSearchAdapter globalSearchAdapter;
    public static final String TAG = "GlobalSearchFragment";
    /**
     * True between beginSearch and endSearch; while true, the contact-change event handlers skip
     * their rebuilds.
     */
    private boolean isSearching;
    @Inject
    AddressBookManager addressBookManager;
    @Inject
    ChatManager chatManager;
    @Inject
    ActivityManager activityManager;
    @Inject
    ApplicationDataManager applicationDataManager;

    private GlobalSearchFragmentListener globalSearchFragmentListener;

    /**
     * Query of the last completed server search; a later query that contains it reuses
     * serverContactsList instead of offering load-more again.
     */
    private String lastServerQuery;

    /**
     * Passed into the load-more row so it can show a waiting state; set true by onLoadMore and
     * reset by onSearch and by searchServerContacts.
     */
    private boolean waitingForServerSearchResult;
    /**
     * Prefix for the key of the single load-more row inside the contactsAndGroups map, so
     * onLoadMore overwrites that row instead of adding a second one.
     */
    private final String LOAD_MORE_ID = "load_more_";

    /**
     * Local users followed by local groups, reloaded by initContactList.
     */
    private ArrayList<Contact> appContactsList;
    /**
     * Users from the last server search; null when the server returned null, which makes the next
     * createSourceData offer load-more again.
     */
    private ArrayList<Contact> serverContactsList;

    private ArrayList<UIGlobalSearchModel> searchResultList;

    /**
     * One HashMap per category, keyed by contact or message id, so a contact appears at most once
     * per category but can appear in several categories. createSourceData replaces it wholesale,
     * while the presence and transmission handlers patch entries in place.
     */
    private ConcurrentHashMap<GlobalSearchHierarchyType, HashMap<String, UIGlobalSearchModel>> sourceData;

    /**
     * Lock shared by every rebuild and patch of sourceData and searchResultList.
     */
    private Object syncObject;

    /**
     * Id of the server user being assigned after a click; non-null means a matching
     * UIContactsAddedEvent is awaited.
     */
    @Nullable
    private String assignContactId;

    /**
     * Timeout pair for a pending assignment: the runnable clears assignContactId, shows the
     * failure panel, hides the spinner, then calls hideFailedToLoadWithDelay.
     */
    Handler failedAssignContactHandler;
    Runnable failedAssignContactRunnable;

    public GlobalSearchFragment() {
        spanColor = ThemeColorsHelper.getPrimaryColor(getContext());
        appContactsList = new ArrayList<>();
        serverContactsList = new ArrayList<>();
        searchResultList = new ArrayList<>();
        sourceData = new ConcurrentHashMap<>();
        syncObject = new Object();

        assignContactId = null;
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment.
        failedAssignContactHandler = new Handler();
        failedAssignContactRunnable = () -> {
            assignContactId = null;
            showFailedToLoad(true);
            showLoading(false);
            hideFailedToLoadWithDelay();
        };

    }

    @Override
    public void onResume() {
        // Each resume reloads local contacts and builds a new adapter, then re-applies the current
        // searchQuery to the panel.
        super.onResume();
        imageViewArrowBack.setVisibility(View.VISIBLE);
        initContactList();
        // This fragment is passed for all three listener roles, and addCallback routes the
        // adapter's onEditStarted/onEditFinished here.
        globalSearchAdapter = new GlobalSearchAdapter(getActivity(), COMPARATOR, this, this, this);
        globalSearchAdapter.addCallback(this);
        if (recyclerView != null) {
            // Change animations are off so rows whose models are swapped by replaceAll update
            // without a crossfade.
            if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(globalSearchAdapter);
        }

        if(searchViewPanel != null) {
            searchViewPanel.setSearchViewPanelListener(this);
            searchViewPanel.setText(searchQuery);
        }
        // Tapping the dimmed overlay behaves like the back arrow.
        if(relativeLayoutTransparentScreen != null)
            relativeLayoutTransparentScreen.setOnClickListener(view -> onSearchBack());
    }

    @Override
    public void onPause() {
        // Listeners are detached while paused and attached again in onResume.
        super.onPause();
        if(searchViewPanel != null)
            searchViewPanel.setSearchViewPanelListener(null);
        if(relativeLayoutTransparentScreen != null) {
            relativeLayoutTransparentScreen.setOnClickListener(null);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host that implements the interface gets callbacks; otherwise every callback site
        // is skipped by its null check.
        if (context instanceof GlobalSearchFragmentListener) {
            globalSearchFragmentListener = (GlobalSearchFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        globalSearchFragmentListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is kept only in the field, not written to outState, so it lasts only as
        // long as this instance.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
        }
    }

    private void initContactList() {
        // Users are added before groups, but that order does not reach the screen because the
        // adapter sorts.
        appContactsList.clear();
        appContactsList.addAll(addressBookManager.getUsersList());
        appContactsList.addAll(addressBookManager.getGroupsList());
    }

    /**
     * Orders by category value first; within a category the header comes first, the load-more row
     * last, contacts by display name ignoring case, and messages newest first. Example: header
     * against contact gives Boolean.compare(false, true) = -1, so the header sorts above;
     * load-more against contact gives Boolean.compare(true, false) = 1, so it sorts below.
     */
    private final Comparator<UIGlobalSearchModel> COMPARATOR = new SortedListAdapter.ComparatorBuilder<UIGlobalSearchModel>()
            .setOrderForModel(UIGlobalSearchModel.class, (o1, o2) -> {
                // Null models or models without a category compare as equal.
                if (o1 == null || o2 == null || o1.getHierarchy() == null || o2.getHierarchy() == null)
                    return 0;
                else {
                    if (o1.getHierarchy().get() != o2.getHierarchy().get()) {
                        return Integer.compare(o1.getHierarchy().get(), o2.getHierarchy().get());
                    }

                    boolean isO1MoreType = o1 instanceof UIGlobalSearchMoreModel;
                    boolean isO2MoreType = o2 instanceof UIGlobalSearchMoreModel;
                    // Two load-more rows compare equal (0).
                    if (isO1MoreType || isO2MoreType)
                        return Boolean.compare(isO1MoreType, isO2MoreType);

                    boolean isO1HeaderType = o1 instanceof UIGlobalSearchHeaderModel;
                    boolean isO2HeaderType = o2 instanceof UIGlobalSearchHeaderModel;
                    if (isO1HeaderType || isO2HeaderType)
                        return Boolean.compare(isO2HeaderType, isO1HeaderType);

                    if (o1 instanceof UiContactModel && o2 instanceof UiContactModel) {
                        // signum reduces the string comparison to -1, 0 or 1.
                        return Integer.signum(((UiContactModel) o1).getDisplayName().compareToIgnoreCase(((UiContactModel) o2).getDisplayName()));
                    }
                    if (o1 instanceof UIGlobalSearchMessageModel && o2 instanceof UIGlobalSearchMessageModel) {
                        // The operands are swapped (o2 before o1), so later dates sort first.
                        return Integer.signum(((UIGlobalSearchMessageModel) o2).getDate().compareTo(((UIGlobalSearchMessageModel) o1).getDate()));
                    }
                    // A contact and a message in the same category compare as equal.
                    return 0;
                }
            })
            .build();


    /**
     * Current query; it is "" when cleared and drives rebuilds, highlighting and the staleness
     * check in searchServerContacts.
     */
    String searchQuery = "";

    /**
     * Empty text empties the adapter and shows the overlay. Otherwise the query is stored, any
     * pending server wait is dropped so the load-more row shows idle, and a local search runs.
     */
    @Override
    public void onSearch(String searchQuery) {
        if (TextUtils.isEmpty(searchQuery)) {
            globalSearchAdapter.edit().removeAll().commit();
            hideSearchResults(true);
        } else {
            hideSearchResults(false);
            this.searchQuery = searchQuery;
            waitingForServerSearchResult = false;
            search();
        }
    }


    private void search() {
        // Order matters: the maps are built, then flattened into the list, then the list is pushed
        // to the adapter.
        createSourceData(true);
        createSearchListFromSourceData();
        setDataToAdapter();
    }

    /**
     * The searchServer flag only decides whether chat messages are queried; the server-user
     * decision is isSearchServer below. The single caller, search, passes true.
     */
    private void createSourceData(boolean searchServer) {
        synchronized (syncObject) {
            // A fresh map with an empty HashMap per category, so every later get in this method
            // returns non-null.
            sourceData = new ConcurrentHashMap<>();

            for (GlobalSearchHierarchyType value : GlobalSearchHierarchyType.values()) {
                sourceData.put(value, new HashMap<>());
            }
            // Lower-cased once so each field can be matched case-insensitively with contains.
            String query = searchQuery.toLowerCase();

            // True when unlinked-user search is enabled and there is no reusable server result:
            // the list is null, no server query has run, or the query no longer contains the last
            // one. Example: after a server search for "an", typing "ann" gives false and the
            // cached users are matched locally, while "bo" gives true, which adds a load-more row
            // and leaves the server users out.
            boolean isSearchServer = applicationDataManager.isEnabledSearchUnlinkedUsers() && (serverContactsList == null || TextUtils.isEmpty(lastServerQuery) || !searchQuery.contains(lastServerQuery));

            ArrayList<Contact> searchContacts = new ArrayList<>(appContactsList);

            if (!isSearchServer && serverContactsList != null) {
                searchContacts.addAll(serverContactsList);
            }

            // Each contact is tested against every contact-field category; messages and none have
            // no contact field and are skipped.
            for (Contact contact : searchContacts) {
                if (contact == null)
                    continue;
                for (GlobalSearchHierarchyType value : GlobalSearchHierarchyType.values()) {
                    if (value != GlobalSearchHierarchyType.messages && value != GlobalSearchHierarchyType.none) {
                        String fieldValue = getFieldByHierarchyType(value, contact);
                        if (!TextUtils.isEmpty(fieldValue) && fieldValue.toLowerCase().contains(query)) {
                            UiContactModel uiContactModel = getUiContactModel(contact, value, searchQuery);
                            if (uiContactModel != null)
                                sourceData.get(value).put(contact.getId(), getUiContactModel(contact, value, searchQuery));
                        }
                    }
                }
            }

            // Even with no contact hits, this row makes contactsAndGroups non-empty, so that
            // header still appears.
            if (isSearchServer) {
                sourceData.get(GlobalSearchHierarchyType.contactsAndGroups).put(LOAD_MORE_ID + GlobalSearchHierarchyType.contactsAndGroups.toString(),
                        new UIGlobalSearchMoreModel(GlobalSearchHierarchyType.contactsAndGroups, waitingForServerSearchResult));
            }

            if (searchServer) {
                // Messages are fetched with the lower-cased query, but their highlight uses the
                // original searchQuery.
                ArrayList<ChatMessage> messages = chatManager.getChatMessageByQuery(query);
                if (messages != null) {
                    for (ChatMessage message : messages) {
                        if (message == null)
                            continue;
                        sourceData.get(GlobalSearchHierarchyType.messages).put(message.getId(), getUIGlobalSearchMessageModel(message, searchQuery));
                    }
                }
            }
        }
    }

    private void setDataToAdapter() {

        // A "no result" line appears only when the list is empty and the query is not.
        displayNoResults(searchResultList.size(), searchQuery);

        if (searchResultList != null && searchResultList.size() != 0) {
            // replaceAll lets the sorted adapter swap its contents for this list.
            globalSearchAdapter.edit()
                    .replaceAll(searchResultList)
                    .commit();
        } else
            globalSearchAdapter.edit().removeAll().commit();
    }

    /**
     * Adds one header per non-empty category followed by that category's models. Order in the list
     * does not matter because COMPARATOR sorts them.
     */
    private void createSearchListFromSourceData() {
        if (searchResultList == null) return;
        synchronized (syncObject) {
            searchResultList.clear();
            for (GlobalSearchHierarchyType value : GlobalSearchHierarchyType.values()) {
                HashMap<String, UIGlobalSearchModel> map = sourceData.get(value);

                if (map != null && map.size() > 0) {
                    searchResultList.add(createHeader(value));
                    // Values are copied into a new list before they are appended.
                    searchResultList.addAll(new ArrayList<>(map.values()));
                }
            }
        }
    }


    /**
     * true shows the overlay at 0.95 alpha and hides the list and the no-result text; false hides
     * the overlay and shows the list.
     */
    private void hideSearchResults(boolean flag) {
        if (relativeLayoutTransparentScreen != null) {
            if (flag) {
                relativeLayoutTransparentScreen.setAlpha(0.95f);
                relativeLayoutTransparentScreen.setVisibility(View.VISIBLE);
            } else
                relativeLayoutTransparentScreen.setVisibility(View.GONE);
        }
        if (recyclerView != null)
            recyclerView.setVisibility(flag ? View.GONE : View.VISIBLE);

        if (flag && (textViewNoResult != null)) {
            textViewNoResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void beginSearch() {
        isSearching = true;
        if (globalSearchFragmentListener != null)
            globalSearchFragmentListener.onBeginSearch();
    }

    /**
     * Clears the query and shows the overlay, but leaves the adapter contents until the next
     * onSearch.
     */
    @Override
    public void endSearch() {
        isSearching = false;
        searchQuery = "";
        hideSearchResults(true);
    }

    @Override
    public boolean canRemoveMyUser() {
        return false;
    }

    @Override
    public void onEditStarted() {
        // do nothing
    }

    /**
     * Runs after each adapter commit; a stored position of 0 means there is nothing to restore.
     */
    @Override
    public void onEditFinished() {
        if (null == recyclerView) {
            return;
        }
        // This cast relies on onResume having installed a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (scrollPosition > 0 && layoutManager != null) {
            layoutManager.scrollToPosition(scrollPosition);
            scrollPosition = 0;
        }
    }

    @Override
    public void onSearchBack() {
        // Clears the query, then leaves navigation to the host.
        searchQuery = "";
        if (globalSearchFragmentListener != null)
            globalSearchFragmentListener.onSearchBack();
    }

    @Override
    public void onContactClick(UiContactModel uiContactModel) {
        if (uiContactModel == null)
            return;

        // A null result means the id came from server search and is not in the local address book.
        Contact contactResult = addressBookManager.getContact(uiContactModel.getId());

        if (contactResult == null) {
            // contact not in account
            showLoading(true);
            // The host is not called here; it is opened later from onEvent(UIContactsAddedEvent)
            // once the assigned user arrives.
            assignContact(uiContactModel.getId(), true);
        }
        if (contactResult != null && globalSearchFragmentListener != null)
            globalSearchFragmentListener.onContactClick(contactResult.getId(), false, "");
    }

    @Override
    public void onContactLongClick(UiContactModel uiContactModel, View anchorView) {
        // do nothing
    }

    @Override
    public void onContactRemoved(UiContactModel uiContactModel) {
        // do nothing
    }

    @Override
    public void onContactChecked(UiContactModel uiContactModel, boolean checked) {
        // do nothing
    }

    @Override
    public void onContactPttClick(UiContactModel uiContactModel) {
        // do nothing
    }

    @Override
    public void onContactLocationClick(UiContactModel uiContactModel) {
        // do nothing
    }

    @Override
    public void onRemoveMyUser() {
        // do nothing
    }

    @Override
    public void onChatMessageClick(UIGlobalSearchMessageModel uiGlobalSearchMessageModel) {
        if (uiGlobalSearchMessageModel == null)
            return;
        // Message hits open the conversation at that message only when its contact is local;
        // otherwise the click is ignored.
        Contact contactResult = addressBookManager.getContact((uiGlobalSearchMessageModel.getContactId()));
        if (contactResult == null) {
            return;
        }
        if (globalSearchFragmentListener != null)
            globalSearchFragmentListener.onContactClick(contactResult.getId(), true, uiGlobalSearchMessageModel.getId());
    }

    /**
     * The type argument is not used; only contactsAndGroups has a load-more row. The row is first
     * redrawn in its waiting state, then the server search runs within this call.
     */
    @Override
    public void onLoadMore(GlobalSearchHierarchyType type) {
        if (!TextUtils.isEmpty(searchQuery)) {
            if (sourceData != null && sourceData.containsKey(GlobalSearchHierarchyType.contactsAndGroups)) {
                sourceData.get(GlobalSearchHierarchyType.contactsAndGroups).put(LOAD_MORE_ID + GlobalSearchHierarchyType.contactsAndGroups.toString(),
                        new UIGlobalSearchMoreModel(GlobalSearchHierarchyType.contactsAndGroups, true));
                createSearchListFromSourceData();
                setDataToAdapter();
            }
            waitingForServerSearchResult = true;
            // Passes the current query, so the staleness check in searchServerContacts passes for
            // this call.
            searchServerContacts(searchQuery);
        }
    }

    // region create models
    private UIGlobalSearchMessageModel getUIGlobalSearchMessageModel(ChatMessage chatMessage, String searchQuery) {
        // Highlights the query inside the message text and files the model under the messages
        // category.
        UIGlobalSearchMessageModel uiGlobalSearchMessageModel = new UIGlobalSearchMessageModel(chatMessage);
        uiGlobalSearchMessageModel.setSpannable(StringUtils.createSpannableText(chatMessage.getMessage(), searchQuery, spanColor));
        uiGlobalSearchMessageModel.setHierarchy(GlobalSearchHierarchyType.messages);
        return uiGlobalSearchMessageModel;
    }

    /**
     * Maps each category to its bound label; a type with no case (none) gives a header with null
     * text.
     */
    private UIGlobalSearchHeaderModel createHeader(GlobalSearchHierarchyType type) {
        String fieldValue = null;
        switch (type) {
            case phoneNumber:
                fieldValue = phone_number;
                break;
            case shortCode:
                fieldValue = short_code;
                break;
            case info:
                fieldValue = info;
                break;
            case contactsAndGroups:
                fieldValue = contacts_and_groups;
                break;
            case department:
                fieldValue = department;
                break;
            case role:
                fieldValue = role;
                break;
            case messages:
                fieldValue = messages;
                break;
        }
        UIGlobalSearchHeaderModel model = new UIGlobalSearchHeaderModel(fieldValue);
        model.setHierarchy(type);
        return model;
    }

    /**
     * Returns the contact field matched for each category; messages, none and null inputs yield
     * null, and createSourceData treats null as no match.
     */
    private String getFieldByHierarchyType(GlobalSearchHierarchyType type, Contact contact) {
        if (contact == null || type == null)
            return null;
        switch (type) {
            case info:
                return contact.getInfo();

            case department:
                return contact.getDepartment();

            case role:
                return contact.getRole();

            case contactsAndGroups:
                return contact.getDisplayName();

            case phoneNumber:
                return contact.getPhone();

            case shortCode:
                return contact.getShortCode();

            default:
                return null;
        }
    }

    /**
     * Builds a row model and fills in transmission details when the contact has an active
     * transmission. The name shown is the local active contact's, or else the transmission's own
     * name, while the color comes only from a local contact. Name matches are highlighted in the
     * main text; other categories highlight the secondary search-result line. Returns null only
     * for a null contact.
     */
    private UiContactModel getUiContactModel(Contact contact, GlobalSearchHierarchyType type, String searchQuery) {
        UiContactModel uiContactModel = null;
        if (contact == null) {
            return null;
        }
        String attributeToSearch = getFieldByHierarchyType(type, contact);
        ActiveTransmission at = activityManager.getActiveTransmissions(contact.getId());
        if (at == null) {
            uiContactModel = new UiContactModel(contact, null, null,
                    null, null, false, false, false);
        } else {
            Contact activeContact = addressBookManager.getContact(at.getActiveContactId());
            String displayName = (activeContact != null) ? activeContact.getDisplayName() : at.getActiveContactDisplayName();
            String color = (activeContact != null) ? activeContact.getColor() : null;
            uiContactModel = new UiContactModel(contact, at.getIncomingTransmissionType(), at.getOutgoingTransmissionType(),
                    displayName, color, false, false, false);
        }
        uiContactModel.setHierarchy(type);
        if (type == GlobalSearchHierarchyType.contactsAndGroups) {
            uiContactModel.setSpannable(StringUtils.createSpannableText(attributeToSearch, searchQuery, spanColor));
        } else
            uiContactModel.setSpannableSearchResult(StringUtils.createSpannableText(attributeToSearch, searchQuery, spanColor));
        return uiContactModel;
    }
    // endregion

    // region prepared views
    protected void showLoading(boolean showLoading) {
        if (relativeLayoutTransparentScreen != null) {
            if (showLoading) {
                relativeLayoutTransparentScreen.setVisibility(View.VISIBLE);
                relativeLayoutTransparentScreen.setAlpha(0.8f);
            } else
                relativeLayoutTransparentScreen.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            progressBar.setIndeterminate(showLoading);
        }

    }

    protected void displayNoResults(int count, String query) {
        if (textViewNoResult == null) return;
        if (count == 0 && !TextUtils.isEmpty(query)) {
            // Appends the query to the localized no-result text, e.g. the text followed by " bob".
            textViewNoResult.setText(String.format("%s %s", getResources().getString(R.string.address_book_no_result), query));
            textViewNoResult.setVisibility(View.VISIBLE);
        } else {
            textViewNoResult.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bound "searching" label in the no-result view, or hides that view.
     */
    protected void displaySearching(boolean isSearching) {
        if (textViewNoResult == null) return;
        if (isSearching) {
            textViewNoResult.setText(search);
            textViewNoResult.setVisibility(View.VISIBLE);
        } else
            textViewNoResult.setVisibility(View.GONE);
    }

    protected void hideFailedToLoadWithDelay() {
        // Hides the failure panel at once.
        showFailedToLoad(false);
    }

    protected void showFailedToLoad(boolean show) {
        if (relativeLayoutFailedToLoad != null)
            relativeLayoutFailedToLoad.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // endregion

    // region global search
    protected void searchServerContacts(String query) {
        if (!TextUtils.equals(query, searchQuery)) {
            waitingForServerSearchResult = false;
            return;
        }
        ServerUser[] response = addressBookManager.searchGlobalContacts(query);

        if (response != null) {
            // An empty response array gives an empty list, not null, so the next search reuses "no
            // users" instead of offering load-more.
            serverContactsList = new ArrayList<>();

            for (com.pelberen.sdk.models.contacts.ServerUser user : response) {
                if (user != null) {
                    if (!TextUtils.isEmpty(user.getUserId())) {  // require for server search
                        // Only id, name, role, phone, short code and department are copied; info
                        // is not, so server users never match the info category.
                        User contact = new User();
                        {
                            contact.setId(user.getUserId());
                            contact.setDisplayName(user.getDisplayName());
                            contact.setRole(user.getRole());
                            contact.setPhone(user.getPhoneNumber());
                            contact.setShortCode(user.getShortCode());
                            contact.setDepartment(user.getDepartment());
                        }
                        if (serverContactsList != null)
                            serverContactsList.add(contact);
                    }
                }
            }
        } else {
            // A null list makes isSearchServer true again on the next search.
            serverContactsList = null;
        }
        waitingForServerSearchResult = false;
        // Set before search() so createSourceData sees the query as covered and merges these
        // users.
        lastServerQuery = query;
        search();

    }

    /**
     * assign contact to account.
     *
     * @param contactId           to assign to account.
     * @param isFromSearchResults whether to wait for the assigned contact to be added.
     */
    protected void assignContact(String contactId, boolean isFromSearchResults) {
        Contact result = addressBookManager.getContact(contactId);
        if (result != null) {
            return;
        }
        boolean waitForAssignResult = addressBookManager.assignContact(contactId);
        if (isFromSearchResults && waitForAssignResult && serverContactsList != null) {
            assignContactId = contactId;
            // Waits 10000 ms for the matching UIContactsAddedEvent before
            // failedAssignContactRunnable reports failure.
            failedAssignContactHandler.postDelayed(failedAssignContactRunnable, 10000);
        } else
            showLoading(false);
    }
    // endregion

    @Subscribe
    public void onEvent(UIContactsChangedEvent event) {
        // Any contact-list change reloads local contacts and re-runs the search unless a search is
        // in progress.
        if (isSearching)
            return;
        initContactList();
        search();
    }

    @Subscribe
    public void onEvent(UIContactsRemovedEvent event) {
        if (isSearching)
            return;
        initContactList();
        search();
    }


    @Subscribe
    public void onEvent(UIContactsAddedEvent event) {
        // A pending assignment is checked first; on a match it cancels the timeout, hides the
        // spinner, opens the contact and returns without a rebuild.
        if (!TextUtils.isEmpty(assignContactId) && event.getNewUsers() != null) {
            // a contact was added and we were waiting for it. check if its the one we want
            for (User user : event.getNewUsers()) {
                if (TextUtils.equals(user.getId(), assignContactId)) {
                    assignContactId = null;
                    failedAssignContactHandler.removeCallbacks(failedAssignContactRunnable);
                    showLoading(false);
                    if (globalSearchFragmentListener != null)
                        globalSearchFragmentListener.onContactClick(user.getId(), false, "");
                    return;
                }
            }
        }
        // Events that do not finish an assignment fall through to the usual reload.
        if (isSearching)
            return;
        initContactList();
        search();
    }

    @Subscribe
    public void onEvent(UIContactsDetailsUpdateEvent event) {
        if (isSearching)
            return;
        initContactList();
        search();
    }

    @Subscribe
    public void onEvent(UIContactPresenceChangedEvent event) {
        if (isSearching)
            return;
        // Skipped while the fragment is not attached to a context.
        if (getContext() == null)
            return;

        // Only users already in the results are rebuilt, once for each category they appear in;
        // the screen is refreshed only if something was replaced.
        if (event.getPresenceMap() != null && sourceData != null) {
            synchronized (syncObject) {
                boolean isDataUpdated = false;
                for (UserPresenceUpdateModel userPresenceUpdateModel : event.getPresenceMap().values()) {
                    // Entries without a User are skipped.
                    if (userPresenceUpdateModel.User == null)
                        continue;

                    String userId = userPresenceUpdateModel.User.getId();
                    for (GlobalSearchHierarchyType type : GlobalSearchHierarchyType.values()) {
                        HashMap<String, UIGlobalSearchModel> map = sourceData.get(type);
                        if (map != null && map.containsKey(userId)) {
                            // If the contact is no longer local, getUiContactModel returns null
                            // and the existing entry is kept.
                            UiContactModel uiContactModel = getUiContactModel(addressBookManager.getContact(userId), type, searchQuery);
                            if (uiContactModel != null) {
                                map.put(userId, uiContactModel);
                                isDataUpdated = true;
                            }
                        }
                    }

                }

                if (isDataUpdated) {
                    createSearchListFromSourceData();
                    setDataToAdapter();
                }
            }
        }
    }

    @Subscribe
    public void onEvent(UIContactTransmissionChangeEvent event) {
        if (isSearching)
            return;
        if (getContext() == null)
            return;
        // Does the same patch as the presence handler, but for the single contact whose
        // transmission changed.
        if (sourceData != null && !TextUtils.isEmpty(event.getContactId())) {
            synchronized (syncObject) {
                boolean isDataUpdated = false;
                String contactId = event.getContactId();
                for (GlobalSearchHierarchyType type : GlobalSearchHierarchyType.values()) {
                    HashMap<String, UIGlobalSearchModel> map = sourceData.get(type);
                    if (map != null && map.containsKey(contactId)) {
                        UiContactModel uiContactModel = getUiContactModel(addressBookManager.getContact(contactId), type, searchQuery);
                        if (uiContactModel != null) {
                            map.put(contactId, uiContactModel);
                            isDataUpdated = true;
                        }
                    }
                }
                if (isDataUpdated) {
                    createSearchListFromSourceData();
                    setDataToAdapter();
                }
            }
        }
    }

    /**
     * Host callbacks: onContactClick receives isMessage true and the message id for message hits,
     * and false with "" for contacts.
     */
    public interface GlobalSearchFragmentListener {
        void onBeginSearch();

        void onContactClick(String contactId, boolean isMessage, String messageId);

        void onSearchBack();
    }
}
