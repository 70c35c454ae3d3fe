/*
 * Maps MediaType to and from an XML element's text for the Simple XML framework, using the enum
 * constant name.
 */
package com.pelberen.sdk.utils;

import com.pelberen.sdk.models.sip.MediaType;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class MediaTypeElementConverter implements Converter<MediaType> {

    @Override
    public MediaType read(InputNode node) throws Exception {

        // A null value is written as empty text, which reads back as None; any other text must
        // equal a constant name exactly or valueOf throws.
        if (node.isEmpty())
            return MediaType.None;

        String text = node.getValue();
        return MediaType.valueOf(text);
    }

    @Override
    public void write(OutputNode node, MediaType value) throws Exception {
        if (value == null) {
            node.setValue("");
        } else {
            String stringValue = value.name();
            node.setValue(stringValue);
        }
    }
}
