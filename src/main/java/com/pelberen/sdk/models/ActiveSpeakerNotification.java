/*
 * Binds an "active-speaker-report" XML element to public fields via Simple XML; strict = false
 * skips child elements that have no matching field.
 */
package com.pelberen.sdk.models;

import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.utils.EmptyElementConverter;
import com.pelberen.sdk.utils.MediaTypeElementConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "active-speaker-report", strict = false)
public class ActiveSpeakerNotification {

    /**
     * Required by default, so parsing fails when this element is missing; its text is read through
     * EmptyElementConverter.
     */
    @Element()
    @Convert(EmptyElementConverter.class)
    public String activeSpeaker;


    @Element()
    @Convert(EmptyElementConverter.class)
    public String displayName;

    /**
     * Optional; stays null when the element is absent.
     */
    @Element(required = false)
    @Convert(MediaTypeElementConverter.class)
    public MediaType mediaType;
}
