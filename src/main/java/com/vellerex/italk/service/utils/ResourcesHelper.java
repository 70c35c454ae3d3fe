/*
 * Static helpers that read strings and raw resources through the context returned by
 * iTalkApp.getContext().
 */
package com.vellerex.italk.service.utils;

import com.vellerex.italk.iTalkApp;
import com.pelberen.sdk.common.Logger;

import java.io.IOException;
import java.io.InputStream;

public class ResourcesHelper {

    private static final String LOG_TAG = ResourcesHelper.class.getSimpleName();


    public static String getString(int stringId){

        return iTalkApp.getContext().getString(stringId);
    }

    public static String getRawFile(int rawId){
        try (InputStream is = iTalkApp.getContext().getResources().openRawResource(rawId)) {
            // The buffer is sized by available() and filled with a single read, and the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "getRawFile(): Error :", e);
        }
        // After an IOException is logged, callers get an empty string rather than null.
        return "";
    }
}
