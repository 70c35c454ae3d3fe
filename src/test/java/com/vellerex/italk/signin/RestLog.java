package com.vellerex.italk.signin;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

/** What the REST stand-in received and printed (stubs/server/run/rest.log). */
final class RestLog {

    private RestLog() {
    }

    /** The stand-ins' addresses on this machine (stubs/server/run/endpoints.properties). */
    static Properties endpoints() throws IOException {
        Properties endpoints = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        return endpoints;
    }

    static List<String> lines() throws IOException {
        return Files.readAllLines(Paths.get(endpoints().getProperty("stub.rest_log")), StandardCharsets.UTF_8);
    }

    static long count(String text) throws IOException {
        return lines().stream().filter(line -> line.contains(text)).count();
    }

    /** The last code of that kind ("PCL", "web page") the stand-in "sent" to the user's phone, read from its log. */
    static String code(String kind, String userId) throws IOException {
        List<String> lines = lines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("[OTP] " + kind + " code for ") && lines.get(i).contains(" (user " + userId + "): ")) {
                return lines.get(i).substring(lines.get(i).length() - 6);
            }
        }
        throw new AssertionError("no " + kind + " code sent to " + userId);
    }
}
