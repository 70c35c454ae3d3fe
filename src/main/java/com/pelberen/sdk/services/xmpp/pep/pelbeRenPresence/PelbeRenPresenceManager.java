/*
 * Keeps one manager per XMPP connection that shares a custom presence payload through PEP events
 * and direct IQ queries. A static connection listener creates the manager, and the constructor
 * registers the IQ handler, the PEP listener and the parsing providers. The publish methods write
 * the payload to the user's own PEP node and keep it in lastXmppPelbeRenPresence, which the async
 * IQ handler reads to answer remote requests. Incoming PEP events are unpacked and handed to
 * registered listeners under the manager's lock. requestPelbeRenPresence and
 * getPelbeRenPresenceLastData block until a reply arrives.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import com.pelberen.sdk.common.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.pep.PEPListener;
import org.jivesoftware.smackx.pep.PEPManager;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

public class PelbeRenPresenceManager extends Manager {
    private static final String LOG_TAG;
    private static final String PRESENCE_FEATURE = "http://jabber.org/protocol/widebridgepresence";
    private static final String PRESENCE_FEATURE_NOTIFY = "http://jabber.org/protocol/widebridgepresence+notify";
    private static final String PRESENCE_NODE = "http://jabber.org/protocol/widebridgepresence";
    /**
     * Weak keys let an entry disappear once its connection is no longer referenced elsewhere; all
     * reads and writes go through getInstanceFor under the class lock.
     */
    private static final Map<XMPPConnection, PelbeRenPresenceManager> INSTANCES = new WeakHashMap();
    /**
     * Guarded by this manager's monitor: add and remove are synchronized methods, and the event
     * listener iterates inside synchronized on the manager.
     */
    private final Set<PelbeRenPresenceListener> pelbeRenPresenceListeners = new HashSet();
    /**
     * Starts as the builder's default payload, so a request that arrives before any publish still
     * gets a complete element; replaced by the publish methods and read by the IQ handler.
     */
    private XmppPelbeRenPresence lastXmppPelbeRenPresence = XmppPelbeRenPresence.builder().build();
    private final PEPListener pelbeRenPresenceUpdateListener = new PelbeRenPresenceUpdateListener();
    /**
     * Matches get IQs whose child is "request" in the presence namespace; async mode runs the
     * handler outside the connection's reader thread.
     */
    private final AbstractIqRequestHandler pelbeRenPresenceRequestHandler = new AbstractIqRequestHandler("request", "http://jabber.org/protocol/widebridgepresence", IQ.Type.get, IQRequestHandler.Mode.async) {
        @Override
        public IQ handleIQRequest(IQ iQRequest) {
            try {
                PelbeRenPresenceResponse pelbeRenPresenceResponse = new PelbeRenPresenceResponse();
                // Copying the request's stanza id lets the requester's collector match this result
                // to its query; the result type comes from the PelbeRenPresenceResponse
                // constructor.
                pelbeRenPresenceResponse.setStanzaId(iQRequest.getStanzaId());
                pelbeRenPresenceResponse.addExtension(PelbeRenPresenceManager.this.lastXmppPelbeRenPresence);
                return pelbeRenPresenceResponse;
            } catch (Exception e) {
                Logger.error(PelbeRenPresenceManager.LOG_TAG, "pelbeRenPresenceRequestHandler.handleIQRequest()(): Error:", e);
                // Falls back to an empty result, so the requester gets a reply without presence
                // data instead of waiting until its timeout.
                return IQ.createResultIQ(iQRequest);
            }
        }
    };

    static {
        LOG_TAG = "PelbeRenPresenceManager";
        // Every connection created after this class is loaded gets a manager, together with its
        // handler and listeners, without the caller asking for one.
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public final void connectionCreated(XMPPConnection connection) {
                getInstanceFor(connection);
            }
        });
    }

    /**
     * Repeated calls with one connection return the same manager; the lookup and the insert happen
     * under the class lock, so two threads that race on a new connection cannot create two
     * managers.
     */
    public static synchronized PelbeRenPresenceManager getInstanceFor(XMPPConnection connection) {
        PelbeRenPresenceManager instanceFor;
        synchronized (PelbeRenPresenceManager.class) {
            Map<XMPPConnection, PelbeRenPresenceManager> map = INSTANCES;
            instanceFor = map.get(connection);
            if (instanceFor == null) {
                instanceFor = new PelbeRenPresenceManager(connection);
                map.put(connection, instanceFor);
            }
        }
        return instanceFor;
    }

    public PelbeRenPresenceManager(XMPPConnection connection) {
        super(connection);
        resumeStanzaAndPEPListeners();
        // Advertises the base feature so peers that query service discovery see that this client
        // answers presence requests.
        ServiceDiscoveryManager.getInstanceFor(connection).addFeature("http://jabber.org/protocol/widebridgepresence");
    }

    /**
     * Keeps only PEP payloads that parsed to XmppPelbeRenPresence and ignores every other event
     * content.
     */
    private class PelbeRenPresenceUpdateListener implements PEPListener {
        PelbeRenPresenceUpdateListener() {
        }

        @Override
        public void eventReceived(EntityBareJid from, EventElement pepEventElement, Message message) {
            // Events without a sender are dropped, because each listener call passes the sender.
            if (from == null) {
                return;
            }
            // Walks event, then items, then payload item; an event that carries several matching
            // items causes one listener round per item, in document order.
            for (ExtensionElement ee : pepEventElement.getExtensions()) {
                if (!(ee instanceof ItemsExtension)) {
                    continue;
                } else {
                    for (ExtensionElement itemsElement : ((ItemsExtension) ee).getExtensions()) {
                        if (!(itemsElement instanceof PayloadItem)) {
                            continue;
                        }
                        PayloadItem<?> payloadItem = (PayloadItem) itemsElement;
                        if (payloadItem.getPayload() instanceof XmppPelbeRenPresence) {
                            XmppPelbeRenPresence xmppPelbeRenPresence = (XmppPelbeRenPresence) payloadItem.getPayload();
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(PelbeRenPresenceManager.LOG_TAG, String.format("Got xmppPelbeRenPresence Payload item from: %s data: %s", from, xmppPelbeRenPresence.toXML(null)));
                            }
                            // Same lock as add/removePelbeRenPresenceListener
                            synchronized (PelbeRenPresenceManager.this) {
                                // Listeners run synchronously while the lock is held, so a slow
                                // listener delays later deliveries and any add or remove call.
                                for (PelbeRenPresenceListener jp : PelbeRenPresenceManager.this.pelbeRenPresenceListeners) {
                                    jp.onPelbeRenPresenceUpdated(from, xmppPelbeRenPresence);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Drops any earlier registration before registering the handler, listener and providers again
    private void resumeStanzaAndPEPListeners() {
        PEPManager pepManager = PEPManager.getInstanceFor(connection());
        // Removing before adding keeps the method repeatable: a second call leaves a single
        // registration of the handler and the listener, not two.
        connection().unregisterIQRequestHandler(this.pelbeRenPresenceRequestHandler);
        pepManager.removePEPListener(this.pelbeRenPresenceUpdateListener);
        // ProviderManager is process-wide, so these providers serve every connection, and
        // re-adding them replaces the previous entries.
        ProviderManager.removeExtensionProvider(XmppPelbeRenPresence.getELEMENT(), XmppPelbeRenPresence.getNAMESPACE());
        ProviderManager.removeIQProvider(PelbeRenPresenceResponse.ELEMENT, "http://jabber.org/protocol/widebridgepresence");
        pepManager.addPEPListener(this.pelbeRenPresenceUpdateListener);
        ProviderManager.addIQProvider(PelbeRenPresenceResponse.ELEMENT, "http://jabber.org/protocol/widebridgepresence", new PelbeRenPresenceResponseProvider());
        ProviderManager.addExtensionProvider(XmppPelbeRenPresence.getELEMENT(), "http://jabber.org/protocol/widebridgepresence", new PelbeRenPresenceExtensionProvider());
        ProviderManager.addIQProvider("widebridgepepretr", "pelberen:jabber:pep:retrieval", new PelbeRenPresenceLastDataProvider());
        connection().registerIQRequestHandler(this.pelbeRenPresenceRequestHandler);
    }

    /**
     * Blocks until the target answers, returns an error, or the reply timeout passes. Every
     * failure, including a reply of another type, is logged and becomes null, and a result without
     * the presence extension also yields null.
     */
    public XmppPelbeRenPresence requestPelbeRenPresence(Jid jid) {
        try {
            PelbeRenPresenceRequest packet = new PelbeRenPresenceRequest(jid);
            return (XmppPelbeRenPresence) ((PelbeRenPresenceResponse) connection().createStanzaCollectorAndSend(packet).nextResultOrThrow()).getExtension(XmppPelbeRenPresence.getELEMENT(), XmppPelbeRenPresence.getNAMESPACE());
        } catch (Exception e) {
            Logger.error(LOG_TAG, "requestPelbeRenPresence(): Error:", e);
            return null;
        }
    }

    /**
     * Adding the +notify feature is the PEP signal that this client wants pushed events for the
     * node; only after that does the update listener receive them.
     */
    public void startNotifications() {
        ServiceDiscoveryManager.getInstanceFor(connection()).addFeature("http://jabber.org/protocol/widebridgepresence+notify");
    }

    public void stopNotifications() {
        // Withdraws that interest; registered listeners stay in place and simply stop getting new
        // events.
        ServiceDiscoveryManager.getInstanceFor(connection()).removeFeature("http://jabber.org/protocol/widebridgepresence+notify");
    }

    public void publishPelbeRenPresence(XmppPelbeRenPresence xmppPelbeRenPresence) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException {
        // Publishes to the PEP node on the user's own bare JID and creates the node if it does not
        // exist.
        PubSubManager.getInstance(connection(), connection().getUser().asBareJid()).tryToPublishAndPossibleAutoCreate("http://jabber.org/protocol/widebridgepresence", new PayloadItem<>(xmppPelbeRenPresence));
        // Stored only after the publish returns, so a throwing publish leaves the IQ handler
        // serving the previous payload.
        this.lastXmppPelbeRenPresence = xmppPelbeRenPresence;
    }

    public void publishEmptyPelbeRenPresence() {
        XmppPelbeRenPresence jsonProfile = XmppPelbeRenPresence.builder().build();
        // Unlike publishPelbeRenPresence, the stored payload is reset before publishing, so local
        // request answers show the empty payload even if the publish below fails; that failure is
        // only logged.
        this.lastXmppPelbeRenPresence = jsonProfile;
        try {
            PubSubManager.getInstance(connection(), connection().getUser().asBareJid()).tryToPublishAndPossibleAutoCreate("http://jabber.org/protocol/widebridgepresence", new PayloadItem<>(jsonProfile));
        } catch (Exception e) {
            Logger.warn(LOG_TAG, "publishEmptyPelbeRenPresence() " + e);
        }
    }

    public synchronized void addPelbeRenPresenceListener(PelbeRenPresenceListener listener) {
        this.pelbeRenPresenceListeners.add(listener);
    }

    public synchronized void removePelbeRenPresenceListener(PelbeRenPresenceListener listener) {
        this.pelbeRenPresenceListeners.remove(listener);
    }

    /**
     * Failures are thrown instead of being turned into null; a reply that is not a
     * PelbeRenPresenceLastData fails at the cast.
     */
    public PelbeRenPresenceLastData getPelbeRenPresenceLastData() throws SmackException.NotConnectedException, InterruptedException, XMPPException.XMPPErrorException, SmackException.NoResponseException {
        PelbeRenPresenceLastData iqRequest = new PelbeRenPresenceLastData(true, "http://jabber.org/protocol/widebridgepresence");
        return (PelbeRenPresenceLastData) connection().createStanzaCollectorAndSend(iqRequest).nextResultOrThrow();
    }
}
