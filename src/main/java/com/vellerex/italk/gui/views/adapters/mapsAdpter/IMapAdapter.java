/*
 * Declares the operations a map view uses to show contacts as markers keyed by entity id: adding,
 * moving, restyling by presence, color and a selection flag, and removing them, plus pushing
 * extended per-contact data and resetting the set of marker images already requested.
 */
package com.vellerex.italk.gui.views.adapters.mapsAdpter;

import android.location.Location;

import com.vellerex.italk.gui.models.MapContact;
import com.vellerex.italk.gui.models.MapContactExtendData;
import com.pelberen.sdk.models.presence.PresenceMode;

import java.util.Hashtable;
import java.util.List;

public interface IMapAdapter {

    void addMapEntity(String entityId, Location location, boolean isCamera, String text, PresenceMode presenceMode, String color);

    void addMapEntities(List<MapContact> mapContacts);

    void updateContactExtendData(Hashtable<String, MapContactExtendData> mapContactExtendDataHashtable);

    void clearRequestImageIds();

    void removeContactFromMap(String entityId);

    void removeContactsFromMap(List<String> entitiesIds);

    void updateContactLocation(String entityId, Location location);

    void updateContactsLocations(Hashtable<String, Location> entities);

    /**
     * In the implementation shown, this boolean sets the marker's selected flag, which also
     * enlarges its icon from size 1.0 to 1.2.
     */
    void updateContactDrawable(String entityId, boolean isCamera, boolean isTracking, String text, PresenceMode presenceMode, String color);

    void updateContactDrawableAndLocation(String entityId, Location location, boolean isCamera, boolean isTracking, String text, PresenceMode presenceMode, String color);
}
