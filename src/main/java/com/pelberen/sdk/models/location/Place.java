/*
 * Place record with string coordinates, a display name and a nested Address. It offers parsed
 * coordinates and short address text. getFullAddress joins the street with the area from
 * Address.getArea, which in turn joins city or town with country; each join skips empty parts, so
 * no stray separators appear.
 */
package com.pelberen.sdk.models.location;

import android.text.TextUtils;

@SuppressWarnings("deprecation")
public class Place {

    private String lat;
    private String lon;
    private String display_name;

    private Address address;

    /**
     * Parses both coordinates. If parsing fails, the stack trace is printed and any value not yet
     * parsed stays 0; for example, lat "12.5" with lon "x" gives LatLon(12.5, 0).
     */
    public LatLon getLat() {
        double d1 = 0, d2 = 0;
        try {
            d1 = Double.parseDouble(lat);
            d2 = Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new LatLon(d1 , d2);
    }

    public String getStreet() {
        // Returns an empty string when there is no address, and getArea below does the same.
        return address != null? address.getRoad() : "";
    }

    public String getArea() {
        return address != null? address.getArea() : "";
    }

    /**
     * Plain substring test on display_name, so matching is case-sensitive.
     */
    public boolean isPlace(String text) {
        return display_name.contains(text);
    }

    public String getFullAddress() {
        StringBuilder builder = new StringBuilder("");
        String street = getStreet();
        String area = getArea();
        String separator = "";
        // The separator is set only after a street is added. For example, street "Main St" with
        // area "Rye, UK" gives "Main St, Rye, UK", and an empty street returns the area alone.
        if (!TextUtils.isEmpty(street)) {
            builder.append(street);
            separator = ", ";
        }
        if (!TextUtils.isEmpty(area)) {
            builder.append(separator).append(area);
        }

        return builder.toString();
    }

    /**
     * Non-static inner class, so each Address belongs to an enclosing Place.
     */
    public class Address {

        private String road = "";
        private String country = "";
        private String city = "";
        private String town = "";

        public String getCountry() {
            return country;
        }

        public String getRoad() {
            return road;
        }

        public String getCity() {
            // Uses town when city is null or empty.
            return TextUtils.isEmpty(city) ? town : city;

        }

        public String getArea() {
            StringBuilder builder = new StringBuilder("");
            String city = getCity();
            String country = getCountry();
            String separator = "";
            // For example, an empty city with town "Rye" and country "UK" gives "Rye, UK"; when
            // all are empty the result is an empty string.
            if (!TextUtils.isEmpty(city)) {
                builder.append(city);
                separator = ", ";
            }
            if (!TextUtils.isEmpty(country)) {
                builder.append(separator).append(country);
            }

            return builder.toString();
        }
    }
}
