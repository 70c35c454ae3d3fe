/*
 * Simple XML mapping for a presence document: a root presence element in the PIDF namespace that
 * also binds the wb prefix to the extension namespace Tuple uses. It carries an entity attribute
 * and one tuple element per Tuple.
 */
package com.pelberen.sdk.models.presence;

import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Represents the presence RFC3863 XML structure
 */

@NamespaceList({
        @Namespace(reference = "urn:ietf:params:xml:ns:pidf"),
        @Namespace(prefix = "wb", reference = "urn:vellerex:pelberen:extensions")
})
@Root(name="presence")
public class PresenceRfc3863 {

    @Attribute
    private String entity;

    // inline=true writes each Tuple directly under presence with no wrapping list element, and
    // required=true makes at least the list mandatory when reading.
    @ElementList(entry="tuple", inline=true, required=true)
    private Collection<Tuple> tuples;


    public PresenceRfc3863() {
    }

    // Stores the given collection itself rather than a copy, so later changes to it appear when
    // the object is serialised.
    public PresenceRfc3863(String id, Collection<Tuple> contactId) {
        entity = id;
        tuples = contactId;
    }

    public String getEntity () {
        return entity;
    }

    public Collection<Tuple> getTuples () {
        return tuples;
    }
}
