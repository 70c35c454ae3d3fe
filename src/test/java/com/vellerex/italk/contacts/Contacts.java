package com.vellerex.italk.contacts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The data file's users that the contacts tests use, and what the REST stand-in keeps. */
final class Contacts {
    static final String ALICE_IMEI = "356938035643801";
    static final String BOB_IMEI = "356938035643802";

    private Contacts() {
    }

    /** An entry of the REST stand-in's changed state for a user, e.g. ("mutedGroups", "alice"). */
    static List<String> restState(String table, String userId) throws IOException {
        List<String> ids = new ArrayList<>();
        try (Reader in = new FileReader("stubs/server/run/state.json")) {
            JsonObject state = JsonParser.parseReader(in).getAsJsonObject();
            if (state.has(table) && state.getAsJsonObject(table).has(userId)) {
                for (JsonElement id : state.getAsJsonObject(table).getAsJsonArray(userId)) {
                    ids.add(id.getAsString());
                }
            }
        }
        return ids;
    }

    /**
     * Bob creates an ad-hoc PTT group of bob and alice that ends after the given seconds (as his
     * device would); its id.
     */
    static String adhocGroupOfBob(String name, long seconds) throws IOException {
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String ends = utc.format(new java.util.Date(System.currentTimeMillis() + seconds * 1000));
        String reply = rest(BOB_IMEI, "POST", "/groups/", "{\"displayName\":\"" + name + "\",\"groupType\":\"PTT\","
                + "\"expirationTime\":\"" + ends + "\",\"members\":[{\"userId\":\"alice\"}]}");
        return JsonParser.parseString(reply).getAsJsonObject().get("GroupId").getAsString();
    }

    /** The ad-hoc groups the REST stand-in keeps, by id. */
    static JsonObject adhocGroups() throws IOException {
        JsonObject groups = new JsonObject();
        try (Reader in = new FileReader("stubs/server/run/state.json")) {
            for (JsonElement group : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("adhocGroups")) {
                groups.add(group.getAsJsonObject().get("groupId").getAsString(), group);
            }
        }
        return groups;
    }

    /**
     * A call to the REST stand-in as the user of the IMEI (signed in by device), as the operator's
     * console or that user's other device would make it; the answer's body.
     */
    static String rest(String imei, String method, String path, String body) throws IOException {
        Properties endpoints = new Properties();
        try (InputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        String auth = endpoints.getProperty("pref_request_wb_auth_url");
        String login = call("POST", auth + "/loginByDevice", null,
                "{\"imei\":\"" + imei + "\",\"appId\":\"com.vellerex.italk\",\"clientAppId\":\"test\"}");
        String token = JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString();
        return call(method, endpoints.getProperty("pref_wss_url") + path, token, body);
    }

    private static String call(String method, String url, String token, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod(method);
        if (token != null) {
            http.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
