package com.pelberen.sdk.models.chat;

/**
 * Common type of the items of a chat list: stored messages (ChatMessage) and the loading
 * placeholder (ChatLoadingItem).
 */
public abstract class BaseChatMessage {
}
