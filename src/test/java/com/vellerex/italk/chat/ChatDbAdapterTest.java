/*
 * Checks ChatDbAdapter's lookups by stanza id against Robolectric's app database. Each test adds
 * outgoing messages through a helper and then either updates a receipt's state or asks whether a
 * stanza id exists. Both checks rely on the same stanza id living in two conversations at once.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.services.chatService.ChatDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The chat database: a receipt finds its message by stanza id, within its conversation only. */
@RunWith(RobolectricTestRunner.class)
public class ChatDbAdapterTest {

    private final ChatDbAdapter adapter = new ChatDbAdapter(RuntimeEnvironment.getApplication());
    /**
     * Both are fields, so each test method gets its own adapter and handle.
     */
    private final SQLiteDatabase db = adapter.getWritableDatabase();

    /**
     * Adds an outgoing message in the Sending state and returns the row id that addChatMessage
     * gives.
     */
    private long add(String conversationId, String stanzaId) {
        ChatMessage message = new ChatMessage();
        message.setChatConversationId(conversationId);
        message.setExternalId(stanzaId);
        message.setOutGoing(true);
        message.setMessage("hello");
        message.setDate(new Date());
        message.setState(ChatConversationMessageState.Sending);
        return adapter.addChatMessage(db, message);
    }

    @Test
    public void receiptUpdatesOnlyItsConversationsMessage() {
        long toBob = add("bob", "stanza-1");
        // Same stanza id, other conversation: only the conversation tells the two rows apart.
        long toCarol = add("carol", "stanza-1");

        // The update returns the id of the message it changed, as a string.
        assertEquals(Long.toString(toBob), adapter.updateChatMessageState(db, "bob", "stanza-1", ChatConversationMessageState.Delivered));
        assertEquals(ChatConversationMessageState.Delivered, adapter.getChatMessageByMessageId(db, Long.toString(toBob)).getState());
        // Carol's copy keeps Sending even though its stanza id matched.
        assertEquals(ChatConversationMessageState.Sending, adapter.getChatMessageByMessageId(db, Long.toString(toCarol)).getState());

        // An unknown stanza id gives an empty string.
        assertEquals("", adapter.updateChatMessageState(db, "bob", "stanza-2", ChatConversationMessageState.Delivered));
    }

    @Test
    public void archivedCopyIsKnownByStanzaId() {
        add("bob", "stanza-1");
        assertTrue(adapter.messageExistsByStanzaId(db, "bob", "stanza-1"));
        // The stanza id alone does not count; it must belong to the given conversation.
        assertFalse(adapter.messageExistsByStanzaId(db, "carol", "stanza-1"));
    }
}
