package com.pelberen.sdk.models.chat;

/**
 * Placeholder item shown at the end of a chat list while older messages load.
 */
public class ChatLoadingItem extends BaseChatMessage {
}
