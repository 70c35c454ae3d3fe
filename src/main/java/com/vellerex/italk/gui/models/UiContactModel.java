/*
 * Search-list row for a contact, carrying name, flags, presence, metadata text and the Spannables
 * for the name and the search match, plus the quick-action and remove modes the row is shown in.
 * One constructor builds it from an SDK Contact with caller-supplied transmission types,
 * active-contact details and modes; the other copies an existing row with new modes, keeping its
 * match flags only on request. Identity joins the base-class hierarchy check with id and type, and
 * content equality compares the other fields except the transmission types, then the metadata map.
 */
package com.vellerex.italk.gui.models;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.Presence;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the contacts in the search view.
 */
public class UiContactModel extends UIGlobalSearchModel implements SortedListAdapter.ViewModel {

    /**
     * Keys of the metadata map; the Contact constructor adds an entry only for a non-empty value,
     * and the getMetadata methods return an empty string for a missing key.
     */
    public final static String METADATA_SHORT_CODE = "shortCode";
    public final static String METADATA_INFO = "info";
    public final static String METADATA_ROLE = "role";
    public final static String METADATA_DEPARTMENT = "department";

    private String Id;                          // represents the contact's Id
    private String color;                       // represents the contact's color
    private String displayName = "";            // represents the contact's displayed name
    private String activeContactName = "";          // represents the active contact's name
    private String activeContactRoleColor = "";       // represents the role color of the active contact
    /**
     * Created here and never reassigned, so it holds zero to four entries keyed by the METADATA_
     * constants.
     */
    private Map<String, String> metadata = new HashMap<>();            // represents the contact's metadata
    private boolean isMute = false;             // indicates if the contact is muted
    private boolean isFavorite = false;         // indicates if the contact is favorite
    private boolean isPinned = false;           // indicates if the contact is pinned
    private Presence Presence = new Presence(); // indicates this contact's presence status
    private UIContactType uIContactType; // indicates the contact's type
    /**
     * Set from the name by the Contact constructor and shared, not rebuilt, by the copy
     * constructor, which matters because content comparison checks it by reference.
     */
    private Spannable spannable = new SpannableString(""); // represents this UiContactModel's display name as a Spannable
    private boolean isChecked;                  // represents if the contact is selected
    /**
     * Stays an empty Spannable unless setSpannableSearchResult is called, and is compared by
     * reference like spannable.
     */
    private Spannable spannableSearchResult = new SpannableString(""); // indicates this contact's search result as a Spannable.
    /**
     * These match flags come from the Contact; the copy constructor keeps them only when isSearch
     * is true and otherwise leaves them false.
     */
    private boolean matchShortCode = false;
    private boolean matchInfo = false;
    private boolean matchRole = false;
    private boolean matchDepartment = false;
    /**
     * Stored and copied, but part of neither comparison, so changing the transmission types alone
     * is not seen as a content change.
     */
    private TransmissionType incomingTransmissionType;
    private TransmissionType outgoingTransmissionType;
    private boolean isMyUser = false;
    private boolean isQuickActionMode = false;
    private boolean isRemoveMode = false;

    /**
     * Copies the fields of the source except the match flags, isMyUser and the two modes, and
     * takes the modes from the arguments; a null model returns early, so every field keeps its
     * default, including both modes as false.
     */
    public UiContactModel(UiContactModel model, boolean isSearch, boolean isQuickActionMode, Boolean isRemoveMode) {
        if (model == null)
            return;


        this.Id = model.Id;
        this.displayName = model.displayName;
        this.activeContactName = model.activeContactName;
        this.activeContactRoleColor = model.activeContactRoleColor;
        // putAll gives the copy its own map, so later metadata changes on either object leave the
        // other alone, while the Spannables and Presence stay shared.
        this.metadata.putAll(model.metadata);
        this.isMute = model.isMute;
        this.isFavorite = model.isFavorite;
        this.isPinned = model.isPinned;
        this.Presence = model.Presence;
        this.uIContactType = model.uIContactType;
        this.spannable = model.spannable;
        this.isChecked = model.isChecked;
        this.incomingTransmissionType = model.incomingTransmissionType;
        this.outgoingTransmissionType = model.outgoingTransmissionType;
        this.color = model.color;
        this.spannableSearchResult = model.spannableSearchResult;
        this.isQuickActionMode = isQuickActionMode;
        this.isRemoveMode = isRemoveMode;

        if (isSearch) {  // isSearch - copy the search additional fields the model holds
            this.matchDepartment = model.matchDepartment;
            this.matchRole = model.matchRole;
            this.matchShortCode = model.matchShortCode;
            this.matchInfo = model.matchInfo;
        }


    }

    /**
     * Checked state, modes, transmission types and active-contact details are set even when
     * contact is null; id, color and type then stay null and the name empty.
     */
    public UiContactModel(Contact contact, TransmissionType incomingTransmissionType, TransmissionType outGoingTransmissionType, String activeContactName, String activeContactRoleColor,
                          boolean isChecked, boolean isQuickActionMode, boolean isRemoveMode) {
        this.isChecked = isChecked;
        this.incomingTransmissionType = incomingTransmissionType;
        this.outgoingTransmissionType = outGoingTransmissionType;
        this.activeContactName = activeContactName;
        this.activeContactRoleColor = activeContactRoleColor;
        this.isQuickActionMode = isQuickActionMode;
        this.isRemoveMode = isRemoveMode;

        if (contact != null) {
            this.Id = contact.getId();
            this.color = contact.getColor();

            if (!isMyUser && contact.getDisplayName() != null) {
                // The ״ character is swapped for an ASCII double quote and the Spannable is
                // rebuilt from the cleaned name; a null name keeps both empty.
                this.displayName = contact.getDisplayName().replace("״", "\"");
                this.spannable = new SpannableString(this.displayName);
            }

            this.isMute = contact.isMute();
            this.isFavorite = contact.isFavorite();
            this.isPinned = contact.isPinned();

            this.matchDepartment = contact.isMatchDepartment();
            this.matchRole = contact.isMatchRole();
            this.matchShortCode = contact.isMatchShortCode();
            this.matchInfo = contact.isMatchInfo();

            // Only users carry presence; groups and cameras keep the default empty Presence, and
            // any other contact class leaves the type null.
            if (contact instanceof User) {
                this.Presence = ((User) contact).getPresence();
                this.uIContactType = UIContactType.USER;

            } else if (contact instanceof Group) {
                this.uIContactType = UIContactType.GROUP;

            } else if (contact instanceof Camera) {
                this.uIContactType = UIContactType.CAMERA;
            }


            // Empty or null values are skipped, so a contact with a role but no department yields
            // one entry under role, and getMetadataDepartment then returns an empty string.
            if (!TextUtils.isEmpty(contact.getShortCode())) {
                metadata.put(METADATA_SHORT_CODE, contact.getShortCode());
            }

            if (!TextUtils.isEmpty(contact.getDepartment())) {
                metadata.put(METADATA_DEPARTMENT, contact.getDepartment());
            }

            if (!TextUtils.isEmpty(contact.getRole())) {
                metadata.put(METADATA_ROLE, contact.getRole());
            }

            if (!TextUtils.isEmpty(contact.getInfo())) {
                metadata.put(METADATA_INFO, contact.getInfo());
            }

        }

    }

    @Override
    public <T> boolean isSameModelAs(T o) {
        // Anything that is not a UiContactModel, null included, is a different item.
        if (!(o instanceof UiContactModel))
            return false;

        UiContactModel uiContactSearchModel = (UiContactModel) o;
        // The base check compares hierarchies, so the same contact under two hierarchies is two
        // items, and a user and a group sharing an id are also distinct because the type is
        // compared.
        return super.isSameModelAs(o) && TextUtils.equals(this.Id, uiContactSearchModel.Id) && this.uIContactType == uiContactSearchModel.uIContactType;
    }

    @Override
    public <T> boolean isContentTheSameAs(T o) {
        if (!(o instanceof UiContactModel))
            return false;
        else {
            UiContactModel uiContactSearchModel = (UiContactModel) o;
            // Spannables and Presence are compared by reference, so replacing either with a new
            // object counts as a content change even when its text or values are equal.
            boolean res = super.isContentTheSameAs(o) &&
                    this.spannable == uiContactSearchModel.spannable &&
                    this.spannableSearchResult == uiContactSearchModel.spannableSearchResult &&
                    this.matchDepartment == uiContactSearchModel.matchDepartment &&
                    this.matchRole == uiContactSearchModel.matchRole &&
                    this.matchShortCode == uiContactSearchModel.matchShortCode &&
                    this.matchInfo == uiContactSearchModel.matchInfo &&
                    TextUtils.equals(this.activeContactName,uiContactSearchModel.activeContactName) &&
                    TextUtils.equals(this.activeContactRoleColor,uiContactSearchModel.activeContactRoleColor) &&
                    TextUtils.equals(this.displayName, uiContactSearchModel.displayName) &&
                    this.isFavorite == uiContactSearchModel.isFavorite &&
                    this.isPinned == uiContactSearchModel.isPinned &&
                    this.isChecked == uiContactSearchModel.isChecked &&
                    this.Presence == uiContactSearchModel.Presence &&
                    this.isMute == uiContactSearchModel.isMute &&
                    this.isMyUser == uiContactSearchModel.isMyUser &&
                    this.isQuickActionMode == uiContactSearchModel.isQuickActionMode &&
                    this.isRemoveMode == uiContactSearchModel.isRemoveMode
                    && TextUtils.equals(this.color, uiContactSearchModel.color);

            if (res) {
                // This check passes only when both maps hold exactly the same entries.
                // For example, {role, info} against {role} fails, and so does {role} against
                // {role, info}.
                res = metadata != null && metadata.equals(uiContactSearchModel.metadata);
            }

            return res;
        }

    }

    /**
     * Separates contact rows from the load-more row, whose getType returns loadMore.
     */
    @Override
    public GlobalSearchViewType getType() {
        return GlobalSearchViewType.contact;
    }


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean getMatchShortCode() {
        return matchShortCode;
    }

    public void setMatchShortCode(boolean matchShortCode) {
        this.matchShortCode = matchShortCode;
    }

    public boolean getMatchInfo() {
        return matchInfo;
    }

    public void setMatchInfo(boolean matchInfo) {
        this.matchInfo = matchInfo;
    }

    public boolean getMatchRole() {
        return matchRole;
    }

    public void setMatchRole(boolean matchRole) {
        this.matchRole = matchRole;
    }

    public boolean getMatchDepartment() {
        return matchDepartment;
    }

    public void setMatchDepartment(boolean matchDepartment) {
        this.matchDepartment = matchDepartment;
    }

    public boolean isQuickActionMode() {
        return isQuickActionMode;
    }

    public boolean isRemoveMode() {
        return isRemoveMode;
    }
    public Presence getPresence() {
        return Presence;
    }

    public String getColor() {
        return color;
    }

    public void setPresence(Presence presence) {
        Presence = presence;
    }

    public UIContactType getUIContactType() {
        return uIContactType;
    }

    public Spannable getSpannable() {
        return spannable;
    }

    /**
     * Replacing the Spannable, for example with a highlighted copy of the name, makes
     * isContentTheSameAs report a change because of the reference check.
     */
    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public Spannable getSpannableSearchResult() {
        return spannableSearchResult;
    }

    public void setSpannableSearchResult(Spannable spannableSearchResult) {
        this.spannableSearchResult = spannableSearchResult;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public String getActiveContactName() {
        return activeContactName;
    }

    public String getActiveContactRoleColor() {
        return activeContactRoleColor;
    }

    public TransmissionType getIncomingTransmissionType() {
        return incomingTransmissionType;
    }

    public TransmissionType getOutgoingTransmissionType() {
        return outgoingTransmissionType;
    }

    /**
     * Returns the internal map itself, so a caller's change to it also changes what
     * isContentTheSameAs compares.
     */
    public Map<String, String> getMetadata() {
        return this.metadata;
    }

    /**
     * Returns an empty string when no role was stored; for example a contact built with an empty
     * role gives "" rather than null.
     */
    public String getMetadataRole() {
        if (this.metadata != null && this.metadata.containsKey(METADATA_ROLE)) {
            return this.metadata.get(METADATA_ROLE);
        }

        return "";
    }

    public String getMetadataShortCode() {
        if (this.metadata != null && this.metadata.containsKey(METADATA_SHORT_CODE)) {
            return this.metadata.get(METADATA_SHORT_CODE);
        }

        return "";
    }

    public String getMetadataDepartment() {
        if (this.metadata != null && this.metadata.containsKey(METADATA_DEPARTMENT)) {
            return this.metadata.get(METADATA_DEPARTMENT);
        }

        return "";
    }

    public String getMetadataInfo() {
        if (this.metadata != null && this.metadata.containsKey(METADATA_INFO)) {
            return this.metadata.get(METADATA_INFO);
        }

        return "";
    }

    public boolean isMyUser() {
        return this.isMyUser;
    }

    /**
     * Set by neither constructor, so callers set it after construction; it takes part in content
     * comparison.
     */
    public void setMyUser(boolean myUser) {
        this.isMyUser = myUser;
    }
}
