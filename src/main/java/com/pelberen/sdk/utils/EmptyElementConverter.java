/*
 * Simple XML string converter that reads an empty element as "" and writes null or "" as an empty
 * value.
 */
package com.pelberen.sdk.utils;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EmptyElementConverter implements Converter<String> {

    public EmptyElementConverter() {
        super();
    }

    @Override
    public String read(InputNode value) throws Exception {
        // An empty node returns "" here instead of whatever getValue gives.
        if (value.isEmpty()) {
            return "";
        }

        return value.getValue();
    }

    @Override
    public void write(OutputNode node, String value) throws Exception {
        // Both null and "" are written as an empty value, so the element is still emitted.
        if (value == null || value.isEmpty()) {
            node.setValue("");
        } else {
            node.setValue(value);
        }
    }
}
