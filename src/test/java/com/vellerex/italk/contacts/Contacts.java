package com.vellerex.italk.contacts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** The data file's users that the contacts tests use, and what the REST stand-in keeps. */
final class Contacts {
    static final String ALICE_IMEI = "356938035643801";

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
}
