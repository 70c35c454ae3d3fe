/*
 * Exchanges user locations over XMPP in two ways, with one manager per connection. The first is
 * publishing GeoLocation items to the user's own PEP node and receiving peers' PEP updates. The
 * second is a direct request and response IQ, in which one side asks and the other answers with
 * its current location. Construction registers the PEP listener, the response parser and the
 * request handler, and advertises geoloc through service discovery. PEP updates fan out to the
 * LocationListeners, guarded by the manager's monitor, while requests are answered from the single
 * RequestLocationListener.
 */
package com.pelberen.sdk.services.xmpp.pep.location;

import com.pelberen.sdk.common.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;
import org.jivesoftware.smackx.pep.PEPListener;
import org.jivesoftware.smackx.pep.PEPManager;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubException;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jxmpp.jid.Jid;

public class GeoLocationManager extends Manager {

    private static final String LOG_TAG = "GeoLocationManager";

    /**
     * Weak keys let an entry go once its connection is no longer referenced elsewhere; access goes
     * through the synchronized getInstanceFor.
     */
    private static final Map<XMPPConnection, GeoLocationManager> INSTANCES = new WeakHashMap<>();

    private static final String FEATURE = "http://jabber.org/protocol/geoloc";
    private static final String FEATURE_NOTIFY = "http://jabber.org/protocol/geoloc+notify";
    private static final String NODE = "http://jabber.org/protocol/geoloc";

    private final Set<LocationListener> locationListeners = new HashSet<>();

    RequestLocationListener requestLocationListener = null;

    /**
     * Walks the PubSub event down through ItemsExtension, then PayloadItem, then a GeoLocation
     * payload, skipping anything else, and hands each GeoLocation found to every listener. Events
     * without a sender JID are dropped.
     */
    private final PEPListener locationsUpdateListener = (jid, pubSub, message) -> {
        if (jid == null) {
            return;
        }
        for (ExtensionElement element : pubSub.getExtensions()) {
            if (element instanceof ItemsExtension) {
                ItemsExtension ext = (ItemsExtension) element;
                for (ExtensionElement item : ext.getExtensions()) {
                    if (item instanceof PayloadItem) {
                        PayloadItem payloadItem = (PayloadItem) item;
                        if (payloadItem.getPayload() instanceof GeoLocation) {
                            GeoLocation geoLocation = (GeoLocation) payloadItem.getPayload();
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(LOG_TAG, String.format("Got GeoLocation Payload item from: %s data: %s", jid, geoLocation.toXML(null)));
                            }
                            // Holds the same lock as addLocationListener and
                            // removeLocationListener, so the set cannot change during iteration; a
                            // listener that blocks here also blocks those calls.
                            synchronized (GeoLocationManager.this) {
                                for (LocationListener listener : locationListeners) {
                                    listener.onLocationUpdated(jid, geoLocation);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Answers incoming geoloc request IQs of type get; in async mode Smack runs this off the
     * thread that reads stanzas.
     */
    private final AbstractIqRequestHandler geoLocationRequestHandler = new AbstractIqRequestHandler(GeoLocationRequest.ELEMENT, GeoLocationRequest.NAMESPACE, IQ.Type.get, IQRequestHandler.Mode.async) {

        @Override
        public IQ handleIQRequest(IQ iq) {
            try {
                GeoLocationResponse response = new GeoLocationResponse();
                // Echoing the request's stanza id and replying to its sender lets the requester's
                // collector in requestLocation match this result.
                response.setStanzaId(iq.getStanzaId());
                response.setTo(iq.getFrom());
                GeoLocation geoLocation = null;
                if (requestLocationListener != null) {
                    geoLocation = requestLocationListener.getLocationToPublish();
                }
                // With no listener set, or a null from it, an empty geoloc element is still
                // attached, so the normal reply carries geoloc either way.
                response.addExtension(geoLocation == null ? GeoLocation.builder().build() : geoLocation);
                return response;
            } catch (Exception e) {
                Logger.error(LOG_TAG, "geoLocationRequestHandler.handleIQRequest()(): Error:", e);
            }
            // Reached only after an exception; a bare result IQ still acknowledges the request,
            // without any location.
            return IQ.createResultIQ(iq);
        }
    };

    static {
        // Create a manager automatically for every new connection
        XMPPConnectionRegistry.addConnectionCreationListener(GeoLocationManager::getInstanceFor);
    }

    public GeoLocationManager(XMPPConnection connection) {
        super(connection);
        resumeStanzaAndPEPListeners();
        ServiceDiscoveryManager.getInstanceFor(connection).addFeature(NODE);
    }

    public static synchronized GeoLocationManager getInstanceFor(XMPPConnection connection) {
        GeoLocationManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new GeoLocationManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /**
     * Adding the +notify feature asks the server, through entity capabilities as PEP defines, to
     * push contacts' geoloc updates here; stopNotifications withdraws it.
     */
    public void startNotifications(){
        ServiceDiscoveryManager.getInstanceFor(connection()).addFeature(FEATURE_NOTIFY);
    }

    public void stopNotifications(){
        ServiceDiscoveryManager.getInstanceFor(connection()).removeFeature(FEATURE_NOTIFY);
    }

    public void publishGeolocation(GeoLocation geoLocation)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException {
        // Publishes to the node on the user's own bare JID, so the connection must be logged in;
        // the node is created if it does not exist yet.
        PubSubManager mgr = PubSubManager.getInstance(connection(), connection().getUser().asBareJid());
        mgr.tryToPublishAndPossibleAutoCreate(NODE, new PayloadItem<>(geoLocation));
    }

    public void publishEmptyGeolocation()
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, InterruptedException, PubSubException.NotALeafNodeException {
        // An empty geoloc item is how the location extension signals that the user has stopped
        // publishing a location.
        GeoLocation geoLocation = new GeoLocation.Builder().build();
        try {
            PubSubManager mgr = PubSubManager.getInstance(connection(), connection().getUser().asBareJid());
            mgr.tryToPublishAndPossibleAutoCreate(NODE, new PayloadItem<>(geoLocation));
        } catch (Exception e){
            Logger.warn(LOG_TAG, "publishEmptyGeolocation() " + e);
            throw e;
        }
    }

    public synchronized void addLocationListener(LocationListener listener) {
        locationListeners.add(listener);
    }

    public synchronized void removeLocationListener(LocationListener listener) {
        locationListeners.remove(listener);
    }

    public void setRequestLocationListener(RequestLocationListener requestLocationListener) {
        this.requestLocationListener = requestLocationListener;
    }

    /**
     * Every remove comes before its matching add, so this can run again on the same connection
     * without stacking a second copy.
     */
    private void resumeStanzaAndPEPListeners() {
        PEPManager pepManager = PEPManager.getInstanceFor(connection());
        connection().unregisterIQRequestHandler(geoLocationRequestHandler);
        pepManager.removePEPListener(locationsUpdateListener);

        ProviderManager.removeIQProvider("item", NODE); // remove to prevent duplication
        pepManager.addPEPListener(locationsUpdateListener);

        // Registered globally, it parses result IQs whose child is item in the geoloc namespace
        // into the GeoLocationResponse that requestLocation casts to.
        ProviderManager.addIQProvider("item", NODE, new GeoLocationResponseProvider());
        connection().registerIQRequestHandler(geoLocationRequestHandler);
    }

    public GeoLocation requestLocation(Jid destJid) {
        try {
            GeoLocationRequest geoLocationRequest = new GeoLocationRequest(destJid);
            // Blocks until the matching result arrives or the reply timeout elapses; an error IQ
            // or a timeout throws here.
            GeoLocationResponse response = (GeoLocationResponse) connection().createStanzaCollectorAndSend(geoLocationRequest).nextResultOrThrow();
            return (GeoLocation) response.getExtension(GeoLocation.ELEMENT, GeoLocation.NAMESPACE);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "requestLocation(): Error:", e);
        }
        // Null means the request failed for any reason, including a reply that is not a
        // GeoLocationResponse; a reply without geoloc also gives null through getExtension.
        return null;
    }
}
