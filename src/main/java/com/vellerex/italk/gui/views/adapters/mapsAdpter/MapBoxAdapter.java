/*
 * Keeps one GeoJSON feature per contact id in a table and republishes the whole table to a Mapbox
 * GeoJSON source after each change, so markers follow each contact's location, presence, color,
 * selection and pop-up flag. Updates never edit a feature in place: they build a new property
 * object, copying or replacing values, and put a new feature under the same id. Marker icons and
 * pop-up cards are inflated from layouts and rendered to bitmaps in AsyncTasks, then registered
 * with the map style on the UI thread. Most mutators do nothing until initialize sets the map, and
 * nothing is drawn until setGeoJsonSource supplies the source.
 */
package com.vellerex.italk.gui.views.adapters.mapsAdpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.LocationManager;
import com.vellerex.italk.gui.models.MapContact;
import com.vellerex.italk.gui.models.MapContactExtendData;
import com.vellerex.italk.gui.views.helpers.BitmapHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.pelberen.sdk.models.presence.PresenceMode;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * AndroidAnnotations generates the MapBoxAdapter_ subclass, which fills the context and
 * locationManager fields below when an instance is created.
 */
@EBean
public class MapBoxAdapter implements IMapAdapter {

    /**
     * Used to inflate the marker and pop-up layouts and to read the layout direction and the
     * battery and signal texts.
     */
    @RootContext
    Context context;
    /**
     * Property names stored on each contact feature. updateFeature and setShowPopUpField copy
     * properties key by key into a new object, so a key added to features must also be copied
     * there or it disappears on the next location or pop-up change.
     */
    public static final String CONTACT_ID_FIELD = "contact-id-field";
    public static final String IMAGE_FIELD = "image-field";
    public static final String TEXT_FIELD = "text-field";
    public static final String IS_CAMERA_FIELD = "is-camera-field";
    public static final String PRESENCE_MODE_FIELD = "presence-mode-field";
    public static final String ICON_SIZE_FIELD = "icon-size-field";
    public static final String SELECTED_FIELD = "selected-field";
    public static final String EMERGENCY_CLUSTER_FIELD = "emergency-cluster-field";
    public static final String COLOR_FIELD = "color-field";
    public static final String SHOW_POP_UP_FIELD = "show-pop-up-field";

    /**
     * createUserImage acts only on image ids whose first underscore-separated field equals this,
     * for example "user_away_#FF0000", which splits into "user", "away" and "#FF0000".
     */
    public static final String USER_IMAGE_PREFIX = "user";

    /**
     * Held while the feature table is changed and republished, so a batch of puts or removes
     * reaches the source as a single collection.
     */
    private final Object syncObject = new Object();
    /**
     * Set by initialize; while it is null most public add, remove and update methods return
     * without changing anything.
     */
    private MapboxMap mapboxMap;
    /**
     * Target of updateMapSource. While it is null, changes land only in contactsMapTable and
     * become visible on the first republish after setGeoJsonSource, which does not republish by
     * itself.
     */
    private GeoJsonSource geoJsonSource = null;
    /**
     * One feature per contact id; a put with an existing id replaces that marker, so duplicate ids
     * collapse to the latest feature.
     */
    private HashMap<String, Feature> contactsMapTable = new HashMap<>();
    /**
     * Image ids already handed to a GenerateUserIconsTask; createUserImage skips them until
     * clearRequestImageIds empties the set, so each id is rendered at most once per clear.
     */
    private HashSet<String> requestImagesId = new HashSet<>();
    @Bean
    LocationManager locationManager;


    /**
     * Builds a marker feature carrying every property key, or returns null for an empty id or a
     * null location so callers can skip the entry. Null text, presence and color are stored as
     * empty strings, a new feature never starts with its pop-up flag set, and the image property
     * is not set.
     */
    private Feature createFeature(String id, Location location, boolean isCamera, boolean isSelected, String text, PresenceMode presenceMode, String color) {
        if (TextUtils.isEmpty(id) || location == null) {
            return null;
        }
        // GeoJSON points take longitude first, so the order of the two arguments matters.
        Point point = Point.fromLngLat(location.getLongitude(), location.getLatitude());
        JsonObject jsonFields = new JsonObject();
        jsonFields.addProperty(CONTACT_ID_FIELD, id);
        jsonFields.addProperty(TEXT_FIELD, text == null ? "" : text);
        jsonFields.addProperty(IS_CAMERA_FIELD, isCamera);
        // Selected markers get a larger icon: isSelected true stores 1.2, false stores 1.0.
        double iconSize = isSelected ? 1.2 : 1.0;
        jsonFields.addProperty(ICON_SIZE_FIELD, iconSize);
        jsonFields.addProperty(PRESENCE_MODE_FIELD, presenceMode != null ? presenceMode.toString() : "");
        jsonFields.addProperty(SELECTED_FIELD, isSelected);
        jsonFields.addProperty(SHOW_POP_UP_FIELD, false);
        jsonFields.addProperty(COLOR_FIELD, color == null ? "" : color);
        return Feature.fromGeometry(point, jsonFields);
    }

    /**
     * Rebuilds the whole FeatureCollection from the table on every call, so cost grows with the
     * number of contacts and feature order follows HashMap iteration rather than insertion. Public
     * mutators call it while holding syncObject, after changing the table.
     */
    private void updateMapSource() {
        //check if initialized
        if (geoJsonSource == null) {
            return;
        }

        FeatureCollection collection = FeatureCollection.fromFeatures(contactsMapTable.values().toArray(new Feature[0]));
        geoJsonSource.setGeoJson(collection);
    }

    /**
     * Replaces the point of a contact already in the table while keeping each property key the old
     * feature had; unknown ids are ignored, so location updates never create markers. The caller
     * must pass a non-null location, hold syncObject and call updateMapSource afterwards for the
     * move to show.
     */
    private void updateFeature(String entityId, Location location) {

        //get the contact
        Feature contact = this.contactsMapTable.get(entityId);
        if (contact == null) {
            return;
        }


        Point point = Point.fromLngLat(location.getLongitude(), location.getLatitude());
        JsonObject jsonFields = new JsonObject();

        //copy the properties
        jsonFields.addProperty(CONTACT_ID_FIELD, entityId);

        //copy the text
        if (contact.getProperty(TEXT_FIELD) != null) {
            jsonFields.addProperty(TEXT_FIELD, contact.getStringProperty(TEXT_FIELD));
        }

        //is camera
        if (contact.getProperty(IS_CAMERA_FIELD) != null) {
            jsonFields.addProperty(IS_CAMERA_FIELD, contact.getBooleanProperty(IS_CAMERA_FIELD));
        }

        //presence mode
        if (contact.getProperty(PRESENCE_MODE_FIELD) != null) {
            jsonFields.addProperty(PRESENCE_MODE_FIELD, contact.getStringProperty(PRESENCE_MODE_FIELD));
        }

        //color
        if (contact.getProperty(COLOR_FIELD) != null) {
            jsonFields.addProperty(COLOR_FIELD, contact.getStringProperty(COLOR_FIELD));
        }

        //image
        if (contact.getProperty(IMAGE_FIELD) != null) {
            jsonFields.addProperty(IMAGE_FIELD, contact.getStringProperty(IMAGE_FIELD));
        }

        //icon size
        if (contact.getProperty(ICON_SIZE_FIELD) != null) {
            // Icon size and the two flags below are read back with getStringProperty, so after a
            // move they are stored as JSON strings, for example 1.2 becomes "1.2".
            jsonFields.addProperty(ICON_SIZE_FIELD, contact.getStringProperty(ICON_SIZE_FIELD));
        }

        //selected
        if (contact.getProperty(SELECTED_FIELD) != null) {
            jsonFields.addProperty(SELECTED_FIELD, contact.getStringProperty(SELECTED_FIELD));
        }

        //show pop up
        if (contact.getProperty(SHOW_POP_UP_FIELD) != null) {
            jsonFields.addProperty(SHOW_POP_UP_FIELD, contact.getStringProperty(SHOW_POP_UP_FIELD));
        }

        //create the feature
        Feature newContact = Feature.fromGeometry(point, jsonFields);
        this.contactsMapTable.put(entityId, newContact);
    }

    /**
     * Carries a rendered marker bitmap together with the style image id it must be registered
     * under; setImageGenResults reads bitmapImage directly.
     */
    public static class GenerateUserIconResult {

        private String imageId;
        private Bitmap bitmapImage;

        public GenerateUserIconResult(String imageId, Bitmap bitmapImage) {
            this.imageId = imageId;
            this.bitmapImage = bitmapImage;
        }

        public String getImageId() {
            return imageId;
        }
    }

    /**
     * Renders one marker image off the UI thread. It holds the adapter through a WeakReference so
     * a pending task does not keep it alive, and takes its inputs from the chained setters rather
     * than from execute arguments, which doInBackground ignores.
     */
    private static class GenerateUserIconsTask extends AsyncTask<Object, Void, GenerateUserIconResult> {

        private final WeakReference<MapBoxAdapter> mapBoxAdapterRef;
        private String imageId;
        private PresenceMode presenceMode;
        private String color;

        GenerateUserIconsTask(MapBoxAdapter mapBoxAdapter) {
            this.mapBoxAdapterRef = new WeakReference<>(mapBoxAdapter);
        }

        @Override
        protected GenerateUserIconResult doInBackground(Object... objs) {
            // The adapter may have been collected while the task waited; returning null then makes
            // onPostExecute do nothing.
            MapBoxAdapter mapBoxAdapter = mapBoxAdapterRef.get();
            if (mapBoxAdapter == null) {
                return null;
            }

            if (this.presenceMode == null) {
                return null;
            }

            Bitmap generatedContactImage = mapBoxAdapter.getUserIcon(this.presenceMode, this.color);
            if (generatedContactImage == null) {
                return null;
            }

            return new GenerateUserIconResult(this.imageId, generatedContactImage);
        }

        @Override
        protected void onPostExecute(GenerateUserIconResult image) {
            super.onPostExecute(image);
            MapBoxAdapter mapBoxAdapter = mapBoxAdapterRef.get();
            // onPostExecute runs on the UI thread; a null result, from a missing presence or an
            // unparseable color, adds no image and leaves the id in requestImagesId.
            if (mapBoxAdapter == null || image == null) {
                return;
            }
            // Overload resolution on the result type picks the setImageGenResults that adds a user
            // icon.
            mapBoxAdapter.setImageGenResults(image);
        }

        public GenerateUserIconsTask setImageId(String imageId) {
            this.imageId = imageId;
            return this;
        }

        public GenerateUserIconsTask setPresenceMode(PresenceMode presenceMode) {
            this.presenceMode = presenceMode;
            return this;
        }

        public GenerateUserIconsTask setColor(String color) {
            this.color = color;
            return this;
        }
    }

    /**
     * Registers the marker bitmap in the current style under its image id. If the style is not
     * loaded yet, getStyle returns null and the image is dropped; since the id stays in
     * requestImagesId, createUserImage will not request it again until clearRequestImageIds runs.
     */
    private void setImageGenResults(GenerateUserIconResult generateUserIconResult) {
        if (generateUserIconResult == null || TextUtils.isEmpty(generateUserIconResult.getImageId())) {
            return;
        }
        Style mainStyle = this.mapboxMap.getStyle();
        if (mainStyle != null) {
            mainStyle.addImageAsync(generateUserIconResult.getImageId(), generateUserIconResult.bitmapImage);
        }
    }

    /**
     * Inflates the marker layout, picks the presence drawable by mode and tints the role-color
     * view, then renders the view to a bitmap. Modes not listed in the switch keep the layout's
     * default presence image. An empty color hides the role view; a color Color.parseColor
     * rejects, such as "blue1", makes the method return null so no icon is produced.
     */
    private Bitmap getUserIcon(PresenceMode presenceMode, String color) {
        if (presenceMode == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated with no parent, since the view is only drawn and is not added to any hierarchy
        // here.
        View contactMarker = inflater.inflate(R.layout.map_user_marker, null);

        if (contactMarker == null) {
            return null;
        }

        //<editor-fold desc="presence" >
        ImageView imagePresence = contactMarker.findViewById(R.id.imageViewPresence);
        if (imagePresence != null) {
            switch (presenceMode) {
                case available:
                    imagePresence.setImageResource(R.drawable.map_contact_presence_connected);
                    break;
                case away:
                    imagePresence.setImageResource(R.drawable.map_contact_presence_away);
                    break;
                case dnd:
                    imagePresence.setImageResource(R.drawable.map_contact_presence_do_not_disturb);
                    break;
                case emergency:
                    imagePresence.setImageResource(R.drawable.sos_presence);
                    break;
            }
        }
        //</editor-fold>

        //<editor-fold desc="color role" >
        ImageView imagePopupRoleColor = contactMarker.findViewById(R.id.imageViewRoleColor);
        if (imagePopupRoleColor != null) {
            try {
                if (!TextUtils.isEmpty(color)) {
                    imagePopupRoleColor.setColorFilter(Color.parseColor(color));
                } else {
                    imagePopupRoleColor.setVisibility(View.GONE);
                }
            } catch (IllegalArgumentException exception) {
                return null;
            }
        }
        // </editor-fold>

        return BitmapHelper.generateBitmapFromView(contactMarker);
    }

    /**
     * Pairs a rendered pop-up bitmap with the contact id, which also serves as the style image id
     * for that contact's pop-up.
     */
    public static class GenerateFeaturePopupIconResult {

        private String contactId;
        private Bitmap bitmapImage;

        public GenerateFeaturePopupIconResult(String id, Bitmap image) {
            this.contactId = id;
            this.bitmapImage = image;
        }

        public String getContactId() {
            return contactId;
        }

        public Bitmap getBitmapImage() {
            return bitmapImage;
        }
    }

    /**
     * Renders a contact's pop-up card off the UI thread; only the first execute argument is used,
     * and a missing adapter, null data or empty contact id yields no result.
     */
    private static class GenerateFeaturePopupIconsTask extends AsyncTask<MapContactExtendData, Void, GenerateFeaturePopupIconResult> {

        private final WeakReference<MapBoxAdapter> mapBoxAdapterRef;

        GenerateFeaturePopupIconsTask(MapBoxAdapter mapBoxAdapter) {
            this.mapBoxAdapterRef = new WeakReference<>(mapBoxAdapter);
        }

        @Override
        protected GenerateFeaturePopupIconResult doInBackground(MapContactExtendData... objs) {
            MapBoxAdapter mapBoxAdapter = mapBoxAdapterRef.get();
            if (mapBoxAdapter == null || objs == null || objs.length == 0 || objs[0] == null || TextUtils.isEmpty(objs[0].getContactId())) {
                return null;
            }

            MapContactExtendData mapContactExtendData = objs[0];
            Bitmap generatedContactImage = mapBoxAdapter.getUserPopUp(mapContactExtendData);
            return generatedContactImage == null ? null : new GenerateFeaturePopupIconResult(mapContactExtendData.getContactId(), generatedContactImage);
        }

        @Override
        protected void onPostExecute(GenerateFeaturePopupIconResult image) {
            super.onPostExecute(image);
            MapBoxAdapter mapBoxAdapter = mapBoxAdapterRef.get();
            if (mapBoxAdapter == null || image == null) {
                return;
            }
            // Overload resolution on the result type picks the setImageGenResults that installs
            // pop-up images.
            mapBoxAdapter.setImageGenResults(image);
        }
    }

    /**
     * Installs a pop-up bitmap under the contact id once the style has loaded, replacing any
     * earlier image with that id. The source is republished only when the contact is still in the
     * table with its pop-up flag true; if it was hidden or removed meanwhile, the image stays in
     * the style but nothing is republished.
     */
    private void setImageGenResults(GenerateFeaturePopupIconResult generateFeaturePopupIconResult) {
        if (generateFeaturePopupIconResult == null || TextUtils.isEmpty(generateFeaturePopupIconResult.getContactId())) {
            return;
        }


        // The callback form of getStyle waits for the style to finish loading, unlike the
        // null-returning getStyle used for user icons.
        mapboxMap.getStyle(style -> {
            //add or remove the new icon
            if (generateFeaturePopupIconResult.getBitmapImage() == null) {
                style.removeImage(generateFeaturePopupIconResult.getContactId());
            } else {
                style.addImage(generateFeaturePopupIconResult.getContactId(), generateFeaturePopupIconResult.getBitmapImage());
            }

            //update the map

            // check if it was the current icon
            Feature curFeature = contactsMapTable.get(generateFeaturePopupIconResult.getContactId());
            if (curFeature != null && curFeature.getProperty(SHOW_POP_UP_FIELD) != null && curFeature.getBooleanProperty(SHOW_POP_UP_FIELD)) {
                this.updateMapSource();
            }
        });
    }

    /**
     * Inflates the pop-up layout, applies the app's current layout direction so right-to-left
     * locales mirror the card, and fills each status text view. Availability, connectivity,
     * network type, Wi-Fi, Bluetooth and GPS texts are set only when non-null, while battery and
     * signal texts are always set from context-aware getters. Returns null for null data.
     */
    private Bitmap getUserPopUp(MapContactExtendData mapContactExtendData) {
        if (mapContactExtendData == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View popup = inflater.inflate(R.layout.mapbox_popup, null);

        if (popup == null) {
            return null;
        }
        popup.setLayoutDirection(context.getResources().getConfiguration().getLayoutDirection());

        TextView textAvailability = (TextView) popup.findViewById(R.id.textViewAvailability);
        if (textAvailability != null && mapContactExtendData.getAvailability() != null) {
            textAvailability.setText(mapContactExtendData.getAvailability());
        }

        TextView textConnectivity = (TextView) popup.findViewById(R.id.textViewConnectivity);
        if (textConnectivity != null && mapContactExtendData.getConnectivity() != null) {
            textConnectivity.setText(mapContactExtendData.getConnectivity());
        }

        TextView textRemaningBatteryTime = (TextView) popup.findViewById(R.id.textViewBatteryLevel);
        if (textRemaningBatteryTime != null) {
            textRemaningBatteryTime.setText(mapContactExtendData.getBatteryLevel(this.context));
        }

        TextView textMobileNetworkType = (TextView) popup.findViewById(R.id.textViewNetworkType);
        if (textMobileNetworkType != null && mapContactExtendData.getMobileNetworkType() != null) {
            textMobileNetworkType.setText(mapContactExtendData.getMobileNetworkType());
        }

        TextView textViewSignalLevel = (TextView) popup.findViewById(R.id.textViewSignalLevel);
        if (textViewSignalLevel != null) {
            textViewSignalLevel.setText(mapContactExtendData.getSignalLevel(this.context));
        }

        TextView textViewWifiStatus = (TextView) popup.findViewById(R.id.textViewWifiStatus);
        if (textViewWifiStatus != null && mapContactExtendData.getWifiStatus() != null) {
            textViewWifiStatus.setText(mapContactExtendData.getWifiStatus());
        }

        TextView textViewBluetoothStatus = (TextView) popup.findViewById(R.id.textViewBluetoothStatus);
        if (textViewBluetoothStatus != null && mapContactExtendData.getBluetoothStatus() != null) {
            textViewBluetoothStatus.setText(mapContactExtendData.getBluetoothStatus());
        }

        TextView textViewGpsStatus = (TextView) popup.findViewById(R.id.textViewGpsStatus);
        if (textViewGpsStatus != null && mapContactExtendData.getGpsStatus() != null) {
            textViewGpsStatus.setText(mapContactExtendData.getGpsStatus());
        }

        return BitmapHelper.generateBitmapFromView(popup);
    }

    /**
     * Only stores the map; features already in the table are not pushed, and the methods that
     * check for the map start working once this is set.
     */
    public void initialize(MapboxMap mapboxMap) {
        //init the mapboxMap
        this.mapboxMap = mapboxMap;
    }

    /**
     * Does not republish; features already in the table reach the new source only on the next
     * change that calls updateMapSource.
     */
    public void setGeoJsonSource(GeoJsonSource geoJsonSource) {
        this.geoJsonSource = geoJsonSource;
    }

    /**
     * Appends to contacts the contact id of a feature, or of every leaf under it when it is a
     * cluster. Cluster children fetched from the source can be clusters again, so the method
     * recurses until it reaches points; the list is only appended to, never cleared. Without a
     * source, a cluster falls through to the contact id lookup.
     */
    public void getContactsFromFeature(Feature feature, ArrayList<String> contacts) {

        //check if it is a cluster
        JsonElement isCluster = feature.getProperty("cluster");
        // Mapbox marks aggregated points with a boolean "cluster" property when the source
        // clusters them.
        if (isCluster != null && isCluster.getAsBoolean()) {
            if (this.geoJsonSource != null) {
                for (Feature curFeature : this.geoJsonSource.getClusterChildren(feature).features()) {
                    this.getContactsFromFeature(curFeature, contacts);
                }
                return;
            }
        }

        // A leaf without a contact id property adds nothing.
        JsonElement emergency = feature.getProperty(CONTACT_ID_FIELD);
        if (emergency != null) {
            contacts.add(emergency.getAsString());
        }

    }

    /**
     * Returns a new collection holding the current features; later changes to the table are not
     * reflected in it.
     */
    public FeatureCollection getFeaturesCollection() {
        return FeatureCollection.fromFeatures(this.contactsMapTable.values().toArray(new Feature[0]));
    }

    /**
     * Shows or hides a contact's pop-up by rewriting its feature with the new flag and the same
     * geometry, republishing, then starting a pop-up render for mapContactExtendData. Unknown ids
     * and calls that would not change the flag return early, so repeating a call does not render
     * again. Example: a contact with the flag false and isShow true gets a new feature and a
     * republish, and when the render finishes setImageGenResults adds the image and republishes a
     * second time.
     */
    public void setShowPopUpField(String entityId, boolean isShow, MapContactExtendData mapContactExtendData) {
        //get the contact
        Feature contact = this.contactsMapTable.get(entityId);
        if (contact == null) {
            return;
        }

        // A feature without the flag counts as changed, so the call proceeds.
        if (contact.getProperty(SHOW_POP_UP_FIELD) != null &&
                contact.getBooleanProperty(SHOW_POP_UP_FIELD) == isShow) {
            return;
        }

        JsonObject jsonFields = new JsonObject();

        //copy the properties
        jsonFields.addProperty(CONTACT_ID_FIELD, entityId);

        //copy the text
        if (contact.getProperty(TEXT_FIELD) != null) {
            jsonFields.addProperty(TEXT_FIELD, contact.getStringProperty(TEXT_FIELD));
        }

        //is camera
        if (contact.getProperty(IS_CAMERA_FIELD) != null) {
            jsonFields.addProperty(IS_CAMERA_FIELD, contact.getBooleanProperty(IS_CAMERA_FIELD));
        }

        //presence mode
        if (contact.getProperty(PRESENCE_MODE_FIELD) != null) {
            jsonFields.addProperty(PRESENCE_MODE_FIELD, contact.getStringProperty(PRESENCE_MODE_FIELD));
        }

        //icon size
        if (contact.getProperty(ICON_SIZE_FIELD) != null) {
            jsonFields.addProperty(ICON_SIZE_FIELD, contact.getStringProperty(ICON_SIZE_FIELD));
        }

        //selected
        if (contact.getProperty(SELECTED_FIELD) != null) {
            jsonFields.addProperty(SELECTED_FIELD, contact.getStringProperty(SELECTED_FIELD));
        }

        //color
        if (contact.getProperty(COLOR_FIELD) != null) {
            jsonFields.addProperty(COLOR_FIELD, contact.getStringProperty(COLOR_FIELD));
        }

        //show pop-up
        jsonFields.addProperty(SHOW_POP_UP_FIELD, isShow);

        //create the feature
        Feature newContact = Feature.fromGeometry(contact.geometry(), jsonFields);
        this.contactsMapTable.put(entityId, newContact);

        this.updateMapSource();

        //create the image
        new GenerateFeaturePopupIconsTask(this).execute(mapContactExtendData);
    }

    /**
     * Starts rendering a user marker image from an id of the form user_presence or
     * user_presence_color. Empty and already requested ids are ignored, as are ids whose first
     * field is not the user prefix or that have no presence field; fields after the third are
     * ignored.
     */
    public void createUserImage(String imageId) {

        if (TextUtils.isEmpty(imageId)) {
            return;
        }

        //check if it already requested
        if (requestImagesId.contains(imageId)) {
            return;
        }

        //validate image id
        String[] imageFields = imageId.split("_");

        //verify that image is user
        if (!imageFields[0].equals(USER_IMAGE_PREFIX)) {
            return;
        }

        if (imageFields.length >= 2) {
            String presenceModeStr = imageFields[1];
            PresenceMode presenceMode;
            try {
                presenceMode = PresenceMode.fromString(presenceModeStr);
            } catch (Exception exception) {
                return;
            }

            String color = null;
            if (imageFields.length >= 3) {
                color = imageFields[2];
            }

            // Recorded before the task starts, so repeated requests for the same id while it
            // renders do not start a second task.
            requestImagesId.add(imageId);

            new GenerateUserIconsTask(this).setImageId(imageId).setPresenceMode(presenceMode).setColor(color).execute();
        }
    }


    /**
     * Adds or replaces one marker and republishes. An empty id or null location is ignored, and
     * replacing an existing contact resets its selection and pop-up flag to false.
     */
    public void addMapEntity(String entityId, Location location, boolean isCamera, String text, PresenceMode presenceMode, String color) {

        if (this.mapboxMap == null) {
            return;
        }
        synchronized (syncObject) {
            Feature newContact = createFeature(entityId, location, isCamera, false, text, presenceMode, color);
            if (newContact == null) {
                return;
            }
            this.contactsMapTable.put(entityId, newContact);
            this.updateMapSource();
        }
    }

    /**
     * Builds a feature for each contact and republishes once for the whole batch; contacts with an
     * empty id or null location are skipped without stopping the loop, and for duplicate ids the
     * last one in the list wins.
     */
    public void addMapEntities(List<MapContact> mapContacts) {

        if (this.mapboxMap == null) {
            return;
        }
        synchronized (syncObject) {
            for (MapContact mapContact : mapContacts) {

                Feature newContact = createFeature(mapContact.getContactId(), mapContact.getLocation(), mapContact.isCamera(), false, mapContact.getText(), mapContact.getPresenceMode(), mapContact.getColor());
                if (newContact == null) {
                    continue;
                }
                this.contactsMapTable.put(mapContact.getContactId(), newContact);
            }
            this.updateMapSource();
        }
    }

    /**
     * Re-renders pop-up images for contacts that are in the table and currently have their pop-up
     * flag true; other entries are skipped. The contact id is taken from each value rather than
     * from the table key, and no feature is changed here.
     */
    public void updateContactExtendData(Hashtable<String, MapContactExtendData> mapContactExtendDataHashtable) {

        if (mapContactExtendDataHashtable == null || mapContactExtendDataHashtable.size() == 0) {
            return;
        }

        for (MapContactExtendData mapContactExtendData : mapContactExtendDataHashtable.values()) {

            String entityId = mapContactExtendData.getContactId();
            if (TextUtils.isEmpty(entityId)) {
                continue;
            }

            //get the feature
            Feature feature = this.contactsMapTable.get(entityId);
            if (feature == null) {
                continue;
            }

            //check if need to update the image
            if (feature.getProperty(SHOW_POP_UP_FIELD) == null ||
                    feature.getBooleanProperty(SHOW_POP_UP_FIELD) == null ||
                    !feature.getBooleanProperty(SHOW_POP_UP_FIELD)) {
                continue;
            }

            new GenerateFeaturePopupIconsTask(this).execute(mapContactExtendData);
        }
    }

    /**
     * Lets every user marker image be requested again through createUserImage.
     */
    public void clearRequestImageIds() {
        if (this.requestImagesId != null) {
            this.requestImagesId.clear();
        }
    }

    /**
     * Removing an unknown id changes nothing but still republishes.
     */
    public void removeContactFromMap(String entityId) {

        if (this.mapboxMap == null) {
            return;
        }
        synchronized (syncObject) {
            this.contactsMapTable.remove(entityId);
            this.updateMapSource();
        }
    }


    /**
     * Removes all listed ids and republishes once instead of once per id.
     */
    public void removeContactsFromMap(List<String> entitiesIds) {

        if (this.mapboxMap == null) {
            return;
        }
        synchronized (syncObject) {
            for (String id : entitiesIds) {
                this.contactsMapTable.remove(id);
            }
            this.updateMapSource();
        }
    }

    /**
     * Moves one contact and republishes; empty ids, null locations and ids not in the table change
     * nothing.
     */
    public void updateContactLocation(String entityId, Location location) {
        if (TextUtils.isEmpty(entityId) || location == null) {
            return;
        }
        if (this.mapboxMap == null) {
            return;
        }
        synchronized (syncObject) {
            updateFeature(entityId, location);
            this.updateMapSource();
        }
    }


    /**
     * Moves each listed contact already in the table and republishes once; keys not in the table
     * are ignored.
     */
    public void updateContactsLocations(Hashtable<String, Location> entities) {

        if (entities == null || this.mapboxMap == null) {
            return;
        }

        //get the entities
        ArrayList<String> mapKeys = Collections.list(entities.keys());

        synchronized (syncObject) {
            for (String key : mapKeys) {

                if (key == null) {
                    continue;
                }
                updateFeature(key, entities.get(key));
            }
            this.updateMapSource();
        }
    }

    /**
     * Replaces a contact's properties with the given values while keeping its position; ids not in
     * the table are ignored. Like a new feature, the result has no image property and its pop-up
     * flag becomes false even if it was true. Example: isSelected true stores icon size 1.2 and
     * selected true. The properties are built before the lock, which covers only the put and
     * republish.
     */
    public void updateContactDrawable(String entityId, boolean isCamera, boolean isSelected, String text, PresenceMode presenceMode, String color) {

        if (this.mapboxMap == null || TextUtils.isEmpty(entityId)) {
            return;
        }

        //get the contact
        Feature contact = this.contactsMapTable.get(entityId);
        if (contact == null) {
            return;
        }

        //create new properties
        JsonObject jsonFields = new JsonObject();

        jsonFields.addProperty(CONTACT_ID_FIELD, entityId);
        jsonFields.addProperty(TEXT_FIELD, text == null ? "" : text);
        jsonFields.addProperty(IS_CAMERA_FIELD, isCamera);

        jsonFields.addProperty(PRESENCE_MODE_FIELD, presenceMode != null ? presenceMode.toString() : "");
        double iconSize = isSelected ? 1.2 : 1.0;
        jsonFields.addProperty(ICON_SIZE_FIELD, iconSize);
        jsonFields.addProperty(SELECTED_FIELD, isSelected);
        jsonFields.addProperty(SHOW_POP_UP_FIELD, false);
        jsonFields.addProperty(COLOR_FIELD, color == null ? "" : color);

        Feature tempFeature = Feature.fromGeometry(contact.geometry(), jsonFields);

        synchronized (syncObject) {
            this.contactsMapTable.put(entityId, tempFeature);
            this.updateMapSource();
        }
    }

    /**
     * Replaces a contact's feature with one built entirely from the arguments, moving and
     * restyling it in one republish. Unlike updateContactDrawable it also adds ids not yet in the
     * table, and it does not check for the map, so with no source set the change only reaches the
     * table.
     */
    public void updateContactDrawableAndLocation(String entityId, Location location, boolean isCamera, boolean isSelected, String text, PresenceMode presenceMode, String color) {
        Feature newContact = createFeature(entityId, location, isCamera, isSelected, text, presenceMode, color);
        if (newContact == null) {
            return;
        }
        synchronized (syncObject) {
            this.contactsMapTable.put(entityId, newContact);
            this.updateMapSource();
        }
    }
}
