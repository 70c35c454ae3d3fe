package com.pelberen.sdk.models;

/**
 * Why an ad hoc group was not created.
 */
public enum AddHockGroupCreationErrorType {
    groupAlreadyExist,
    userForbidden,
    onlyOneContactSelected
}
