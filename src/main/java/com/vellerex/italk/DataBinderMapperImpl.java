/*
 * Maps Android layout resource ids and root-view tags to the data binding class for each of 47
 * layouts, for the androidx data binding runtime to call through the DataBinderMapper contract. A
 * layout id is first turned into a local number from 1 to 47 through INTERNAL_LAYOUT_ID_LOOKUP.
 * The root view's tag is then checked against the one string expected for that number, and only
 * after that match is the binding constructed. Three tables must agree for every layout: the
 * id-to-number array, the numbered switch cases in both getDataBinder overloads, and the tag-to-id
 * map used by getLayoutId. Binding-adapter ids resolve through a one-entry table, and one further
 * mapper is reported as a dependency.
 */
package com.vellerex.italk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.databinding.ActionControlButtonViewBindingImpl;
import com.vellerex.italk.databinding.AttachmentPanelBindingImpl;
import com.vellerex.italk.databinding.CallLogItemBindingImpl;
import com.vellerex.italk.databinding.ContactQuickActionsBarBindingImpl;
import com.vellerex.italk.databinding.ContactStatusIndicationBindingImpl;
import com.vellerex.italk.databinding.ContentAttachmentPreviewBindingImpl;
import com.vellerex.italk.databinding.DialogAllowBringAppToForegroundBindingImpl;
import com.vellerex.italk.databinding.DialogDeleteGroupBindingImpl;
import com.vellerex.italk.databinding.DialogDisplayModeBindingImpl;
import com.vellerex.italk.databinding.DialogDownloadUpdateStepsBindingImpl;
import com.vellerex.italk.databinding.DialogExtandGroupDurationBindingImpl;
import com.vellerex.italk.databinding.DialogIncomingPttIndicationTypeBindingImpl;
import com.vellerex.italk.databinding.DialogMandatoryUpgradeAfterFiveMinutesBindingImpl;
import com.vellerex.italk.databinding.DialogMandatoryUpgradeVersionBindingImpl;
import com.vellerex.italk.databinding.DialogMuteStateChangeConfirmationBindingImpl;
import com.vellerex.italk.databinding.DialogNotificationTypeBindingImpl;
import com.vellerex.italk.databinding.DialogOpenSettingsForBackgroundLocationPermissionBindingImpl;
import com.vellerex.italk.databinding.DialogRecommendedUpdateVersionBindingImpl;
import com.vellerex.italk.databinding.DialogShowSettingsBindingImpl;
import com.vellerex.italk.databinding.DialogUnassignedUserBindingImpl;
import com.vellerex.italk.databinding.DialogUseBackgroundLocationPermissionBindingImpl;
import com.vellerex.italk.databinding.FloatingToggleButtonBindingImpl;
import com.vellerex.italk.databinding.FragmentAddContactsBindingImpl;
import com.vellerex.italk.databinding.FragmentChatBindingImpl;
import com.vellerex.italk.databinding.FragmentCreateAddHokGroupBindingImpl;
import com.vellerex.italk.databinding.FragmentImeiImsiBindingImpl;
import com.vellerex.italk.databinding.FragmentLegalAspectsSettingsBindingImpl;
import com.vellerex.italk.databinding.FragmentMapSearchBindingImpl;
import com.vellerex.italk.databinding.FragmentMapTypeAndFiltersBindingImpl;
import com.vellerex.italk.databinding.FragmentNotificationsSettingsBindingImpl;
import com.vellerex.italk.databinding.FragmentOtpLoginInsertPhoneBindingImpl;
import com.vellerex.italk.databinding.FragmentOtpLoginVerifyCodeBindingImpl;
import com.vellerex.italk.databinding.FragmentPreferencesBindingImpl;
import com.vellerex.italk.databinding.FragmentRegisterUserDetailsBindingImpl;
import com.vellerex.italk.databinding.FragmentSearchOptionsBindingImpl;
import com.vellerex.italk.databinding.FragmentSelectContactsFragmentBindingImpl;
import com.vellerex.italk.databinding.GlobalSearchLoadMoreBindingImpl;
import com.vellerex.italk.databinding.ListRowContactBindingImpl;
import com.vellerex.italk.databinding.ListRowIncomingChatMessageWithHeaderBindingImpl;
import com.vellerex.italk.databinding.MainTabHeaderBindingImpl;
import com.vellerex.italk.databinding.MapFragmentLayoutBindingImpl;
import com.vellerex.italk.databinding.MapSearchViewPanelBindingImpl;
import com.vellerex.italk.databinding.PdfFragmentDialogBindingImpl;
import com.vellerex.italk.databinding.RecordingLayoutBindingImpl;
import com.vellerex.italk.databinding.SoundSettingsFragmentBindingImpl;
import com.vellerex.italk.databinding.ViewBottomNotificationBindingImpl;
import com.vellerex.italk.databinding.VolumeAndAudioControlPanelBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers the runtime's mapper questions: build a binding from one root view or from several, turn
 * a tag into a layout id, and turn a binding-adapter id into its name. Every answer comes from the
 * static tables below, so instances hold no state of their own and any two instances give the same
 * results.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers 1 to 47, one per layout, in alphabetical order of layout name. The switch
     * cases below use the same numbers as literals, so a number changed here must also change in
     * INTERNAL_LAYOUT_ID_LOOKUP and in both switch statements.
     */
    private static final int LAYOUT_ACTIONCONTROLBUTTONVIEW = 1;
    private static final int LAYOUT_ATTACHMENTPANEL = 2;
    private static final int LAYOUT_CALLLOGITEM = 3;
    private static final int LAYOUT_CONTACTQUICKACTIONSBAR = 4;
    private static final int LAYOUT_CONTACTSTATUSINDICATION = 5;
    private static final int LAYOUT_CONTENTATTACHMENTPREVIEW = 6;
    private static final int LAYOUT_DIALOGALLOWBRINGAPPTOFOREGROUND = 7;
    private static final int LAYOUT_DIALOGDELETEGROUP = 8;
    private static final int LAYOUT_DIALOGDISPLAYMODE = 9;
    private static final int LAYOUT_DIALOGDOWNLOADUPDATESTEPS = 10;
    private static final int LAYOUT_DIALOGEXTANDGROUPDURATION = 11;
    private static final int LAYOUT_DIALOGINCOMINGPTTINDICATIONTYPE = 12;
    private static final int LAYOUT_DIALOGMANDATORYUPGRADEAFTERFIVEMINUTES = 13;
    private static final int LAYOUT_DIALOGMANDATORYUPGRADEVERSION = 14;
    private static final int LAYOUT_DIALOGMUTESTATECHANGECONFIRMATION = 15;
    private static final int LAYOUT_DIALOGNOTIFICATIONTYPE = 16;
    private static final int LAYOUT_DIALOGOPENSETTINGSFORBACKGROUNDLOCATIONPERMISSION = 17;
    private static final int LAYOUT_DIALOGRECOMMENDEDUPDATEVERSION = 18;
    private static final int LAYOUT_DIALOGSHOWSETTINGS = 19;
    private static final int LAYOUT_DIALOGUNASSIGNEDUSER = 20;
    private static final int LAYOUT_DIALOGUSEBACKGROUNDLOCATIONPERMISSION = 21;
    private static final int LAYOUT_FLOATINGTOGGLEBUTTON = 22;
    private static final int LAYOUT_FRAGMENTADDCONTACTS = 23;
    private static final int LAYOUT_FRAGMENTCHAT = 24;
    private static final int LAYOUT_FRAGMENTCREATEADDHOKGROUP = 25;
    private static final int LAYOUT_FRAGMENTIMEIIMSI = 26;
    private static final int LAYOUT_FRAGMENTLEGALASPECTSSETTINGS = 27;
    private static final int LAYOUT_FRAGMENTMAPSEARCH = 28;
    private static final int LAYOUT_FRAGMENTMAPTYPEANDFILTERS = 29;
    private static final int LAYOUT_FRAGMENTNOTIFICATIONSSETTINGS = 30;
    private static final int LAYOUT_FRAGMENTOTPLOGININSERTPHONE = 31;
    private static final int LAYOUT_FRAGMENTOTPLOGINVERIFYCODE = 32;
    private static final int LAYOUT_FRAGMENTPREFERENCES = 33;
    private static final int LAYOUT_FRAGMENTREGISTERUSERDETAILS = 34;
    private static final int LAYOUT_FRAGMENTSEARCHOPTIONS = 35;
    private static final int LAYOUT_FRAGMENTSELECTCONTACTSFRAGMENT = 36;
    private static final int LAYOUT_GLOBALSEARCHLOADMORE = 37;
    private static final int LAYOUT_LISTROWCONTACT = 38;
    private static final int LAYOUT_LISTROWINCOMINGCHATMESSAGEWITHHEADER = 39;
    private static final int LAYOUT_MAINTABHEADER = 40;
    private static final int LAYOUT_MAPFRAGMENTLAYOUT = 41;
    private static final int LAYOUT_MAPSEARCHVIEWPANEL = 42;
    private static final int LAYOUT_PDFFRAGMENTDIALOG = 43;
    private static final int LAYOUT_RECORDINGLAYOUT = 44;
    private static final int LAYOUT_SOUNDSETTINGSFRAGMENT = 45;
    private static final int LAYOUT_VIEWBOTTOMNOTIFICATION = 46;
    /**
     * The highest local number, 47, equals the number of layouts. A new layout would take 48 and
     * needs entries in both lookup tables plus a new switch case.
     */
    private static final int LAYOUT_VOLUMEANDAUDIOCONTROLPANEL = 47;
    /**
     * Keyed by R.layout resource id and valued by the local number. SparseIntArray.get returns 0
     * for a missing key, and 0 is never used as a local number, which is how getDataBinder tells a
     * foreign layout from one of these 47. The initial capacity of 47 matches the number of
     * entries put in the static block.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(47);

    /**
     * Holder for the binding-adapter id names, kept in its own nested class so the table is built
     * only when convertBrIdToString first reads it. Java initialises a static nested class on its
     * first use rather than together with the outer class.
     */
    private static class InnerBrLookup {
        /**
         * Holds a single entry, so the initial capacity is 1, and any id other than 0 is absent.
         */
        static final SparseArray<String> sKeys = new SparseArray(1);

        /**
         * Private so the holder is never instantiated; only its static table is used.
         */
        private InnerBrLookup() {
        }

        static {
            // Id 0 is given the name _all, the only name convertBrIdToString can return.
            sKeys.put(0, "_all");
        }
    }

    /**
     * Holder for the tag-to-layout-id map read by getLayoutId. Like InnerBrLookup, it is loaded on
     * first use, which here means the first lookup of a non-null tag.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Keys are the exact tag strings that getDataBinder compares against, and values are
         * R.layout ids. This map runs opposite to the first step of getDataBinder: here a tag
         * yields a layout id, while there a layout id leads to the expected tag.
         */
        static final HashMap<String, Integer> sKeys = new HashMap(47);

        private InnerLayoutIdLookup() {
        }

        static {
            // Each key is layout/, then the layout name, then _0. For example, the tag
            // layout/action_control_button_view_0 yields R.layout.action_control_button_view, and
            // case 1 of getDataBinder requires that same string on the root view.
            sKeys.put("layout/action_control_button_view_0", R.layout.action_control_button_view);
            sKeys.put("layout/attachment_panel_0", R.layout.attachment_panel);
            sKeys.put("layout/call_log_item_0", R.layout.call_log_item);
            sKeys.put("layout/contact_quick_actions_bar_0", R.layout.contact_quick_actions_bar);
            sKeys.put("layout/contact_status_indication_0", R.layout.contact_status_indication);
            sKeys.put("layout/content_attachment_preview_0", R.layout.content_attachment_preview);
            sKeys.put("layout/dialog_allow_bring_app_to_foreground_0", R.layout.dialog_allow_bring_app_to_foreground);
            sKeys.put("layout/dialog_delete_group_0", R.layout.dialog_delete_group);
            sKeys.put("layout/dialog_display_mode_0", R.layout.dialog_display_mode);
            sKeys.put("layout/dialog_download_update_steps_0", R.layout.dialog_download_update_steps);
            sKeys.put("layout/dialog_extand_group_duration_0", R.layout.dialog_extand_group_duration);
            sKeys.put("layout/dialog_incoming_ptt_indication_type_0", R.layout.dialog_incoming_ptt_indication_type);
            sKeys.put("layout/dialog_mandatory_upgrade_after_five_minutes_0", R.layout.dialog_mandatory_upgrade_after_five_minutes);
            sKeys.put("layout/dialog_mandatory_upgrade_version_0", R.layout.dialog_mandatory_upgrade_version);
            sKeys.put("layout/dialog_mute_state_change_confirmation_0", R.layout.dialog_mute_state_change_confirmation);
            sKeys.put("layout/dialog_notification_type_0", R.layout.dialog_notification_type);
            sKeys.put("layout/dialog_open_settings_for_background_location_permission_0", R.layout.dialog_open_settings_for_background_location_permission);
            sKeys.put("layout/dialog_recommended_update_version_0", R.layout.dialog_recommended_update_version);
            sKeys.put("layout/dialog_show_settings_0", R.layout.dialog_show_settings);
            sKeys.put("layout/dialog_unassigned_user_0", R.layout.dialog_unassigned_user);
            sKeys.put("layout/dialog_use_background_location_permission_0", R.layout.dialog_use_background_location_permission);
            sKeys.put("layout/floating_toggle_button_0", R.layout.floating_toggle_button);
            sKeys.put("layout/fragment_add_contacts_0", R.layout.fragment_add_contacts);
            // Example: getLayoutId with layout/fragment_chat_0 returns R.layout.fragment_chat.
            // Given that id, getDataBinder maps it to 24 and expects this same tag.
            sKeys.put("layout/fragment_chat_0", R.layout.fragment_chat);
            sKeys.put("layout/fragment_create_add_hok_group_0", R.layout.fragment_create_add_hok_group);
            sKeys.put("layout/fragment_imei_imsi_0", R.layout.fragment_imei_imsi);
            sKeys.put("layout/fragment_legal_aspects_settings_0", R.layout.fragment_legal_aspects_settings);
            sKeys.put("layout/fragment_map_search_0", R.layout.fragment_map_search);
            sKeys.put("layout/fragment_map_type_and_filters_0", R.layout.fragment_map_type_and_filters);
            sKeys.put("layout/fragment_notifications_settings_0", R.layout.fragment_notifications_settings);
            sKeys.put("layout/fragment_otp_login_insert_phone_0", R.layout.fragment_otp_login_insert_phone);
            sKeys.put("layout/fragment_otp_login_verify_code_0", R.layout.fragment_otp_login_verify_code);
            sKeys.put("layout/fragment_preferences_0", R.layout.fragment_preferences);
            sKeys.put("layout/fragment_register_user_details_0", R.layout.fragment_register_user_details);
            sKeys.put("layout/fragment_search_options_0", R.layout.fragment_search_options);
            sKeys.put("layout/fragment_select_contacts_fragment_0", R.layout.fragment_select_contacts_fragment);
            sKeys.put("layout/global_search_load_more_0", R.layout.global_search_load_more);
            sKeys.put("layout/list_row_contact_0", R.layout.list_row_contact);
            sKeys.put("layout/list_row_incoming_chat_message_with_header_0", R.layout.list_row_incoming_chat_message_with_header);
            sKeys.put("layout/main_tab_header_0", R.layout.main_tab_header);
            sKeys.put("layout/map_fragment_layout_0", R.layout.map_fragment_layout);
            sKeys.put("layout/map_search_view_panel_0", R.layout.map_search_view_panel);
            sKeys.put("layout/pdf_fragment_dialog_0", R.layout.pdf_fragment_dialog);
            sKeys.put("layout/recording_layout_0", R.layout.recording_layout);
            sKeys.put("layout/sound_settings_fragment_0", R.layout.sound_settings_fragment);
            sKeys.put("layout/view_bottom_notification_0", R.layout.view_bottom_notification);
            // The last of the 47 entries. The key set must list the same layouts as
            // INTERNAL_LAYOUT_ID_LOOKUP, or getLayoutId and getDataBinder will disagree about
            // which layouts this mapper knows.
            sKeys.put("layout/volume_and_audio_control_panel_0", R.layout.volume_and_audio_control_panel);
        }
    }

    static {
        // Runs once when the outer class is initialised, so the id table is full before any
        // getDataBinder call can read it. Each put pairs a layout with its local number, which
        // must match both the LAYOUT_ constant of the same name and the switch case that builds
        // its binding.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_control_button_view, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attachment_panel, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.call_log_item, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_quick_actions_bar, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.contact_status_indication, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_attachment_preview, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_allow_bring_app_to_foreground, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_delete_group, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_display_mode, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_download_update_steps, 10);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_extand_group_duration, 11);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_incoming_ptt_indication_type, 12);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_mandatory_upgrade_after_five_minutes, 13);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_mandatory_upgrade_version, 14);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_mute_state_change_confirmation, 15);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_notification_type, 16);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_open_settings_for_background_location_permission, 17);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_recommended_update_version, 18);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_show_settings, 19);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_unassigned_user, 20);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_use_background_location_permission, 21);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.floating_toggle_button, 22);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_add_contacts, 23);
        // fragment_chat becomes 24, which selects case 24 and FragmentChatBindingImpl in the
        // single-view getDataBinder.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_chat, 24);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_create_add_hok_group, 25);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_imei_imsi, 26);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_legal_aspects_settings, 27);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_map_search, 28);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_map_type_and_filters, 29);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notifications_settings, 30);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_otp_login_insert_phone, 31);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_otp_login_verify_code, 32);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_preferences, 33);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_register_user_details, 34);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search_options, 35);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_contacts_fragment, 36);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.global_search_load_more, 37);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_contact, 38);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_row_incoming_chat_message_with_header, 39);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_tab_header, 40);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_fragment_layout, 41);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_search_view_panel, 42);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pdf_fragment_dialog, 43);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recording_layout, 44);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sound_settings_fragment, 45);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_bottom_notification, 46);
        // A duplicate resource id here would replace the earlier number. A layout left out would
        // read as 0, and getDataBinder would return null for it.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.volume_and_audio_control_panel, 47);
    }

    /**
     * Reports the other mappers the runtime should consult alongside this one. A new list holding
     * one new mapper is built on every call, so each caller gets its own list.
     */
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList(1);
        // The only dependency is the mapper from the androidx base adapters package. The initial
        // list capacity of 1 matches this single entry.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for a layout whose root is the single given view. It translates layoutId
     * to a local number, rejects a root with no tag, and checks the tag against the one string
     * expected for that number before constructing. It returns null when layoutId is not one of
     * the 47, and throws when the id is known but the tag is missing or does not match.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // A layoutId not put in the static block reads as 0 here. Example:
        // R.layout.dialog_delete_group gives 8, while an id this class never registered gives 0.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only positive numbers are real entries. A 0 skips the tag check and falls through to the
        // null return, so an unknown layout never causes an exception here.
        if (localizedLayoutId > 0) {
            // The root view's tag is what ties the view to the expected layout. It is read once
            // and compared as an Object, so a tag that is not a String never equals any expected
            // string.
            Object tag = view.getTag();
            if (tag == null) {
                // A known layout whose root view carries no tag cannot be verified, so the method
                // throws instead of falling back to null as it does for an unknown layout.
                throw new RuntimeException("view must have a tag");
            }
            // Each case pairs one expected tag with one binding class. A case either returns a
            // binding or throws, so no case falls through to the next.
            switch (localizedLayoutId) {
                case 1:
                    if ("layout/action_control_button_view_0".equals(tag)) {
                        // ActionControlButtonViewBindingImpl is constructed from an array of root
                        // views, so the single view is wrapped in a one-element array. The View[]
                        // overload below builds the same class from the caller's array.
                        return new ActionControlButtonViewBindingImpl(bindingComponent, new View[]{view});
                    }
                    // The message quotes the tag actually found. For example, a root tagged
                    // layout/attachment_panel_0 passed with the action control button id fails
                    // here, and that string appears in the message.
                    throw new IllegalArgumentException("The tag for action_control_button_view is invalid. Received: " + tag);
                case 2:
                    if ("layout/attachment_panel_0".equals(tag)) {
                        // AttachmentPanelBindingImpl, like every binding here except cases 1 and
                        // 5, takes the root view itself rather than an array.
                        return new AttachmentPanelBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for attachment_panel is invalid. Received: " + tag);
                case 3:
                    if ("layout/call_log_item_0".equals(tag)) {
                        return new CallLogItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for call_log_item is invalid. Received: " + tag);
                case 4:
                    if ("layout/contact_quick_actions_bar_0".equals(tag)) {
                        return new ContactQuickActionsBarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for contact_quick_actions_bar is invalid. Received: " + tag);
                case 5:
                    if ("layout/contact_status_indication_0".equals(tag)) {
                        // Case 5 is the other binding built from an array of root views, wrapped
                        // here exactly as in case 1.
                        return new ContactStatusIndicationBindingImpl(bindingComponent, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for contact_status_indication is invalid. Received: " + tag);
                case 6:
                    if ("layout/content_attachment_preview_0".equals(tag)) {
                        return new ContentAttachmentPreviewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for content_attachment_preview is invalid. Received: " + tag);
                case 7:
                    if ("layout/dialog_allow_bring_app_to_foreground_0".equals(tag)) {
                        return new DialogAllowBringAppToForegroundBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_allow_bring_app_to_foreground is invalid. Received: " + tag);
                case 8:
                    if ("layout/dialog_delete_group_0".equals(tag)) {
                        return new DialogDeleteGroupBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_delete_group is invalid. Received: " + tag);
                case 9:
                    if ("layout/dialog_display_mode_0".equals(tag)) {
                        return new DialogDisplayModeBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_display_mode is invalid. Received: " + tag);
                case 10:
                    if ("layout/dialog_download_update_steps_0".equals(tag)) {
                        return new DialogDownloadUpdateStepsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_download_update_steps is invalid. Received: " + tag);
                case 11:
                    if ("layout/dialog_extand_group_duration_0".equals(tag)) {
                        return new DialogExtandGroupDurationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_extand_group_duration is invalid. Received: " + tag);
                case 12:
                    if ("layout/dialog_incoming_ptt_indication_type_0".equals(tag)) {
                        return new DialogIncomingPttIndicationTypeBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_incoming_ptt_indication_type is invalid. Received: " + tag);
                case 13:
                    if ("layout/dialog_mandatory_upgrade_after_five_minutes_0".equals(tag)) {
                        return new DialogMandatoryUpgradeAfterFiveMinutesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_mandatory_upgrade_after_five_minutes is invalid. Received: " + tag);
                case 14:
                    if ("layout/dialog_mandatory_upgrade_version_0".equals(tag)) {
                        return new DialogMandatoryUpgradeVersionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_mandatory_upgrade_version is invalid. Received: " + tag);
                case 15:
                    if ("layout/dialog_mute_state_change_confirmation_0".equals(tag)) {
                        return new DialogMuteStateChangeConfirmationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_mute_state_change_confirmation is invalid. Received: " + tag);
                case 16:
                    if ("layout/dialog_notification_type_0".equals(tag)) {
                        return new DialogNotificationTypeBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_notification_type is invalid. Received: " + tag);
                case 17:
                    if ("layout/dialog_open_settings_for_background_location_permission_0".equals(tag)) {
                        return new DialogOpenSettingsForBackgroundLocationPermissionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_open_settings_for_background_location_permission is invalid. Received: " + tag);
                case 18:
                    if ("layout/dialog_recommended_update_version_0".equals(tag)) {
                        return new DialogRecommendedUpdateVersionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_recommended_update_version is invalid. Received: " + tag);
                case 19:
                    if ("layout/dialog_show_settings_0".equals(tag)) {
                        return new DialogShowSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_show_settings is invalid. Received: " + tag);
                case 20:
                    if ("layout/dialog_unassigned_user_0".equals(tag)) {
                        return new DialogUnassignedUserBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_unassigned_user is invalid. Received: " + tag);
                case 21:
                    if ("layout/dialog_use_background_location_permission_0".equals(tag)) {
                        return new DialogUseBackgroundLocationPermissionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_use_background_location_permission is invalid. Received: " + tag);
                case 22:
                    if ("layout/floating_toggle_button_0".equals(tag)) {
                        return new FloatingToggleButtonBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for floating_toggle_button is invalid. Received: " + tag);
                case 23:
                    if ("layout/fragment_add_contacts_0".equals(tag)) {
                        return new FragmentAddContactsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_add_contacts is invalid. Received: " + tag);
                case 24:
                    if ("layout/fragment_chat_0".equals(tag)) {
                        // Worked case: layoutId R.layout.fragment_chat gives 24, the tag
                        // layout/fragment_chat_0 matches, and a new FragmentChatBindingImpl is
                        // returned for this view and component.
                        return new FragmentChatBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_chat is invalid. Received: " + tag);
                case 25:
                    if ("layout/fragment_create_add_hok_group_0".equals(tag)) {
                        return new FragmentCreateAddHokGroupBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_create_add_hok_group is invalid. Received: " + tag);
                case 26:
                    if ("layout/fragment_imei_imsi_0".equals(tag)) {
                        return new FragmentImeiImsiBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_imei_imsi is invalid. Received: " + tag);
                case 27:
                    if ("layout/fragment_legal_aspects_settings_0".equals(tag)) {
                        return new FragmentLegalAspectsSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_legal_aspects_settings is invalid. Received: " + tag);
                case 28:
                    if ("layout/fragment_map_search_0".equals(tag)) {
                        return new FragmentMapSearchBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_map_search is invalid. Received: " + tag);
                case 29:
                    if ("layout/fragment_map_type_and_filters_0".equals(tag)) {
                        return new FragmentMapTypeAndFiltersBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_map_type_and_filters is invalid. Received: " + tag);
                case 30:
                    if ("layout/fragment_notifications_settings_0".equals(tag)) {
                        return new FragmentNotificationsSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_notifications_settings is invalid. Received: " + tag);
                case 31:
                    if ("layout/fragment_otp_login_insert_phone_0".equals(tag)) {
                        return new FragmentOtpLoginInsertPhoneBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_otp_login_insert_phone is invalid. Received: " + tag);
                case 32:
                    if ("layout/fragment_otp_login_verify_code_0".equals(tag)) {
                        return new FragmentOtpLoginVerifyCodeBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_otp_login_verify_code is invalid. Received: " + tag);
                case 33:
                    if ("layout/fragment_preferences_0".equals(tag)) {
                        return new FragmentPreferencesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_preferences is invalid. Received: " + tag);
                case 34:
                    if ("layout/fragment_register_user_details_0".equals(tag)) {
                        return new FragmentRegisterUserDetailsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_register_user_details is invalid. Received: " + tag);
                case 35:
                    if ("layout/fragment_search_options_0".equals(tag)) {
                        return new FragmentSearchOptionsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_search_options is invalid. Received: " + tag);
                case 36:
                    if ("layout/fragment_select_contacts_fragment_0".equals(tag)) {
                        return new FragmentSelectContactsFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_select_contacts_fragment is invalid. Received: " + tag);
                case 37:
                    if ("layout/global_search_load_more_0".equals(tag)) {
                        return new GlobalSearchLoadMoreBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for global_search_load_more is invalid. Received: " + tag);
                case 38:
                    if ("layout/list_row_contact_0".equals(tag)) {
                        return new ListRowContactBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for list_row_contact is invalid. Received: " + tag);
                case 39:
                    if ("layout/list_row_incoming_chat_message_with_header_0".equals(tag)) {
                        return new ListRowIncomingChatMessageWithHeaderBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for list_row_incoming_chat_message_with_header is invalid. Received: " + tag);
                case 40:
                    if ("layout/main_tab_header_0".equals(tag)) {
                        return new MainTabHeaderBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for main_tab_header is invalid. Received: " + tag);
                case 41:
                    if ("layout/map_fragment_layout_0".equals(tag)) {
                        return new MapFragmentLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for map_fragment_layout is invalid. Received: " + tag);
                case 42:
                    if ("layout/map_search_view_panel_0".equals(tag)) {
                        return new MapSearchViewPanelBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for map_search_view_panel is invalid. Received: " + tag);
                case 43:
                    if ("layout/pdf_fragment_dialog_0".equals(tag)) {
                        return new PdfFragmentDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for pdf_fragment_dialog is invalid. Received: " + tag);
                case 44:
                    if ("layout/recording_layout_0".equals(tag)) {
                        return new RecordingLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for recording_layout is invalid. Received: " + tag);
                case 45:
                    if ("layout/sound_settings_fragment_0".equals(tag)) {
                        return new SoundSettingsFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for sound_settings_fragment is invalid. Received: " + tag);
                case 46:
                    if ("layout/view_bottom_notification_0".equals(tag)) {
                        return new ViewBottomNotificationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_bottom_notification is invalid. Received: " + tag);
                case 47:
                    if ("layout/volume_and_audio_control_panel_0".equals(tag)) {
                        // Local number 47 is the last case. A new layout needs its own case after
                        // it, with its own tag check.
                        return new VolumeAndAudioControlPanelBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for volume_and_audio_control_panel is invalid. Received: " + tag);
                // Not reached for numbers 1 to 47, which all have cases. Any other positive number
                // would leave the switch and reach the null return.
                default:
                    break;
            }
        }
        // Null means this mapper has no binding for layoutId. The exceptions above mean something
        // different: the layout is known but the view does not match it.
        return null;
    }

    /**
     * Builds the binding for a layout described by several root views. Only the two layouts whose
     * bindings are built from an array, numbers 1 and 5, are handled here. Every other layout,
     * known or not, returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array has no first view to take a tag from, so it yields null before any
        // lookup.
        if (views == null || views.length == 0) {
            return null;
        }
        // Same translation as the single-view overload, giving 0 for layouts not listed.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked; the remaining views in the array are passed on
            // to the binding without a tag check.
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // There is no default case. A known number other than 1 or 5, such as 24 for
            // fragment_chat, leaves the switch and returns null even though the view had a tag.
            switch (localizedLayoutId) {
                case 1:
                    if ("layout/action_control_button_view_0".equals(tag)) {
                        // The caller's whole array is passed in, in its original order.
                        return new ActionControlButtonViewBindingImpl(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for action_control_button_view is invalid. Received: " + tag);
                case 5:
                    if ("layout/contact_status_indication_0".equals(tag)) {
                        // Case 5 works like case 1: the tag of views[0] must be the contact status
                        // indication tag, or the call throws.
                        return new ContactStatusIndicationBindingImpl(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for contact_status_indication is invalid. Received: " + tag);
            }
        }
        // Reached for unknown layouts and for known layouts that have no array-based case.
        return null;
    }

    /**
     * Turns a root-view tag back into its R.layout id through InnerLayoutIdLookup. It returns 0
     * both for a null tag and for a tag not in the map, so only a nonzero result means a match.
     */
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // The result stays 0 unless the map holds the tag.
        int i = 0;
        // Checked first, so a null tag neither loads the holder class nor reaches the map.
        if (tag == null) {
            return 0;
        }
        // The match must be exact: layout/fragment_chat_1, or a tag that differs only in letter
        // case, gets null here.
        tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        if (tmpVal != null) {
            {
                // Unboxing happens only after the null check, because unboxing a null Integer
                // would throw a NullPointerException.
                i = tmpVal.intValue();
            }
        }
        return i;
    }

    /**
     * Turns a binding-adapter id into its name using InnerBrLookup; the first call initialises
     * that holder.
     */
    public String convertBrIdToString(int id) {
        // SparseArray.get returns null for a missing key, so id 0 yields _all and any other id
        // yields null.
        return InnerBrLookup.sKeys.get(id);
    }
}
