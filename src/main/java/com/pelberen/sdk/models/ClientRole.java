package com.pelberen.sdk.models;

/**
 * The role the client logs in as. Sent in the login body as "clientRole" through toString(), so
 * the constant name is the wire value.
 */
public enum ClientRole {
    Dispatcher
}
