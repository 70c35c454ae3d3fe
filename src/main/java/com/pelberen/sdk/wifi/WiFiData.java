package com.pelberen.sdk.wifi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The access points of one scan.
 */
public class WiFiData {
    private final List<WiFiDetail> wiFiDetails;

    public WiFiData(List<WiFiDetail> wiFiDetails) {
        this.wiFiDetails = wiFiDetails;
    }

    /**
     * Returns a new list, in scan order, of the details the filter accepts, so the caller may sort
     * or change it.
     */
    public List<WiFiDetail> getWiFiDetails(Predicate<WiFiDetail> filter) {
        List<WiFiDetail> result = new ArrayList<>();
        for (WiFiDetail wiFiDetail : wiFiDetails) {
            if (filter.test(wiFiDetail)) {
                result.add(wiFiDetail);
            }
        }
        return result;
    }
}
