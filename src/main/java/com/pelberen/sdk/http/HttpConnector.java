package com.pelberen.sdk.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens one connection to a fixed URL, carrying the server API version and, when set, the
 * authorization header. A new connector is made for every attempt, so each gets a fresh
 * connection.
 */
public class HttpConnector {
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String API_VERSION_HEADER = "Api-Version";

    private final String url;
    private final String apiVersion;
    private String authorization;

    public HttpConnector(String url, String apiVersion) {
        this.url = url;
        this.apiVersion = apiVersion;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    /**
     * The connection is not yet connected, so the caller can still set the method, timeouts and
     * further headers. A malformed URL or an unsupported scheme throws.
     */
    public HttpURLConnection createConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty(API_VERSION_HEADER, apiVersion);
        if (authorization != null) {
            connection.setRequestProperty(AUTHORIZATION_HEADER, authorization);
        }
        return connection;
    }
}
