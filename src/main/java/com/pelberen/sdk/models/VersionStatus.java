package com.pelberen.sdk.models;

/**
 * Result of comparing the installed version with the server's minimum and latest versions.
 */
public enum VersionStatus {
    UP_TO_DATE,
    UPGRADE_AVAILABLE,
    OUT_DATED
}
