/*
 * Lists message delivery states with int codes. toString gives the constant name.
 */
package com.pelberen.sdk.models.chat;

public enum ChatConversationMessageState {
    Created(0),
    Sending(1),
    Answered(2),
    Failed(3),
    DisplayNotificationFailed(4),
    DeliverNotificationFailed(5),
    Delivered(6),
    Displayed(7),
    /**
     * Declared before Completed but given code 9 against Completed's 8, so ordinal order and code
     * order differ. Compare states through get(), not ordinal().
     */
    InProgress(9),
    Completed(8);

    private int value;

    private ChatConversationMessageState(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.name();
    }

    public int get() {
        return this.value;
    }

    /**
     * A code with no matching state, such as 10, returns null.
     */
    public static ChatConversationMessageState fromValue(int value) {
        for (ChatConversationMessageState s : values()) {
            if (s.value == value)
                return s;
        }
        return null;
    }
}
