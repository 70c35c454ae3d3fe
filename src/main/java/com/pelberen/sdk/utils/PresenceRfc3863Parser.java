/*
 * Converts presence documents between XML text and PresenceRfc3863 objects with a Simple XML
 * Persister whose AnnotationStrategy honours @Convert annotations on the model. Neither direction
 * throws: failures are logged, and reading then gives null while writing gives an empty string.
 */
package com.pelberen.sdk.utils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.presence.PresenceRfc3863;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class PresenceRfc3863Parser {

    private static String LOG_TAG = "com.pelberen.sdk.utils.PresenceRfc3863Parser";

    public static PresenceRfc3863 TryParse(String source) {
        PresenceRfc3863 result = null;

        Serializer serializer = new Persister(new AnnotationStrategy());
        try {
            result = serializer.read(PresenceRfc3863.class, source);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "TryParse(): Failed to parse xml:", e);
        }

        return result;
    }

    public static String TryParse(PresenceRfc3863 presenceObj) {
        String resultStr = "";

        Serializer serializer = new Persister(new AnnotationStrategy());
        try {
            ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
            serializer.write(presenceObj, resultStream);
            // Decodes the written bytes as UTF-8; each call builds its own serializer and stream,
            // so calls share no state.
            resultStr = resultStream.toString("utf8");
        } catch (Exception e) {
            Logger.error(LOG_TAG, "TryParse(): Failed to parse presence object:", e);
        }

        return resultStr;
    }
}
