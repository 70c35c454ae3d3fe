/*
 * Models an IQ in the online-presence namespace that serves two roles: as a request it is sent
 * with an empty query element, and as a parsed result it holds Items keyed by user name. The
 * provider adds Items through addUserPresenceChildElement while parsing, and callers read them
 * back as a fresh list from getPresences, in HashMap order.
 */
package com.pelberen.sdk.services.xmpp.usersPresence;

import android.text.TextUtils;

import com.pelberen.sdk.services.xmpp.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class UsersPresence extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "pelberen:online:presence";

    private final Map<String, Item> presences;

    public UsersPresence() {
        super(ELEMENT, NAMESPACE);
        presences = new HashMap<>();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        // The child element is always written empty, so Items held in presences are never
        // serialized and only carry parsed results.
        xml.setEmptyElement();
        return xml;
    }

    public void addUserPresenceChildElement(Item item) {
        // Items with a null or empty name are dropped, and a later Item with the same name
        // replaces the earlier one.
        if (!TextUtils.isEmpty(item.getName()))
            presences.put(item.getName(), item);
    }

    public ArrayList<Item> getPresences() {
        // Returns a new list on each call, so callers can't change the map through it; the order
        // follows the HashMap, not the parse order.
        return new ArrayList<>(presences.values());
    }

    public static class Item {

        /**
         * Attribute names that UsersPresenceProvider.parseItem reads from each online_presence
         * tag.
         */
        public static final String NAME = "name";
        public static final String NICK = "nick";
        public static final String SHOW = "show";
        public static final String STATUS = "status";

        private String name;
        private Show show;
        private String nick;
        private String status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Show getShow() {
            return show;
        }

        public void setShow(Show show) {
            this.show = show;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
