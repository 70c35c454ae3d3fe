package com.pelberen.sdk.models.presence;

/**
 * The PIDF basic status of a tuple (RFC 3863). The constant names are the element text, which
 * the XML serializer reads and writes through name().
 */
public enum BasicStatus {
    open,
    closed
}
