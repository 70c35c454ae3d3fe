/*
 * Checked exception with an optional message and cause; each constructor passes its arguments
 * straight to Exception.
 */
package com.pelberen.sdk.http;

public class HttpException extends Exception {

    public HttpException() {
        super();
    }
    public HttpException(String message) {
        super(message);
    }
    public HttpException(Throwable cause) {
        super(cause);
    }
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
