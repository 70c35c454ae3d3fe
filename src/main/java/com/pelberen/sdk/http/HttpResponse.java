package com.pelberen.sdk.http;

/**
 * Result of one HTTP exchange. A text answer (or any error answer) fills body; any other successful
 * answer fills buffer with the raw bytes. code is -1 when no answer arrived.
 */
public class HttpResponse {
    private boolean succeeded;
    private String body;
    private int code;
    private String message;
    private byte[] buffer;

    public HttpResponse(boolean succeeded, String body, int code, String message, byte[] buffer) {
        this.succeeded = succeeded;
        this.body = body;
        this.code = code;
        this.message = message;
        this.buffer = buffer;
    }

    /**
     * Starts as not succeeded with no body; the caller fills the rest once it has read the answer.
     */
    public HttpResponse(int code) {
        this.code = code;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    @Override
    public String toString() {
        return "HttpResponse {" +
                "succeeded=" + succeeded +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}
