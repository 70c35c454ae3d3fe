/*
 * Converts between ActiveSpeakerNotification objects and XML text using a Simple XML Persister
 * with an AnnotationStrategy, so converters named by annotations on the model take effect. Both
 * directions catch every exception and log it; a failed parse returns null and a failed write
 * returns an empty string.
 */
package com.pelberen.sdk.utils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.ActiveSpeakerNotification;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class ActiveSpeakerNotificationParser {

    private static final String LOG_TAG = ActiveSpeakerNotification.class.getSimpleName();

    public static ActiveSpeakerNotification TryParse(String body) {
        ActiveSpeakerNotification activeSpeakerNotificationParser;
        // Escapes each ampersand that doesn't start an entity or character reference, so the
        // parser accepts it: "a & b" becomes "a &amp; b", while "&lt;" and "&#38;" are left as
        // they are.
        body = body.replaceAll("&(?!(?:[A-Za-z][A-Za-z0-9]*|#[0-9]+|#[xX][0-9A-Fa-f]+);)", "&amp;");
        // Only CRLF pairs are removed; a lone "\n" stays in the text.
        body = body.replace("\r\n", "");
        Serializer serializer = new Persister(
                new AnnotationStrategy());
        try {
            activeSpeakerNotificationParser = serializer.read(ActiveSpeakerNotification.class, body);
        } catch (Exception e) {
            activeSpeakerNotificationParser = null;
            Logger.error(LOG_TAG, "TryParse(): Failed to parse xml:", e);
        }

        return activeSpeakerNotificationParser;
    }

    public static String TryParse(ActiveSpeakerNotification activeSpeakerNotification) {
        String body = "";

        // This declaration is written at the start of the output.
        Format format = new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>");
        Serializer serializer = new Persister(new AnnotationStrategy(), format);
        ByteArrayOutputStream bodyByteArrayOutputStream = new ByteArrayOutputStream();
        try {
            serializer.write(activeSpeakerNotification, bodyByteArrayOutputStream);
            // The bytes are decoded as UTF-8 to produce the returned string.
            body = bodyByteArrayOutputStream.toString("utf8");
        } catch (Exception e) {
            Logger.error(LOG_TAG, "TryParse(): Failed to parse activeSpeakerNotification object:", e);
        }

        return body;
    }
}
