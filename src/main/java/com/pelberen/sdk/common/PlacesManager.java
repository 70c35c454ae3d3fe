/*
 * Finds places that match a search term over HTTP and parses the JSON reply into a list of Place.
 * The request URL comes from a string resource, formatted with the encoded term, an optional
 * country filter and the network country code from the telephony service. getPlaces returns null
 * when the HTTP call yields no data.
 */
package com.pelberen.sdk.common;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelberen.sdk.R;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.models.location.Place;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlacesManager {

    HttpManager httpManager;

    public List<Place> getPlaces(Context context, String searchTerm, boolean restrictToContextCountryCode) {
        String countryCode = getCurrentCountryCode(context);
        // When restricted, the filter is "&countrycodes=" plus the code, for example
        // "&countrycodes=de"; otherwise it is empty.
        String isoCountryCode = restrictToContextCountryCode ? "&countrycodes=" + countryCode : "";
        // Uri.encode escapes spaces and reserved characters so the term fits inside a query
        // parameter.
        String url = String.format(context.getString(R.string.place_autocomplete_url), Uri.encode(searchTerm), isoCountryCode, countryCode);

        byte[] data = httpManager.get(url);
        if (data != null) {
            // The reply bytes are decoded with the platform default charset before Gson parses
            // them.
            String msg = new String(data);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Place>>() {}.getType();
            return gson.fromJson(msg, listType);
        }

        return null;
    }

    public String getCurrentCountryCode(Context context) {
        if (context == null) {
            return null;
        }

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }

        String countryCode = telephonyManager.getNetworkCountryIso();
        if (countryCode == null) {
            return null;
        }

        // Lowercased so the value is the same whatever case the telephony service returns.
        return countryCode.toLowerCase();
    }
}
