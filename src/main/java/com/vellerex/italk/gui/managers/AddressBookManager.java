/*
 * Forwards contact, group and camera operations from UI code to the contacts service of the bound
 * service, plus a few calls made on the bound service directly. Each method looks up the bound
 * service through serviceConnectionManager on every call. When no service is bound, it answers
 * with a neutral value instead of calling through: an empty list for the three list getters, null
 * for single objects and the other collections, false for boolean operations, -1 for the camera
 * count, and nothing for void methods. getContactInsensitive is the only method with its own
 * logic; it searches the locally held cameras, groups and users instead of asking the service by
 * id.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.pelberen.sdk.models.AddHockGroupCreationResponse;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.RoleModel;
import com.pelberen.sdk.models.contacts.ServerUser;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AddressBookManager {
    /**
     * Assigned by AddressBookManager_.init_, as are the two fields below; nothing in this class
     * sets them.
     */
    Context context;

    ServiceConnectionManager serviceConnectionManager;

    ApplicationDataManager applicationDataManager;

    public Contact getContact(String contactId) {
        if (serviceConnectionManager.getBoundService() == null) return null;

        return serviceConnectionManager.getBoundService().getContactsService().getContact(contactId);
    }

    /**
     * Reads the focus contact id from the bound service itself, not from its contacts service;
     * null when unbound.
     */
    public String getCurrentFocusContactId() {
        if (serviceConnectionManager.getBoundService() == null) return null;

        return serviceConnectionManager.getBoundService().getCurrentFocusContactId();
    }

    /**
     * Unlike getContact, this matches ids ignoring case and looks only through the cameras, groups
     * and users lists.
     */
    public Contact getContactInsensitive(String contactId){
        if (serviceConnectionManager.getBoundService() == null) return null;
        // The three collections are merged in the order cameras, groups, users, so when ids
        // collide ignoring case the first in this order wins. For example, for "cam1" a camera
        // "CAM1" is returned before a user "Cam1".
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.addAll(serviceConnectionManager.getBoundService().getContactsService().getCameras());
        contacts.addAll(serviceConnectionManager.getBoundService().getContactsService().getGroups());
        contacts.addAll(serviceConnectionManager.getBoundService().getContactsService().getUsers());

        // Linear scan over the merged list; null comes back when no id matches.
        for (Contact contact : contacts) {
            if(contact.getId().equalsIgnoreCase(contactId))
                return contact;
        }

        return null;
    }

    public boolean getIsContactsInitialized() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getContactsService().getIsContactsInitialized();
    }

    public User getMyContact() {
        if (serviceConnectionManager.getBoundService() == null) return null;

        return serviceConnectionManager.getBoundService().getContactsService().getMyContact();
    }

    public ArrayList<User> getUsersList() {
        if (serviceConnectionManager.getBoundService() == null) {
            // A new empty list on each unbound call, so changes a caller makes to it affect
            // nothing else.
            return new ArrayList<>();
        }

        return (ArrayList<User>) serviceConnectionManager.getBoundService().getContactsService().getUsers();
    }

    public ArrayList<Group> getGroupsList() {
        if (serviceConnectionManager.getBoundService() == null) {
            return new ArrayList<>();
        }

        return (ArrayList<Group>) serviceConnectionManager.getBoundService().getContactsService().getGroups();
    }

    public ArrayList<Camera> getCamerasList() {
        if (serviceConnectionManager.getBoundService() == null) {
            return new ArrayList<>();
        }

        return (ArrayList<Camera>) serviceConnectionManager.getBoundService().getContactsService().getCameras();
    }

    public boolean setMute(String contactId, boolean mute) {
        if (serviceConnectionManager.getBoundService() == null) return false;
        // The result comes straight from the contacts service; false is also the unbound answer,
        // so callers cannot tell the two cases apart.
        return serviceConnectionManager.getBoundService().getContactsService().setMute(contactId, mute);
    }

    public boolean setTempMute(String contactId, boolean tempMute) {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getContactsService().setTempMute(contactId, tempMute);
    }

    public void addContactToFavorite(String contactId) {
        if (serviceConnectionManager.getBoundService() == null) return;

        // Favorite membership is set through one setFavorite call; adding and removing differ only
        // in the flag.
        serviceConnectionManager.getBoundService().getContactsService().setFavorite(contactId, true);
    }

    public void removeContactFromFavorite(String contactId) {
        if (serviceConnectionManager.getBoundService() == null) return;

        serviceConnectionManager.getBoundService().getContactsService().setFavorite(contactId, false);
    }

    /**
     * From here on the guard tests the bound service and its contacts service; a missing one
     * yields null or false.
     */
    public List<Group> getMessagingSupportedGroups(){
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return null;

        return serviceConnectionManager.getBoundService().getContactsService().getMessagingSupportedGroups();
    }

    public AddHockGroupCreationResponse createAddHockGroup(String description, String descriptionCustome, int contactType, List<String> membersIds){
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return null;

        // description, descriptionCustome, contactType and membersIds are passed through
        // unchanged; no checking happens here.
        return serviceConnectionManager.getBoundService().getContactsService().createAddHockGroup(description, descriptionCustome, contactType, membersIds);
    }

    public boolean extendGroupDuration(String groupId, int timeInterval){
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return false;

        return serviceConnectionManager.getBoundService().getContactsService().extendGroupDuration(groupId, timeInterval);
    }

    public boolean deleteGroup(String groupId){
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return false;

        return serviceConnectionManager.getBoundService().getContactsService().deleteGroup(groupId);
    }

    public Hashtable<String, Contact> getGroupMembers(String groupId){
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return null;

        return serviceConnectionManager.getBoundService().getContactsService().getGroupMembers(groupId);
    }

    public boolean resetPresence(String contactId){
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return false;

        return serviceConnectionManager.getBoundService().getContactsService().resetPresence(contactId);
    }

    public ArrayList<RoleModel> getRoleModels(){
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return null;

        return serviceConnectionManager.getBoundService().getContactsService().getRoleModels();
    }

    public ServerUser[] searchGlobalContacts(String searchTerm) {
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return null;

        // Guarded like the contacts-service methods above, but the search itself runs on the bound
        // service, not its contacts service. assignContact below works the same way.
        return serviceConnectionManager.getBoundService().searchGlobalContacts(searchTerm);
    }

    public boolean assignContact(String contactId) {
        if(serviceConnectionManager.getBoundService() == null || serviceConnectionManager.getBoundService().getContactsService() == null) return false;

        return serviceConnectionManager.getBoundService().assignContact(contactId);
    }

    public int getCamerasSize(){
        // -1 marks the unbound case so callers can tell it apart from a real count of zero.
        if (serviceConnectionManager.getBoundService() == null) return -1;

        return serviceConnectionManager.getBoundService().getContactsService().getCamerasSize();
    }

    public ArrayList<String> getPinnedContacts(){
        // Unlike the three list getters, this returns null rather than an empty list when unbound,
        // so callers must check for null.
        if(serviceConnectionManager.getBoundService() == null) return null;

        return serviceConnectionManager.getBoundService().getContactsService().getPinnedContacts();
    }

    public void pinnedContact(String contactId){
        if (serviceConnectionManager.getBoundService() == null) return;

        // Contacts are pinned through setPinned on the contacts service, separately from the
        // setPinnedCallLog used for call logs in ActivityManager.
        serviceConnectionManager.getBoundService().getContactsService().setPinned(contactId, true);
    }

    public void unpinnedContact(String contactId){
        if (serviceConnectionManager.getBoundService() == null) return;

        serviceConnectionManager.getBoundService().getContactsService().setPinned(contactId, false);
    }
}
