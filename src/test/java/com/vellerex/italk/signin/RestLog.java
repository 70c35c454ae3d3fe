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

    static List<String> lines() throws IOException {
        Properties endpoints = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        return Files.readAllLines(Paths.get(endpoints.getProperty("stub.rest_log")), StandardCharsets.UTF_8);
    }

    static long count(String text) throws IOException {
        return lines().stream().filter(line -> line.contains(text)).count();
    }

    /** The last PCL code the stand-in "sent" to the phone number, read from its log. */
    static String pclCode(String phone) throws IOException {
        List<String> lines = lines();
        String prefix = "[OTP] PCL code for " + phone + " ";
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i).substring(lines.get(i).length() - 6);
            }
        }
        throw new AssertionError("no PCL code sent to " + phone);
    }
}
