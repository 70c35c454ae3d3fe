/*
 * Hosts the app's main screen. A vertical TabHost has four tabs: PTT home, map, recents and
 * contacts. The tabs carry no content of their own. Instead they choose which
 * GlanceContentFragment the sliding GlancePanel shows, while a MapFragment declared in the layout
 * stays underneath. Tab changes flow through onTabChanged into setMainContent, which maps the
 * TabHost's current index onto fragmentsList, so the order of addTab calls and of that list must
 * match. Event-bus subscribers turn chat, transmission, presence and group-expiration events into
 * models for the InAppNotificationsDrawer, and the listener callbacks from fragments, notification
 * holders and the edit-group dialog route to the glance panel, the map fragment or the dialog
 * helper. afterViews must build the fragments and load settingModel before createTabs, because
 * createTabs immediately shows the selected tab's fragment.
 */
package com.vellerex.italk.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIChatConversationsChangeEvent;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.events.UIGroupExpirationEvent;
import com.vellerex.italk.gui.events.UIIncomingChatMessagesEvent;
import com.vellerex.italk.gui.fragments.AccountDetailsFragment;
import com.vellerex.italk.gui.fragments.AccountImageFragment;
import com.vellerex.italk.gui.fragments.AddressBookFragment;
import com.vellerex.italk.gui.fragments.AddressBookFragment_;
import com.vellerex.italk.gui.fragments.CallLogListFragment;
import com.vellerex.italk.gui.fragments.CallLogListFragment_;
import com.vellerex.italk.gui.fragments.CameraCallFragment;
import com.vellerex.italk.gui.fragments.CameraCallFragment_;
import com.vellerex.italk.gui.fragments.ChatFragment;
import com.vellerex.italk.gui.fragments.GlanceContentFragment;
import com.vellerex.italk.gui.fragments.GlobalSearchFragment;
import com.vellerex.italk.gui.fragments.GlobalSearchFragment_;
import com.vellerex.italk.gui.fragments.PttHomeFragment;
import com.vellerex.italk.gui.fragments.PttHomeFragment_;
import com.vellerex.italk.gui.fragments.TalkFragment;
import com.vellerex.italk.gui.fragments.TalkFragment_;
import com.vellerex.italk.gui.fragments.maps.MapFragment;
import com.vellerex.italk.gui.fragments.maps.MapFragment_;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.ActiveSpeakerInAppNotificationModel;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.BaseInAppNotificationModel;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.ChatInAppNotificationModel;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.GroupEditSuccessInAppNotificationModel;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.GroupExpirationInAppNotificationModel;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.GroupRemovedInAppNotificationModel;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.PriorityInAppNotificationModel;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.UserEmergencyInAppNotificationModel;
import com.vellerex.italk.gui.views.animations.SlideAnimation;
import com.vellerex.italk.gui.views.helpers.EditGroupDialogHelper;
import com.vellerex.italk.gui.views.helpers.WindowManagerHelper;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.ActiveSpeakerInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.ChatInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.UserEmergencyInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.GlobalActionsListener;
import com.vellerex.italk.gui.views.listeners.GroupExpirationNotificationListener;
import com.vellerex.italk.gui.views.listeners.LocationPermissionListener;
import com.vellerex.italk.gui.views.listeners.UpdateBottomNotificationListener;
import com.vellerex.italk.gui.views.widgets.GlancePanel;
import com.vellerex.italk.gui.views.widgets.InAppNotificationsDrawer;
import com.vellerex.italk.service.events.PermissionsGrantedEvent;
import com.vellerex.italk.service.models.AppSettings;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;
import com.mapbox.mapboxsdk.Mapbox;
import com.pelberen.sdk.models.HomepageOption;
import com.pelberen.sdk.models.NotificationsType;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is the callback target for its fragments, notification holders and the edit-group
 * dialog. Many callbacks only forward to glancePanel or mapFragment, so both must be bound by
 * afterViews before any callback arrives.
 */
@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener, MapFragment.IFullScreenListener, ChatFragment.OnChatFragmentInteractionListener, AccountDetailsFragment.OnSelfPresenceChangedListener, ChatInAppNotificationViewHolder.OnChatNotificationClickListener, GroupExpirationNotificationListener, ActiveSpeakerInAppNotificationViewHolder.OnActiveSpeakerNotificationClickListener, TalkFragment.IFocusOnMapListener, TalkFragment.IGroupModeListener, EditGroupDialogHelper.EditGroupDialogHelperListener, GlanceContentFragment.OnGlanceContentInteractionListener, UserEmergencyInAppNotificationViewHolder.UserEmergencyNotificationClickListener, GlobalSearchFragment.GlobalSearchFragmentListener, UpdateBottomNotificationListener, CallLogListFragment.CallLogListFragmentInteractionListener, GlobalActionsListener, LocationPermissionListener {

    /**
     * Constant names double as TabHost tab tags and as selectedTabId values: tabs are created with
     * toString() and read back with valueOf. Renaming a constant therefore changes the tags and
     * the tab ids accepted through the extra.
     */
    public enum MainTabs {
        pttHome,
        map,
        recent,
        contacts
    }

    @ViewById(R.id.tabHost)
    TabHost tabHost;
    /**
     * Tag of the tab to show. It is written by afterViews and setMainContent and read by onResume
     * and onNewIntent, so after startup it holds the last tab the user picked.
     */
    @Extra
    String selectedTabId;
    @ViewById(R.id.glancePanel)
    GlancePanel glancePanel;
    @ViewById(R.id.inAppNotificationsDrawer)
    InAppNotificationsDrawer inAppNotificationsDrawer;
    @ViewById(R.id.tabsContainer)
    RelativeLayout tabsContainer;
    /**
     * Enum form of the starting tab. When present it overrides selectedTabId in afterViews, and
     * onResume fills it from the default home page when it is null.
     */
    @Extra
    MainTabs selectedTab = null;
    @Extra
    String pttHomeTabQuery;
    @Extra
    String focusContactId;
    @DimensionPixelSizeRes
    int mainContentStartMargin;
    @DimensionPixelSizeRes
    int glancePanelHandleWidth;
    /**
     * Set by the extra, onBeginSearch or onSearchBack. While it is true, every onResume reopens
     * the global search fragment.
     */
    @Extra
    boolean isGlobalSearchMode;
    @Bean
    EditGroupDialogHelper editGroupDialogHelper;
    AppSettings settingModel;
    ChatManager chatManager;
    String currentFragmentTag = null;
    /**
     * Tag used by handleMapBack to find the map fragment for back handling.
     */
    private final String MAP_FRAGMENT_TAG = MapFragment.class.getSimpleName();
    /**
     * Map fragment declared in the layout and fetched in afterViews. The presence handler and the
     * focus and group-mode callbacks call it directly.
     */
    private MapFragment mapFragment;
    private TabHost.TabSpec tabMap, tabPttHome, tabContacts, tabRecentActivity;
    /**
     * Indexed by TabHost tab position: 0 is PTT home, 1 is the map (null, since the map tab has no
     * glance content), 2 is recents and 3 is the address book.
     */
    private ArrayList<GlanceContentFragment> fragmentsList;
    private AccountImageFragment fragmentAccountImage;
    /**
     * Tab that was shown before the current change. setMainContent reads it to reset the map when
     * leaving the map tab, then overwrites it.
     */
    private MainTabs lastSelectedTab;

    /**
     * Initializes the Mapbox SDK with the access-token string resource so that map views can be
     * created.
     */
    protected void afterInject() {
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // In AndroidAnnotations activities, setIntent also re-injects the @Extra fields, so the
        // selectedTabId checked below comes from the new intent.
        setIntent(intent);

        // An intent without a tab id leaves the current tab as it is.
        if (!TextUtils.isEmpty(selectedTabId)) {
            tabHost.setCurrentTabByTag(selectedTabId);
        }
    }

    @AfterViews
    protected void afterViews() {
        // Taken from the layout by id, so the map exists whichever tab is selected.
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        setGlancePanelWidth();
        // Must run before createTabs, which calls setMainContent, and setMainContent returns early
        // while fragmentsList is null.
        initializeMainFragments();

        // Loaded before getDefaultHomePage, which reads settingModel.
        settingModel = settingsManager.getSettingsModel();

        // The enum extra takes precedence, then a string tab id extra, then the user's default
        // home page. For example, with no extras and recents as the home option, the tab id
        // becomes "recent".
        if (selectedTab != null) selectedTabId = selectedTab.toString();
        else if (TextUtils.isEmpty(selectedTabId)) selectedTabId = getDefaultHomePage().name();

        createTabs();

        fragmentAccountImage = (AccountImageFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentAccountImage);

        // Installs the layout listener that moves the notification drawer's top margin with the
        // soft keyboard.
        setKeyboardVisibilityListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // tabHost is null when views were not bound, and nothing below can run without it.
        if (tabHost == null) return;

        // This only fills selectedTab; the tab actually shown still follows selectedTabId.
        if (selectedTab == null) selectedTab = getDefaultHomePage();

        if (!TextUtils.isEmpty(selectedTabId)) {
            tabHost.setCurrentTabByTag(selectedTabId);
        }

        updateBadgeCounters();

        if (isGlobalSearchMode) openGlobalSearchFragment();

        // On the first launch this asks for location permission. Later, when
        // getIsAllTimeLocationPermissionRequest is false and background location is not granted,
        // the settings prompt is shown instead.
        if (settingsManager.getIsFirstLocationPermissionRequest())
            permissionsManager.requestLocationPermission(this, this);
        else if (!settingsManager.getIsAllTimeLocationPermissionRequest()) {
            if (!permissionsManager.isBackgroundLocationGranted(this))
                permissionsManager.showGoToSettingForEnabledBackgroundLocation(this, this);
        }
    }

    /**
     * Maps the stored home-page option onto a tab: recents gives recent, and any other option
     * gives pttHome. settingModel must already be loaded.
     */
    private MainTabs getDefaultHomePage() {
        HomepageOption defaultHomePage = settingModel.getUserDefaultHomePage();
        MainTabs mainTab = MainTabs.pttHome;
        if (defaultHomePage == HomepageOption.recents) {
            mainTab = MainTabs.recent;
        }
        return mainTab;
    }

    private void setGlancePanelWidth() {
        if (glancePanel != null) {
            // The panel's content (GlancePanel.setPanelWidth) plus its handle, e.g. a 1080 px
            // screen with a 40 px handle gives 1080 / 4 * 3 + 40 = 850 px.
            glancePanel.getLayoutParams().width = (WindowManagerHelper.getScreenWidth(this) / 4) * 3 + glancePanelHandleWidth;
            glancePanel.forceLayout();
        }
    }

    /**
     * Builds one fragment per tab, in the same order as the addTab calls in createTabs. The map
     * slot is null because selecting the map tab only hides the glance panel.
     */
    private void initializeMainFragments() {
        fragmentsList = new ArrayList<GlanceContentFragment>();
        PttHomeFragment fragmentPttHome = PttHomeFragment_.builder().build();
        fragmentsList.add(fragmentPttHome);
        fragmentsList.add(null);
        CallLogListFragment fragmentRecentActivity = CallLogListFragment_.builder().build();
        fragmentsList.add(fragmentRecentActivity);
        AddressBookFragment fragmentAddressBook = AddressBookFragment_.builder().build();
        fragmentsList.add(fragmentAddressBook);
    }

    /**
     * Tabs are added in the order pttHome, map, recent, contacts, which fixes the tab indexes used
     * by setMainContent. The TabSpecs are created in a different order, which does not affect
     * position.
     */
    private void createTabs() {
        if (tabHost == null) return;
        // setup() is required before tabs can be added to a TabHost found by id.
        tabHost.setup();

        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setOrientation(LinearLayout.VERTICAL);
        tabWidget.requestLayout();

        tabMap = createTabSpec(tabHost, MainTabs.map, this);
        tabRecentActivity = createTabSpec(tabHost, MainTabs.recent, this);
        tabContacts = createTabSpec(tabHost, MainTabs.contacts, this);
        tabPttHome = createTabSpec(tabHost, MainTabs.pttHome, this);

        tabHost.addTab(tabPttHome);
        tabHost.addTab(tabMap);
        tabHost.addTab(tabRecentActivity);
        tabHost.addTab(tabContacts);
        // The listener is attached only after the initial tab is set. The first content is
        // therefore shown once, by the explicit setMainContent call, rather than through
        // onTabChanged.
        tabHost.setCurrentTabByTag(selectedTabId);

        setMainContent(selectedTabId);
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * The tag is the enum's name, so MainTabs.valueOf in setMainContent can turn it back into a
     * constant.
     */
    private TabHost.TabSpec createTabSpec(TabHost tabHost, MainTabs tabTag, TabHost.TabContentFactory tabContent) {
        return tabHost.newTabSpec(tabTag.toString())
                .setIndicator(setTabHeader(tabTag))
                .setContent(tabContent);
    }

    /**
     * Returns -1 when no case matches, which makes setTabHeader return null.
     */
    private int getTabImage(MainTabs tabTag) {
        switch (tabTag) {
            case map: {
                return R.drawable.tab_map_selector;
            }
            case recent: {
                return R.drawable.tab_recent_selector;
            }
            case contacts: {
                return R.drawable.tab_address_book_selector;
            }
            case pttHome: {
                return R.drawable.tab_ptt_selector;
            }
        }
        return -1;
    }

    /**
     * Inflates the header against the tab widget without attaching it, so the TabHost can add it
     * as the indicator. Returns null when the tag, binding, icon view or drawable is missing.
     */
    private View setTabHeader(MainTabs tabTag) {
        if (tabTag == null) return null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewDataBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.main_tab_header, tabHost.getTabWidget(), false);

        if (binding == null) return null;

        ImageView imageView = binding.getRoot().findViewById(R.id.imageViewIcon);
        int drawableId = getTabImage(tabTag);
        if (imageView == null || drawableId == -1) return null;

        imageView.setImageResource(drawableId);
        return binding.getRoot();
    }

    @Override
    public View createTabContent(String tag) {
        return new View(this);
    }

    @Override
    public void onTabChanged(String tabId) {
        hideKeyboard();
        setMainContent(tabId);
    }

    /**
     * Hides the keyboard and resets the map if the previous tab was the map. It then records the
     * new tab and either hides the panel for the map tab or puts the tab's fragment into it.
     */
    private void setMainContent(String tabId) {
        hideKeyboard();

        if (tabId == null) return;

        // lastSelectedTab still holds the previous tab at this point, so the map is reset only
        // when the user leaves it.
        if (lastSelectedTab == MainTabs.map) {
            Fragment mapFragment = getSupportFragmentManager().findFragmentByTag(MapFragment_.class.getSimpleName());
            if (mapFragment instanceof MapFragment) {
                ((MapFragment) mapFragment).reset();
            }
        }

        lastSelectedTab = MainTabs.valueOf(tabId);
        if (lastSelectedTab == null) return;

        selectedTabId = tabId;

        if (fragmentsList == null) return;


        // Uses the TabHost's index rather than tabId, which relies on fragmentsList matching the
        // addTab order. For example, the recents tab is index 2, the CallLogListFragment instance.
        Fragment fragment = fragmentsList.get(tabHost.getCurrentTab());

        if (selectedTabId.equals(MainTabs.map.name())) {
            glancePanel.hide(true);
            return;
        } else if (fragment == null) {
            return;
        }

        // The tag is the fragment's runtime class name. An instance already attached under that
        // tag in the panel placeholder's child manager is reused so its state survives; otherwise
        // the prebuilt instance is used.
        String fragmentTag = fragment.getClass().getSimpleName();
        Fragment contentFragment = glancePanel.getPlaceHolderFragment().getChildFragmentManager().findFragmentByTag(fragmentTag);

        if (contentFragment == null) {
            contentFragment = fragmentsList.get(tabHost.getCurrentTab());
        }

        glancePanel.setContentFragment(contentFragment, fragmentTag, true);

        if (lastSelectedTab == MainTabs.map) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Back first goes to an expanded panel, passing whether the map tab is showing. Otherwise the
     * map fragment may consume it, and the activity handles back only when handleMapBack returns
     * true.
     */
    @Override
    public void onBackPressed() {
        if (glancePanel.getState() == GlancePanel.PanelStates.expand) {
            glancePanel.onBackPressed(selectedTabId.equals(MainTabs.map.toString()));
        } else {
            if (handleMapBack()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 98: if foreground location is denied, an alert about limited functionality
        // is shown. If only background location is missing, Android R and later get the settings
        // prompt and older versions get an alert.
        if (requestCode == 98) {
            if (!permissionsManager.isForegroundLocationGranted(this)) {
                permissionsManager.showForegroundLimitedFunctionalityAlert(this);
            } else if (!permissionsManager.isBackgroundLocationGranted(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permissionsManager.showGoToSettingForEnabledBackgroundLocation(this, this);
                } else {
                    permissionsManager.showBackgroundLimitedFunctionalityAlert(this);
                }
            }
        } else if (requestCode == 11) {
            if (settingsManager.isEnabledLocation()) {
                permissionsManager.requestLocationPermission(this, this);
            } else {
                ServiceEventBusProvider.get().post(new PermissionsGrantedEvent());
            }
        }
    }

    private boolean isRtlLayout() {
        return (getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Returns true when the activity should handle back. That is the case when no visible map
     * fragment exists, or when the map's own onBackPressed returns true.
     */
    private boolean handleMapBack() {
        MapFragment fragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);

        if (fragment != null && fragment.isVisible()) {
            return fragment.onBackPressed();
        }

        return true;
    }

    /**
     * Any view's window token identifies this window, so the glance panel's token hides the
     * keyboard for the whole activity. Nothing happens before the panel is bound.
     */
    private void hideKeyboard() {
        if (glancePanel != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(glancePanel.getWindowToken(), 0);
        }
    }

    /**
     * Only margin-capable layout params are changed, and the left, right and bottom margins are
     * reset to zero.
     */
    private void setInAppNotificationsDrawerMarginsTop(int marginTop) {
        if (inAppNotificationsDrawer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) inAppNotificationsDrawer.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            inAppNotificationsDrawer.requestLayout();
        }
    }

    /**
     * Runs on every global layout pass and compares the root height with the visible frame's
     * height. For example, with a root of 2000 px and a visible frame from top 0 to bottom 1200,
     * the difference is 800, which is above 100, so the drawer's top margin becomes 2000 - 1200 =
     * 800. Once the frame returns to near full height, the margin goes back to 0.
     */
    private void setKeyboardVisibilityListener() {
        final View contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentView.getRootView().getHeight();

            int keyboardHeight = screenHeight - r.bottom;

            int heightDifference = contentView.getRootView().getHeight() - (r.bottom - r.top);
            if (heightDifference > 100) {
                setInAppNotificationsDrawerMarginsTop(keyboardHeight);
            } else {
                setInAppNotificationsDrawerMarginsTop(0);
            }
        });
    }

    /**
     * Turns a batch of incoming messages into one drawer notification. A single message shows its
     * text; several messages in one conversation show a count for that contact; messages across
     * conversations show conversation and message counts. The sound plays after any branch that
     * does not return early, and the single-message path returns without sound when its contact is
     * unknown.
     */
    private void sendChatInAppNotification(List<ChatMessage> chatMessages) {
        if (chatMessages == null || chatMessages.size() == 0) return;
        int unreadMessages = chatMessages.size();
        if (unreadMessages == 1) {
            ChatMessage chatMessage = chatMessages.get(0);
            Contact contact = null;

            if (!chatMessage.getChatConversation().getParticipantId().isEmpty()) {
                contact = addressBookManager.getContact(chatMessage.getChatConversation().getParticipantId());
            }
            if (contact == null) return;

            Contact participant = null;
            // For group chats the sender is resolved separately so the notification can name who
            // wrote; for one-to-one chats participant stays null.
            if (contact instanceof Group) {
                participant = addressBookManager.getContact(chatMessage.getFromId());
            }
            String message;
            if (chatMessage.getChatAttachment() == null) {
                message = chatMessage.getMessage();
            } else {
                String emoji = "";
                // A prefix is chosen by attachment type. Types not listed keep the empty prefix,
                // so the resulting text starts with a space.
                switch (chatMessage.getChatAttachment().getChatAttachmentType()) {
                    case doc:
                    case pdf:
                    case ppt:
                    case txt:
                    case gif:
                    case xls:
                    case docx:
                    case pptx:
                    case xlsx: {
                        emoji = "\uD83D\uDCC4";
                        break;
                    }
                    case mp3: {
                        emoji = "\uD83C\uDFA4";
                        break;
                    }
                    case mp4:
                    case _3gp: {
                        emoji = "\uD83D\uDCF9";
                        break;
                    }
                    case png:
                    case jpg:
                    case jpeg: {
                        emoji = "\uD83D\uDCF7";
                        break;
                    }
                    case location: {
                        emoji = "\uD83D\uDCCC";
                        break;
                    }
                }

                // Caption text takes priority over the type's display name. For example, an
                // uncaptioned jpg yields the prefix shared by png, jpg and jpeg, a space, then the
                // jpg type's display name.
                message = String.format("%s %s", emoji, TextUtils.isEmpty(chatMessage.getMessage())
                        ? chatMessage.getChatAttachment().getChatAttachmentType().getDisplayName()
                        : chatMessage.getMessage());
            }
            ChatInAppNotificationModel inAppNotification = new ChatInAppNotificationModel(contact, participant, message);
            inAppNotificationsDrawer.addNotification(inAppNotification);
        } else {
            // The number of distinct non-empty conversation ids picks the summary. For example,
            // three messages in conversations A, A and B give 2 ids and a model built with (2, 3).
            // If every id is empty, no notification is added but the sound still plays.
            HashSet<String> chatConversationIds = new HashSet<>();

            for (ChatMessage chatMessage : chatMessages) {
                if (!TextUtils.isEmpty(chatMessage.getChatConversationId())) {
                    chatConversationIds.add(chatMessage.getChatConversationId());
                }
            }

            if (chatConversationIds.size() == 1) {
                Contact contact = null;

                // With a single conversation, the first message's participant stands for all of
                // the messages.
                if (!chatMessages.get(0).getChatConversation().getParticipantId().isEmpty()) {
                    contact = addressBookManager.getContact(chatMessages.get(0).getChatConversation().getParticipantId());
                }
                if (contact != null) {
                    ChatInAppNotificationModel inAppNotification = new ChatInAppNotificationModel(contact, chatMessages.size());
                    inAppNotificationsDrawer.addNotification(inAppNotification);
                }
            } else if (chatConversationIds.size() > 1) {
                ChatInAppNotificationModel inAppNotification = new ChatInAppNotificationModel(chatConversationIds.size(), chatMessages.size());
                inAppNotificationsDrawer.addNotification(inAppNotification);
            }
        }

        if (soundManager != null) {
            soundManager.doSoundNotification(this);
        }
    }

    /**
     * Reuses a search fragment already in the placeholder's child manager. It returns if that
     * fragment is already added, so repeated onResume calls do not stack copies. The final true
     * passes search mode on to the panel.
     */
    private void openGlobalSearchFragment() {
        if (glancePanel == null) return;

        Fragment fragment = glancePanel.getPlaceHolderFragment().getChildFragmentManager().findFragmentByTag(GlobalSearchFragment.TAG);

        if (fragment == null) {
            fragment = GlobalSearchFragment_.builder().build();
        }

        if (fragment.isAdded()) {
            return;
        }

        glancePanel.setContentFragment(fragment, GlobalSearchFragment.TAG, false, true);
    }

    /**
     * True when the stored PTT/PTV notification type is one of the in-app enabled types; the chat
     * variant below does the same for chats.
     */
    private boolean isInAppPttPtvNotificationsEnabled() {
        return NotificationsType.ENABLED_IN_APP_NOTIFICATIONS_TYPES.contains(settingsManager.getPttPtvNotificationsType());
    }

    private boolean isInAppChatsNotificationsEnabled() {
        return NotificationsType.ENABLED_IN_APP_NOTIFICATIONS_TYPES.contains(settingsManager.getChatsNotificationsType());
    }

    /**
     * A null group or an unbound drawer drops the notification.
     */
    protected void sendEditGroupExpirationTimeSuccessNotification(Group group, int minutesCount) {
        if (group == null || inAppNotificationsDrawer == null) return;

        GroupEditSuccessInAppNotificationModel groupEditSuccessInAppNotificationModel = new GroupEditSuccessInAppNotificationModel(group, minutesCount);
        inAppNotificationsDrawer.addNotification(groupEditSuccessInAppNotificationModel);
    }

    protected void sendRemovedGroupNotification(Group group) {
        if (group == null) return;

        GroupRemovedInAppNotificationModel groupRemovedInAppNotificationModel = new GroupRemovedInAppNotificationModel(group);
        inAppNotificationsDrawer.addNotification(groupRemovedInAppNotificationModel);
    }

    /**
     * Only a positive minute count is shown. The expiration handler routes 0 to the removal
     * notice, and negative values are dropped here.
     */
    protected void sendExpirationTimeNotification(Group group, int remainingMinutes) {
        if (group == null || remainingMinutes <= 0 || inAppNotificationsDrawer == null) return;

        GroupExpirationInAppNotificationModel groupExpirationInAppNotificationModel = new GroupExpirationInAppNotificationModel(group, remainingMinutes);
        inAppNotificationsDrawer.addNotification(groupExpirationInAppNotificationModel);
    }

    /**
     * Requires the contact named by muterContactId to be in the address book and PTT/PTV in-app
     * notifications to be enabled. Interrupted stops, audio or video, produce a priority
     * notification; any other type shows the active speaker with the given name and colour.
     */
    protected void sendContactTransmissionChangeInAppNotification(String muterContactId, String speakerContactId, String speakerDisplayName, String speakerColor, TransmissionType params) {
        BaseInAppNotificationModel newInAppNotification = null;
        Contact muterContact = addressBookManager.getContact(muterContactId);
        if (muterContact == null) return;

        if (!isInAppPttPtvNotificationsEnabled()) return;

        if (params == TransmissionType.StoppedInterruptedAudio || params == TransmissionType.StoppedInterruptedVideo)
            newInAppNotification = new PriorityInAppNotificationModel();
        else
            newInAppNotification = new ActiveSpeakerInAppNotificationModel(muterContact, speakerContactId, speakerDisplayName, speakerColor, params);
        inAppNotificationsDrawer.addNotification(newInAppNotification);
    }

    protected void sendUserEmergencyInAppNotification(User user) {
        if (user == null || inAppNotificationsDrawer == null) return;
        UserEmergencyInAppNotificationModel newInAppNotification = new UserEmergencyInAppNotificationModel(user.getId(), user.getDisplayName());
        inAppNotificationsDrawer.addNotification(newInAppNotification);
    }

    /**
     * Removes every emergency notification in the drawer whose userId matches; notifications of
     * other types are not touched.
     */
    protected void removeUserEmergencyInAppNotification(String userId) {
        if (TextUtils.isEmpty(userId) || inAppNotificationsDrawer == null) return;
        List<BaseInAppNotificationModel> existingNotifications =
                inAppNotificationsDrawer.getNotificationsByType(InAppNotificationsDrawer.NotificationsType.userEmergency);
        for (BaseInAppNotificationModel notificationModel : existingNotifications) {
            if (notificationModel instanceof UserEmergencyInAppNotificationModel) {
                if (userId.equals(((UserEmergencyInAppNotificationModel) notificationModel).userId)) {
                    inAppNotificationsDrawer.removeNotification(notificationModel);
                }
            }
        }
    }

    /**
     * Runs at priority 1 on the main thread; EventBus calls higher-priority subscribers in the
     * same thread mode first.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(UIChatConversationsChangeEvent event) {
        updateBadgeCounters();
    }

    @Subscribe
    public void onEvent(UIGroupExpirationEvent event) {
        // ExpirationInMinutes of 0 shows the removal notice. Any other value goes to
        // sendExpirationTimeNotification, which drops non-positive values.
        if (event.Group == null) return;

        if (event.ExpirationInMinutes == 0) {
            sendRemovedGroupNotification(event.Group);
        } else {
            sendExpirationTimeNotification(event.Group, event.ExpirationInMinutes);
        }
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(UIIncomingChatMessagesEvent event) {
        // Badges refresh for every event, even when the list is empty or in-app chat notifications
        // are disabled.
        updateBadgeCounters();
        if (event.chatMessages == null || event.chatMessages.size() == 0 || !isInAppChatsNotificationsEnabled())
            return;
        sendChatInAppNotification(event.chatMessages);
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactTransmissionChangeEvent event) {

        if (TextUtils.isEmpty(event.getContactId())) return;
        // Only incoming transmissions of a real type notify. The speaker colour is looked up only
        // when the active speaker differs from the event's contact, for example someone talking in
        // a group; otherwise it stays null.
        if (event.isIncoming() && event.getTransmissionType() != null && event.getTransmissionType() != TransmissionType.None) {
            String speakerColor = null;

            if (!TextUtils.isEmpty(event.getActiveContactId()) && !TextUtils.equals(event.getActiveContactId(), event.getContactId())) {
                Contact speakerContact = addressBookManager.getContact(event.getActiveContactId());
                if (speakerContact != null) speakerColor = speakerContact.getColor();
            }

            sendContactTransmissionChangeInAppNotification(event.getContactId(), event.getActiveContactId(), event.getActiveContactDisplayName(), speakerColor, event.getTransmissionType());
        }
    }

    /**
     * Reacts only to transitions. Entering emergency adds a notification and focuses the map on
     * the user, and leaving it removes that user's notification. Unchanged presence and updates
     * without a user are skipped.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactPresenceChangedEvent event) {

        UserPresenceUpdateModel presenceUpdateModel;
        for (UserPresenceUpdateModel userPresence : event.getPresenceMap().values()) {
            presenceUpdateModel = userPresence;
            if (presenceUpdateModel.Presence == presenceUpdateModel.PreviousPresence || presenceUpdateModel.User == null)
                continue;

            if (presenceUpdateModel.Presence.isEmergency()) {
                if (!presenceUpdateModel.PreviousPresence.isEmergency()) {
                    sendUserEmergencyInAppNotification(presenceUpdateModel.User);
                    mapFragment.focusOnMap(presenceUpdateModel.User.getId());
                }
            } else {
                if (presenceUpdateModel.PreviousPresence.isEmergency()) {
                    removeUserEmergencyInAppNotification(presenceUpdateModel.User.getId());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsRemovedEvent event) {

        // A removed user who was in emergency would otherwise leave a stale notification in the
        // drawer.
        for (User user : event.getRemovedUsers()) {
            if (user.getPresence().isEmergency()) {
                removeUserEmergencyInAppNotification(user.getId());
            }
        }
    }

    @Override
    public void onContactClick(String contactId) {
        glancePanel.openTalkFragment(contactId);
    }

    @Override
    public void onKeyboardStateChange(boolean state) {
    }

    /**
     * Unknown contact ids do nothing. Cameras reuse a fragment found under the
     * "cameraCallFragment" tag before building one, and any other contact gets a fresh
     * TalkFragment. Display names come from the address book, not from contactDisplayName.
     */
    @Override
    public void openTalkActivity(String contactId, boolean startWithChat, String contactDisplayName) {
        Contact contact = addressBookManager.getContact(contactId);
        if (contact == null) return;

        if (contact instanceof Camera) {
            CameraCallFragment cameraCallFragment = (CameraCallFragment) getSupportFragmentManager().findFragmentByTag("cameraCallFragment");

            if (cameraCallFragment == null) {
                cameraCallFragment = CameraCallFragment_.builder().displayName(contact.getDisplayName()).contactId(contact.getId()).build();
            }

            setContentFragment(cameraCallFragment, CameraCallFragment.TAG, false);
        } else {
            TalkFragment talkFragment = TalkFragment_.builder().contactId(contact.getId()).contactDisplayName(contact.getDisplayName()).startWithChat(startWithChat).build();
            setContentFragment(talkFragment, TalkFragment.TAG, false);
        }
    }

    @Override
    public void setFullScreen(Boolean isFullScreen) {
        // Slides the tab column out by its start margin when the map goes full screen, and back to
        // 0 otherwise. For example, in a left-to-right layout with a 72 px margin, the column
        // moves to -72.
        if (tabsContainer == null) return;

        if (isFullScreen) {
            // Slide direction follows the layout direction
            int direction = isRtlLayout() ? 1 : -1;
            SlideAnimation.slideOutToTheRight(tabsContainer, direction * mainContentStartMargin, null);
        } else {
            SlideAnimation.slideInFromTheRight(tabsContainer, null, 0);
        }
    }

    @Override
    public void onLocationFocus(Location location) {
        if (mapFragment != null) {
            mapFragment.onLocationFocus(location);
        }
    }

    @Override
    public void focusOnMap(String contactId) {
        mapFragment.focusOnMap(contactId);
    }

    @Override
    public void focusOnLocation(Location location) {
        mapFragment.focusOnLocation(location);
    }

    @Override
    public void setGroupMode(boolean setActive, String groupContactId) {
        mapFragment.setGroupMode(setActive, groupContactId);
    }

    @Override
    public void setContentFragment(@NonNull GlanceContentFragment fragment, String backStackTag, boolean changeConfiguration, boolean isGlobalSearchMode) {
        glancePanel.setContentFragment(fragment, backStackTag, changeConfiguration, isGlobalSearchMode);
    }

    @Override
    public void setContentFragment(@NonNull GlanceContentFragment fragment, String tag, boolean changeConfiguration) {
        glancePanel.setContentFragment(fragment, tag, changeConfiguration);
    }

    @Override
    public void onGlanceBackPressed(boolean isOnMap) {
        glancePanel.onBackPressed(isOnMap);
    }

    @Override
    public void removeFromBackStackByTag(String tag) {
        // The second argument tells the panel whether the map tab is the one showing.
        glancePanel.removeFromBackStackByTag(tag, selectedTabId != null && selectedTabId.equals(MainTabs.map.toString()));
    }

    @Override
    public boolean isTheFrontFragment(String tag) {
        return glancePanel.isTheFrontFragment(tag);
    }

    @Override
    public void togglePanel() {
        glancePanel.togglePanel();
    }

    @Override
    public void onChatNotificationClick(ChatInAppNotificationModel notification) {
        // More than one unread message opens the recents tab with the panel expanded. A single
        // message opens the chat with that contact, unless the contact has left the address book.
        if (notification.unreadMessages > 1) {

            tabHost.setCurrentTabByTag(MainTabs.recent.name());
            glancePanel.expand();
        } else {
            if (addressBookManager.getContact(notification.contact.getId()) == null) return;
            TalkFragment talkFragment = TalkFragment_.builder().contactId(notification.contact.getId()).startWithChat(true).build();
            glancePanel.setContentFragment(talkFragment, TalkFragment.TAG, false);
        }
    }

    @Override
    public void openPrivacyAndPolicyPart() {
        PrivacyPolicyActivity_
                .intent(this)
                .start();
    }

    @Override
    public void onActiveSpeakerNotificationClick(ActiveSpeakerInAppNotificationModel notificationModel) {

        // The click is dropped when the speaker is no longer in the address book.
        if (addressBookManager.getContact(notificationModel.activeContact.getId()) == null) return;
        TalkFragment talkFragment = TalkFragment_.builder().contactId(notificationModel.activeContact.getId()).startWithChat(false).build();
        glancePanel.setContentFragment(talkFragment, TalkFragment.TAG, false);
    }

    @Override
    public void onEditClick(Group group) {
        if (group == null) return;
        // This activity is also the dialog's listener, so onRemoveGroup and onExtendGroupDuration
        // receive the outcome.
        editGroupDialogHelper.showDialogDuration(this, group.getId(), this);
    }

    @Override
    public void onGroupExpirationNotificationClick(Group group) {
        if (group == null) return;
        TalkFragment talkFragment = TalkFragment_.builder().contactId(group.getId()).startWithChat(false).build();
        glancePanel.setContentFragment(talkFragment, TalkFragment.TAG, false);
    }

    @Override
    public void onRemoveGroup(Group group, boolean success) {
        // The removal notice is shown whatever the value of success.
        sendRemovedGroupNotification(group);
    }

    @Override
    public void onExtendGroupDuration(String contactId, int duration, boolean success) {
        // Only a successful extension of a contact that is a Group gets a confirmation, carrying
        // the new duration.
        if (!success) return;
        Contact contact = addressBookManager.getContact(contactId);
        if (contact instanceof Group) {
            sendEditGroupExpirationTimeSuccessNotification((Group) contact, duration);
        }
    }

    @Override
    public void onContactClick(String contactId, boolean startWithChat, String searchedChatMessageId) {
        TalkFragment talkFragment = TalkFragment_.builder().contactId(contactId).startWithChat(startWithChat).searchedChatMessageId(searchedChatMessageId).build();
        glancePanel.setContentFragment(talkFragment, TalkFragment.TAG, false);
    }

    @Override
    public void onBeginSearch() {
        isGlobalSearchMode = true;
    }

    @Override
    public void onSearchBack() {
        // Search mode is cleared first so the next onResume does not reopen search; then the panel
        // backs out with the map flag set.
        isGlobalSearchMode = false;
        glancePanel.onBackPressed(true);
    }

    @Override
    public void onUserEmergencyNotificationClick(UserEmergencyInAppNotificationModel notificationModel) {
        if (notificationModel == null || TextUtils.isEmpty(notificationModel.userId)) return;
        mapFragment.focusOnMap(notificationModel.userId);
    }

    @Override
    public void openGlobalSearch() {
        openGlobalSearchFragment();
    }

    @Override
    public void openGlobalSettings() {

    }

    @Override
    public void onLogoClick() {
    }

    @Override
    public void onResetUnreadMessages() {

    }

    @Override
    public void updateNotificationMessage() {
        glancePanel.updateBottomNotificationMessage();
    }

    @Override
    public void onSelfPresenceChanged() {
        // Relies on fragmentAccountImage having been fetched in afterViews.
        fragmentAccountImage.setRegisterUserPresence();
    }

    @Override
    public boolean isSearching() {
        // Reflects the extra as well as later onBeginSearch and onSearchBack calls.
        return isGlobalSearchMode;
    }
}
