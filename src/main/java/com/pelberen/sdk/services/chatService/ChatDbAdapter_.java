/*
 * Wraps every write method of ChatDbAdapter in an SQLite transaction on the database handle the
 * caller passes in, so each insert, update or delete commits or rolls back as a whole. Each
 * override begins a transaction, delegates to the parent method, marks success only if the parent
 * returns, and ends the transaction in a finally block. Instances come from getInstance_, whose
 * constructors store the context and then run init_ to fill the inherited fields before any
 * database method is used.
 */
package com.pelberen.sdk.services.chatService;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;

public final class ChatDbAdapter_
    extends ChatDbAdapter
{

    private Context context_;
    /**
     * Set only by the two-argument constructor and left unchanged by rebind, so the attachment
     * helper always gets the fragment given at construction.
     */
    private Object rootFragment_;

    private ChatDbAdapter_(Context context) {
        super(context);
        context_ = context;
        // init_ runs last so the inherited fields are filled from the context just stored.
        init_();
    }

    private ChatDbAdapter_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * Builds a new adapter on every call with nothing cached, so two calls give two separate
     * adapters, each with its own attachment helper.
     */
    public static ChatDbAdapter_ getInstance_(Context context) {
        return new ChatDbAdapter_(context);
    }

    public static ChatDbAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ChatDbAdapter_(context, rootFragment);
    }

    /**
     * Gets the attachment helper from its factory with the current context and root fragment, then
     * copies the context into the inherited field so parent methods use the same context.
     */
    private void init_() {
        chatAttachmentFileHelper = ChatAttachmentFileHelper_.getInstance_(context_, rootFragment_);
        context = context_;
    }

    /**
     * Swaps the context and reruns init_, which obtains a fresh attachment helper for the new
     * context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public long addChatMessage(SQLiteDatabase db, ChatMessage message) {
        long result_;
        // If a transaction is already open on db, Android nests this one inside it, and ending
        // this one without success makes the enclosing transaction roll back too.
        db.beginTransaction();
        try {
            result_ = super.addChatMessage(db, message);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            // Runs on both success and failure so the transaction is always closed; without it the
            // database would stay inside an open transaction.
            db.endTransaction();
        }
        return result_;
    }

    /**
     * The parent's return value is passed back as is, and any returned value commits, because only
     * a thrown exception leads to rollback.
     */
    public String updateChatMessageState(SQLiteDatabase db, String messageId, String conversationId, ChatConversationMessageState chatMessageState) {
        String result_;
        db.beginTransaction();
        try {
            result_ = super.updateChatMessageState(db, messageId, conversationId, chatMessageState);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
        return result_;
    }

    public int updateChatMessageExternalId(SQLiteDatabase db, String messageId, String conversationId, String externalId) {
        int result_;
        db.beginTransaction();
        try {
            result_ = super.updateChatMessageExternalId(db, messageId, conversationId, externalId);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
        return result_;
    }

    public void updateChatMessageAttachedFileStatus(SQLiteDatabase db, String messageId, String conversationId, ChatConversationMessageState chatConversationMessageState) {
        db.beginTransaction();
        try {
            super.updateChatMessageAttachedFileStatus(db, messageId, conversationId, chatConversationMessageState);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateChatMessageAttachedFilePath(SQLiteDatabase db, String messageId, String conversationId, String attachedFilePath) {
        db.beginTransaction();
        try {
            super.updateChatMessageAttachedFilePath(db, messageId, conversationId, attachedFilePath);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateChatMessageAttachedHide(SQLiteDatabase db, String messageId, String conversationId, boolean hide) {
        db.beginTransaction();
        try {
            super.updateChatMessageAttachedHide(db, messageId, conversationId, hide);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The parent's bulk state change is one unit: either all matching messages change or none do.
     */
    public void updateAllChatMessageStateFromProgressToFailed(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            super.updateAllChatMessageStateFromProgressToFailed(db);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
    }

    public int updateConversationDisplayName(SQLiteDatabase db, String conversationId, String displayName) {
        int result_;
        db.beginTransaction();
        try {
            result_ = super.updateConversationDisplayName(db, conversationId, displayName);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
        return result_;
    }

    public Integer removeAllItems(SQLiteDatabase db) {
        Integer result_;
        db.beginTransaction();
        try {
            result_ = super.removeAllItems(db);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
        return result_;
    }

    /**
     * A false result from the parent is still committed, since the transaction is marked
     * successful whenever no exception is thrown.
     */
    public boolean removeMessage(SQLiteDatabase db, String messageId, String conversationId) {
        boolean result_;
        db.beginTransaction();
        try {
            result_ = super.removeMessage(db, messageId, conversationId);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
        return result_;
    }

    public boolean removeChatConversation(SQLiteDatabase db, String conversationId) {
        boolean result_;
        db.beginTransaction();
        try {
            result_ = super.removeChatConversation(db, conversationId);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
        return result_;
    }

    public void resetAllChatConversation(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            super.resetAllChatConversation(db);
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ChatDbAdapter_", "Error in transaction", e);
            throw (e);
        } finally {
            db.endTransaction();
        }
    }

}
