package com.pelberen.sdk.models;

/**
 * The JSON body of a failed group creation, e.g. {"errorCode": 1012}. Filled by Gson only.
 */
public class AddHockGroupCreationError {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
