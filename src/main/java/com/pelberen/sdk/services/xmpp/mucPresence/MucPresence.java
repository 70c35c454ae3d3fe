/*
 * IQ with a query child in pelberen:muc:presence that serves two directions: built with a room
 * jid, it is the request MucPresenceManager sends; built by MucPresenceProvider, it collects one
 * Item per member presence from the reply, keyed by name.
 */
package com.pelberen.sdk.services.xmpp.mucPresence;

import android.text.TextUtils;

import com.pelberen.sdk.services.xmpp.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class MucPresence extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "pelberen:muc:presence";

    private final Map<String, Item> mucPresences;

    public MucPresence(String jid) {
        super(ELEMENT, NAMESPACE);
        mucPresences = new HashMap<>();
        addExtension(new MucField(jid));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Writes the query child as a self-closing element, with no children of its own.
        xml.setEmptyElement();
        return xml;
    }

    public void addMucPresenceChildElement(Item childElement) {
        // Items with a null or empty name are dropped, and a later item with the same name
        // replaces the earlier one.
        if (!TextUtils.isEmpty(childElement.getName())) {
            mucPresences.put(childElement.getName(), childElement);
        }
    }

    public ArrayList<Item> getMucPresences() {
        // Returns a new list on each call, so changing the list leaves the map untouched; its
        // order follows the HashMap and is not fixed.
        return new ArrayList(mucPresences.values());
    }

    public static class Item {
        public static final String NAME = "name";
        public static final String STATUS = "status";
        public static final String NICK = "nick";

        private String name;

        private Show show;

        private String nick;


        public Show getShow() {
            return show;
        }

        public String getNick() {
            return nick;
        }

        public String getName() {
            return name;
        }

        public void setShow(Show show) {
            this.show = show;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
