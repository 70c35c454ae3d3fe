/*
 * One tuple of the presence document: an id attribute plus a status element holding the basic
 * status, an optional note and two optional extension-namespace elements, location and
 * isEmergency. The optional string elements are read and written through EmptyElementConverter.
 * The emergency flag is kept as the text "true" or "false", not as a boolean.
 */
package com.pelberen.sdk.models.presence;

import com.pelberen.sdk.utils.EmptyElementConverter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "tuple")
 public class Tuple {

    @Attribute
    private String id;


    @Element (name="basic")
    @Path("status")
    private BasicStatus basicStatus;


    @Element (required = false)
    @Path("status")
    @Convert(value = EmptyElementConverter.class)
    private String note;


    /**
     * Lives in the extension namespace, which the enclosing presence root binds to the wb prefix.
     */
    @Element (required = false)
    @Namespace(reference = "urn:vellerex:pelberen:extensions")
    @Path("status")
    @Convert(value = EmptyElementConverter.class)
    private String location;


    @Element (required = false)
    @Namespace(reference = "urn:vellerex:pelberen:extensions")
    @Path("status")
    @Convert(value = EmptyElementConverter.class)
    private String isEmergency;

    public Tuple() {
    }

    /**
     * Always sets isEmergency to "false", so a tuple built this way still writes the flag.
     */
    public Tuple(String id, BasicStatus basicNav, String noteNav, String locationNav) {
        this.id = id;
        basicStatus = basicNav;
        note = noteNav;
        location = locationNav;
        isEmergency = "false";
    }

    /**
     * Runs the four-argument constructor first, then overwrites its "false" with String.valueOf,
     * which gives "true" or "false".
     */
    public Tuple(String id, BasicStatus basicNav, String noteNav, String locationNav, boolean emergent) {
        this(id,basicNav,noteNav,locationNav);
        isEmergency = String.valueOf(emergent);
    }

    public BasicStatus getBasicStatus() {
        return basicStatus;
    }

    public String getNote() {
        return note;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns the raw text, or null when a parsed document lacked the element, so callers compare
     * strings rather than read a boolean.
     */
    public String getIsEmergency() {
        return isEmergency;
    }
}
