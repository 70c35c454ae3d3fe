/*
 * Request verbs; name() gives the method string sent on the connection.
 */
package com.pelberen.sdk.http;

public enum HttpMethod {
    GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS, TRACE
}
