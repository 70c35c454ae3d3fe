package com.pelberen.sdk.models;

/**
 * Outcome of an ad hoc group creation: on success the new group id, otherwise the error type.
 */
public class AddHockGroupCreationResponse {
    private final boolean result;
    private String groupId;
    private AddHockGroupCreationErrorType errorType;

    public AddHockGroupCreationResponse(boolean result, String groupId) {
        this.result = result;
        this.groupId = groupId;
    }

    public AddHockGroupCreationResponse(boolean result, AddHockGroupCreationErrorType errorType) {
        this.result = result;
        this.errorType = errorType;
    }

    public boolean getResult() {
        return result;
    }

    public String getGroupId() {
        return groupId;
    }

    public AddHockGroupCreationErrorType getErrorType() {
        return errorType;
    }
}
