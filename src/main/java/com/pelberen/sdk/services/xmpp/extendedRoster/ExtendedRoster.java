/*
 * Keeps a per-connection cache of extended roster items, keyed by bare JID, and tells listeners
 * when items arrive or change. Items come in two ways: the asynchronous result of the query sent
 * by reload, and set pushes from the server handled by ExtendedRosterPushListener. Both feed
 * handleExtendedDataRoster, which merges them into entries and then calls fireRosterChangedEvent.
 * Change listeners and the entry snapshot share one lock, while load listeners are guarded by
 * their own set. A reload needs an authenticated connection, so one runs on each fresh (not
 * resumed) login, and once at construction if the connection is already authenticated.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.util.ExceptionCallback;
import org.jivesoftware.smack.util.SuccessCallback;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;

public class ExtendedRoster extends Manager
{
    private static final Logger LOGGER = Logger.getLogger(ExtendedRoster.class.getName());

    /**
     * Copied into rosterLoadedAtLogin of each instance when it is created.
     */
    private static boolean rosterLoadedAtLoginDefault = true;
    /**
     * Holds one instance per connection; its keys are weak, so the map itself does not keep a
     * connection alive.
     */
    private static final Map<XMPPConnection, ExtendedRoster> INSTANCES = new WeakHashMap<>();

    private boolean rosterLoadedAtLogin = rosterLoadedAtLoginDefault;
    /**
     * LinkedHashSet keeps registration order for callbacks and ignores duplicate registrations;
     * the set itself is the lock for every access to it.
     */
    private final Set<ExtendedRosterLoadedListener> extendedRosterLoadedListeners = new LinkedHashSet<>();

    /**
     * Latest item per bare JID; a newer item for the same JID replaces the old one. It is a
     * concurrent map, so getEntry reads it without taking the lock.
     */
    private final Map<BareJid, ExtendedRosterPacket.Item> entries = new ConcurrentHashMap<>();

    private final Set<ExtendedRosterListener> extendedRosterListeners = new LinkedHashSet<>();

    /**
     * Guards extendedRosterListeners and the copy taken in getEntries. Listener callbacks also run
     * while holding it, so a listener that blocks delays adding or removing listeners and taking
     * snapshots.
     */
    private final Object extendedRosterListenersAndEntriesLock = new Object();

    /**
     * Synchronized so that two threads asking for the same connection get one instance. The first
     * call creates it, which registers the push handler and may start a reload.
     */
    public static synchronized ExtendedRoster getInstanceFor(XMPPConnection connection)
    {
        ExtendedRoster roster = INSTANCES.get(connection);
        if (roster == null)
        {
            roster = new ExtendedRoster(connection);
            INSTANCES.put(connection, roster);
        }
        return roster;
    }

    private ExtendedRoster(XMPPConnection connection)
    {
        super(connection);
        // Handles server-initiated set pushes; these and reload results both end in
        // handleExtendedDataRoster.
        connection.registerIQRequestHandler(new ExtendedRosterPushListener());
        connection.addConnectionListener(new AbstractConnectionListener()
        {
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed)
            {

                // This listener is only for normal logins.
                // If this is a resumed connection then nothing to do here.
                if (rosterLoadedAtLogin == false)
                {
                    return;
                }

                if (resumed)
                {
                    return;
                }

                try
                {
                    // The catch only sees the not-logged-in case thrown before sending; failures
                    // of the request itself arrive later through the error callback in reload.
                    reload();
                } catch (SmackException e)
                {
                    LOGGER.log(Level.SEVERE, "Could not reload Roster", e);
                }
            }

            @Override
            public void connectionClosed()
            {
            }
        });
        // When the instance is created after login, the authenticated callback has already passed,
        // so the roster is loaded here instead.
        if (connection.isAuthenticated())
        {
            if (connection.isAuthenticated())
            {
                try
                {
                    reload();
                } catch (SmackException exception)
                {
                    LOGGER.log(Level.SEVERE, "Could not reload Roster", exception);
                }
            }
        }
    }

    /**
     * Each listener gets an added call, an updated call, or both, and empty collections are
     * skipped; when nothing is new or changed, no listener is called.
     */
    private void fireRosterChangedEvent(Collection<Jid> addedEntries, Collection<Jid> updatedEntries)
    {
        synchronized (extendedRosterListenersAndEntriesLock)
        {
            for (ExtendedRosterListener listener : extendedRosterListeners)
            {
                if (!addedEntries.isEmpty())
                {
                    listener.extendedRosterEntriesAdded(addedEntries);
                }
                if (!updatedEntries.isEmpty())
                {
                    listener.extendedRosterEntriesUpdated(updatedEntries);
                }
            }
        }
    }

    /**
     * Returns as soon as the query is sent; the outcome goes to ExtendedRosterResultListener on
     * success or to the error callback below. Throws NotLoggedInException, before anything is
     * sent, when the connection is not authenticated.
     */
    public void reload() throws SmackException.NotLoggedInException
    {
        XMPPConnection connection = getAuthenticatedConnectionOrThrow();
        connection.sendIqRequestAsync(new ExtendedRosterPacket()).onSuccess(new ExtendedRosterResultListener()).onError(
                new ExceptionCallback<Exception>()
                {
                    @Override
                    public void processException(Exception exception)
                    {

                        Level logLevel = exception instanceof SmackException.NotConnectedException ? Level.FINE
                                : Level.SEVERE;
                        LOGGER.log(logLevel, "Exception reloading extended roster", exception);
                        // Load listeners hear of the failure as well as it being logged; an
                        // exception thrown by one listener leaves this callback and skips the
                        // listeners after it.
                        synchronized (extendedRosterLoadedListeners)
                        {
                            for (ExtendedRosterLoadedListener listener : extendedRosterLoadedListeners)
                            {
                                listener.onExtendedRosterLoadingFailed(exception);
                            }
                        }
                    }
                });
    }

    public boolean isRosterLoadedAtLogin()
    {
        return rosterLoadedAtLogin;
    }

    /**
     * Returns false when the listener was already registered.
     */
    public boolean addExtendedRosterLoadedListener(ExtendedRosterLoadedListener extendedRosterLoadedListener)
    {
        synchronized (extendedRosterLoadedListeners)
        {
            return extendedRosterLoadedListeners.add(extendedRosterLoadedListener);
        }
    }

    public boolean addExtendedRosterListener(ExtendedRosterListener extendedRosterListener)
    {
        synchronized (extendedRosterListenersAndEntriesLock)
        {
            return extendedRosterListeners.add(extendedRosterListener);
        }
    }

    public boolean removeExtendedRosterListener(ExtendedRosterListener extendedRosterListener)
    {
        synchronized (extendedRosterListenersAndEntriesLock)
        {
            return extendedRosterListeners.remove(extendedRosterListener);
        }
    }

    public boolean removeExtendedRosterLoadedListener(ExtendedRosterLoadedListener extendedRosterLoadedListener)
    {
        synchronized (extendedRosterLoadedListeners)
        {
            return extendedRosterLoadedListeners.remove(extendedRosterLoadedListener);
        }
    }

    /**
     * Takes a copy under the lock: changes to the returned set do not touch the cache, and later
     * roster updates do not show in it.
     */
    public Set<ExtendedRosterPacket.Item> getEntries()
    {
        synchronized (extendedRosterListenersAndEntriesLock)
        {
            Set<ExtendedRosterPacket.Item> allEntries = new HashSet<>(entries.size());
            for (ExtendedRosterPacket.Item item : entries.values())
            {
                allEntries.add(item);
            }
            return allEntries;
        }
    }

    /**
     * Builds a full snapshot only to count it, so the cost grows with the roster size.
     */
    public int getEntryCount()
    {
        return getEntries().size();
    }

    /**
     * A null JID returns null without reaching the map, since ConcurrentHashMap rejects null keys.
     */
    public ExtendedRosterPacket.Item getEntry(BareJid jid)
    {
        if (jid == null)
        {
            return null;
        }
        return entries.get(jid);
    }

    /**
     * Merges every non-null item into entries, replacing by JID, and sorts the JIDs: an item with
     * no previous entry goes to the added list; one that differs in any of the ten compared fields
     * goes to updated; an identical one is not reported. Example: a push for a cached JID whose
     * only change is phone gives updated = [that JID] and added = []. An IQ that is not an
     * ExtendedRosterPacket leaves entries alone and fires listeners with two empty lists, so
     * nothing is called.
     */
    private void handleExtendedDataRoster(IQ iq)
    {
        LOGGER.log(Level.FINE, "RosterResultListener received {0}", iq);
        Collection<Jid> unmodifiableEntries = new ArrayList<Jid>();
        Collection<Jid> updatedEntries = new ArrayList<Jid>();
        Collection<Jid> deletedEntries = new ArrayList<Jid>();
        if (iq instanceof ExtendedRosterPacket)
        {
            ExtendedRosterPacket rosterPacket = (ExtendedRosterPacket) iq;
            for (ExtendedRosterPacket.Item item : rosterPacket.getExtendedRosterItems())
            {
                // Null items come from the provider when an item's JID could not be parsed.
                if (item == null)
                {
                    continue;
                }


                // The old value is read before the put so it can be compared; the get and put are
                // two separate steps, not one atomic one.
                ExtendedRosterPacket.Item oldItem = entries.get(item.getJid());
                entries.put(item.getJid(), item);
                if (oldItem == null)
                {
                    unmodifiableEntries.add(item.getJid());
                    continue;
                }
                // name is not part of this comparison, so an item whose only change is its name
                // counts as unchanged.
                if (TextUtils.equals(item.getColor(), oldItem.getColor())
                        && TextUtils.equals(item.getDepartment(), oldItem.getDepartment())
                        && TextUtils.equals(item.getFirstName(), oldItem.getFirstName())
                        && TextUtils.equals(item.getInfo(), oldItem.getInfo())
                        && TextUtils.equals(item.getLastName(), oldItem.getLastName())
                        && TextUtils.equals(item.getPermission(), oldItem.getPermission())
                        && TextUtils.equals(item.getPhone(), oldItem.getPhone())
                        && TextUtils.equals(item.getPriority(), oldItem.getPriority())
                        && TextUtils.equals(item.getShortCode(), oldItem.getShortCode())
                        && TextUtils.equals(item.getRole(), oldItem.getRole()))
                {
                    deletedEntries.add(item.getJid());
                    continue;
                }
                updatedEntries.add(item.getJid());
            }
        }
        fireRosterChangedEvent(unmodifiableEntries, updatedEntries);
    }

    /**
     * Runs handleExtendedDataRoster before notifying load listeners, so onExtendedRosterLoaded
     * already sees the merged entries. An exception from one listener is logged and skips the
     * listeners after it.
     */
    private class ExtendedRosterResultListener implements SuccessCallback<IQ>
    {

        @Override
        public void onSuccess(IQ packet)
        {
            handleExtendedDataRoster(packet);
            try
            {
                synchronized (extendedRosterLoadedListeners)
                {
                    for (ExtendedRosterLoadedListener listener : extendedRosterLoadedListeners)
                    {
                        listener.onExtendedRosterLoaded(ExtendedRoster.this);
                    }
                }
            } catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "RosterLoadedListener threw exception", e);
            }
        }
    }

    /**
     * Answers set requests for the packet's element and namespace: it merges the pushed item and
     * returns a result, or returns an error when the sender or the item count is wrong.
     */
    private final class ExtendedRosterPushListener extends AbstractIqRequestHandler
    {

        private ExtendedRosterPushListener()
        {
            super(ExtendedRosterPacket.ELEMENT, ExtendedRosterPacket.NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.sync);
        }

        @Override
        public IQ handleIQRequest(IQ iq)
        {
            XMPPConnection connection = connection();

            // The handler is registered only for this element and namespace, so the request is
            // expected to be an ExtendedRosterPacket.
            ExtendedRosterPacket extendedRosterPacket = (ExtendedRosterPacket) iq;
            EntityFullJid ourFullJid = connection.getUser();
            // Without a bound resource there is no own JID to check 'from' against, so the push is
            // dropped and null returned.
            if (ourFullJid == null)
            {
                LOGGER.warning("Ignoring roster push " + iq + " while " + connection
                        + " has no bound resource. This may be a server bug.");
                return null;
            }
            EntityBareJid ourBareJid = ourFullJid.asEntityBareJid();
            Jid fromJid = extendedRosterPacket.getFrom();
            // A missing 'from', our full JID (with a warning) and our bare JID all pass; anything
            // else gets service_unavailable. Example: own bare JID a@x and from b@x gives an error
            // and entries stay unchanged.
            if (fromJid != null)
            {
                if (fromJid.equals(ourFullJid))
                {
                    LOGGER.warning(
                            "Received roster push from full JID. This behavior is since RFC 6121 not longer standard compliant. Please ask your server vendor to fix this and comply to RFC 6121 § 2.1.6. IQ roster push stanza: "
                                    + iq);
                } else if (!fromJid.equals(ourBareJid))
                {
                    LOGGER.warning("Ignoring roster push with a non matching 'from' ourJid='" + ourBareJid
                            + "' from='" + fromJid + "'");
                    return IQ.createErrorResponse(iq, StanzaError.Condition.service_unavailable);
                }
            }
            Collection<ExtendedRosterPacket.Item> rosterItems = extendedRosterPacket.getExtendedRosterItems();
            // Only pushes with exactly one item are merged; zero or two items give bad_request.
            // Null items from failed JID parsing count toward the size.
            if (rosterItems.size() != 1)
            {
                LOGGER.warning("Ignoring roster push with not exactly one entry. size=" + rosterItems.size());
                return IQ.createErrorResponse(iq, StanzaError.Condition.bad_request);
            }

            // Runs synchronously, so the result is built only after entries are merged and change
            // listeners have returned.
            ExtendedRoster.this.handleExtendedDataRoster(extendedRosterPacket);

            return IQ.createResultIQ(extendedRosterPacket);
        }
    }
}
