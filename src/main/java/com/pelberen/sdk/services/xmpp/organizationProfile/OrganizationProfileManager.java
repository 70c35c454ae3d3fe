/*
 * Keeps one manager per XMPP connection; it registers the OrganizationPorfile payload parser and
 * fetches a profile from a pubsub node. The static block creates a manager for each new
 * connection, so the provider is registered before any items arrive. getOrganizationProfiles sends
 * an items request through sendPubsubPacket and takes the first profile payload out of the reply.
 */
package com.pelberen.sdk.services.xmpp.organizationProfile;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.EmptyResultIQ;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.pubsub.GetItemsRequest;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.packet.PubSub;

public class OrganizationProfileManager extends Manager {
    private static final Map<XMPPConnection, OrganizationProfileManager> INSTANCES =
            new WeakHashMap<XMPPConnection, OrganizationProfileManager>();

    static {
        XMPPConnectionRegistry.addConnectionCreationListener(OrganizationProfileManager::getInstanceFor);
    }

    public OrganizationProfileManager(XMPPConnection connection) {
        super(connection);

        // This registration is global; it makes pubsub item payloads named OrganizationPorfile in
        // pelberen:org:details parse into OrganizationProfileElement, which is the type
        // getOrganizationProfiles looks for.
        ProviderManager.addExtensionProvider(
                OrganizationProfileElement.ELEMENT,
                OrganizationProfileElement.NAMESPACE,
                new OrganizationProfileExtensionProvider()
        );
    }

    /**
     * Synchronized so that one connection never gets two managers from this method. The
     * constructor is public, so an instance created directly does not go into this cache.
     */
    public static synchronized OrganizationProfileManager getInstanceFor(XMPPConnection connection) {
        OrganizationProfileManager ProfileManager = INSTANCES.get(connection);

        if (ProfileManager == null) {
            ProfileManager = new OrganizationProfileManager(connection);
            INSTANCES.put(connection, ProfileManager);
        }

        return ProfileManager;
    }

    /**
     * Returns null when the reply is empty, has no items element or holds no
     * OrganizationProfileElement payload, and also when one of the listed exceptions is caught and
     * printed. Otherwise it returns the first matching payload in item order.
     */
    public OrganizationProfileElement getOrganizationProfiles(String id) {

        try {
            PayloadItem item;
            GetItemsRequest itemsRequest = new GetItemsRequest(id);
            // Sent as an IQ get to the connection's pubsub service, asking for the items of node
            // id.
            PubSub result = PubSub.createPubsubPacket(PubSubManager.getPubSubService(connection()),
                    IQ.Type.get,
                    itemsRequest);
            result = sendPubsubPacket(result);
            if (result == null) {
                return null;
            }

            ItemsExtension itemsElem = (ItemsExtension) result.getExtension(PubSubElementType.ITEMS);
            if (itemsElem != null) {
                for (Object itemObj : itemsElem.getItems()) {
                    if (itemObj instanceof PayloadItem<?>) {
                        item = (PayloadItem<?>) itemObj;
                        if (item.getPayload() instanceof OrganizationProfileElement) {
                            return (OrganizationProfileElement) item.getPayload();
                        }
                    }
                }
            }
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }


    PubSub sendPubsubPacket(PubSub pubSub) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException {
        IQ result = (IQ) connection().createStanzaCollectorAndSend(pubSub)
                .nextResultOrThrow();
        // An EmptyResultIQ is a result with no child element, so it maps to null, meaning nothing
        // was found; any other result is taken to be a PubSub.
        if (result instanceof EmptyResultIQ)
            return null;
        else
            return (PubSub) result;
    }
}
