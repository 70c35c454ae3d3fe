/*
 * Holds one request's method, content type and body bytes for HttpManager's single-attempt sender.
 * An empty or null content type sets no Content-Type header, and a null body writes nothing.
 */
package com.pelberen.sdk.http;

import java.net.MalformedURLException;

public class HttpRequest {
    private static final String LOG_TAG = HttpRequest.class.getSimpleName();

    private final HttpMethod method;
    private final byte[] data;
    private String contentType;

    public HttpRequest(HttpMethod method, String contentType, byte[] data) throws MalformedURLException {
        this.method = method;
        this.contentType = contentType;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }
}
