package com.pelberen.sdk.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    /**
     * Null-safe equality: two nulls are equal, a null and a string are not.
     */
    public static boolean compare(String first, String second) {
        return TextUtils.equals(first, second);
    }

    /**
     * Like compare, but null and "" count as the same empty value.
     */
    public static boolean compareEmptyStrings(String first, String second) {
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {
            return true;
        }
        return TextUtils.equals(first, second);
    }

    /**
     * True when the whole string parses as an int, e.g. "-12" but not "12.5", "" or null.
     */
    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Natural order, where digit runs compare as numbers: "user9" comes before "user10". A null
     * counts as "".
     */
    public static int NaturalStringCompare(String first, String second) {
        return new AlphanumComparator().compare(first != null ? first : "", second != null ? second : "");
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it. A null stream gives null.
     */
    public static String convertStreamToString(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int size;
            while ((size = stream.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            stream.close();
        }
    }
}
