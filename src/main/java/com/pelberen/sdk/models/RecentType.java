/*
 * Names the kinds of recent entries, from All through HomeCallLogs, with no extra data or methods.
 */
package com.pelberen.sdk.models;

public enum RecentType {
    All,
    Ptt,
    Ptv,
    Chat,
    Emergency,
    HomeCallLogs
}
