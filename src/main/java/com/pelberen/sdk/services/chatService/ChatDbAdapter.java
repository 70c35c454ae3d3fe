/*
 * Stores chat conversations and their messages in a local SQLite database through Android's
 * SQLiteOpenHelper, and maps rows to and from ChatConversation, ChatMessage and ChatAttachment
 * objects. Callers pass in the SQLiteDatabase for each call. The methods open and close only their
 * own cursors, and most of them catch exceptions, log them and return an empty value such as 0,
 * "", null or an empty list. Dates are written as text with one shared pattern, and every query
 * that sorts or compares by time relies on that text sorting in time order. One private cursor
 * reader turns message rows into objects, and the conversation list, paging, search, lookup and
 * upgrade backfill methods all share it.
 */
package com.pelberen.sdk.services.chatService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.utils.LocationHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatDbAdapter extends SQLiteOpenHelper {

    private static final String LOG_TAG = ChatDbAdapter.class.getCanonicalName();
    private static final String DB_NAME = "Chat.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on existing
     * installs. Any column added to a create statement below also needs an oldVersion < N block
     * there, or upgraded databases will lack it while new ones have it.
     */
    private static final int DB_VERSION = 13;
    private static final String TEXT_TYPE = "TEXT";
    private static final String INTEGER_TYPE = "INTEGER";

    /**
     * Pattern for every date column. It is zero-padded and puts the most significant field first,
     * so text comparisons such as Date > '...' in the queries below order the same way as time,
     * and SQLite's datetime() accepts it for ORDER BY. It uses the default time zone.
     * SimpleDateFormat is not thread-safe, and this one instance serves every method of the
     * adapter.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Context context;
    ChatAttachmentFileHelper chatAttachmentFileHelper;

    /**
     * Names the file Chat.db at DB_VERSION with the default cursor factory. SQLiteOpenHelper opens
     * the file lazily when a readable or writable handle is first requested, and that is when
     * onCreate or onUpgrade runs.
     */
    public ChatDbAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ChatConversationsTable.SQL_CREATE_ENTRIES);
        db.execSQL(ChatMessageTable.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        // Databases older than 3 are rebuilt from the current create statements, and their stored
        // rows are lost. Returning here skips the ALTER steps, because the fresh tables already
        // have those columns, and it also skips the chatParticipant drop at the end.
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS " + ChatConversationsTable.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ChatMessageTable.TABLE_NAME);
            db.execSQL(ChatConversationsTable.SQL_CREATE_ENTRIES);
            db.execSQL(ChatMessageTable.SQL_CREATE_ENTRIES);
            return;
        }
        // Adding a nullable TEXT column keeps existing rows, which read NULL for it until written.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + ChatConversationsTable.TABLE_NAME + " ADD COLUMN "
                    + ChatConversationsTable.COLUMN_IMAGE_URI + " " + TEXT_TYPE);
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_EXTERNAL_ID + " " + TEXT_TYPE);
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_ATTACHED_FILE_PATH + " " + TEXT_TYPE);
        }
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE " + ChatConversationsTable.TABLE_NAME + " ADD COLUMN "
                    + ChatConversationsTable.COLUMN_LAST_UPDATED_DATE + " " + TEXT_TYPE);
        }
        if (oldVersion < 8) {
            // The first-date column has to exist before the backfill below runs, because
            // getChatConversations selects it by name.
            db.execSQL("ALTER TABLE " + ChatConversationsTable.TABLE_NAME + " ADD COLUMN "
                    + ChatConversationsTable.COLUMN_FIRST_UPDATED_DATE + " " + TEXT_TYPE);
            updateExistConversationFirstUpdatedDate(db);
        }
        // Attachment metadata columns. Rows written before this step hold NULL here, and
        // getChatAttachmentFromPath counts a NULL path and URL as empty.
        if (oldVersion < 9) {
            /* Attachment fields */
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_ATTACHED_DOWNLOAD_URL + " " + TEXT_TYPE);
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_ATTACHED_NAME + " " + TEXT_TYPE);
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_ATTACHED_FILE_TYPE + " " + TEXT_TYPE);
            // Each block from here to <13 reruns the first-date backfill over every conversation.
            // A database upgraded from version 7 therefore runs it six times, and each run writes
            // the date of each conversation's oldest message again.
            updateExistConversationFirstUpdatedDate(db);
        }
        if (oldVersion < 10) {
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_HIDE_ATTACHMENT + " " + INTEGER_TYPE);
            updateExistConversationFirstUpdatedDate(db);
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_LOCATION + " " + TEXT_TYPE);
            updateExistConversationFirstUpdatedDate(db);
        }
        // Rows stored before this step read back with a null thread id.
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_TREAD_ID + " " + TEXT_TYPE);
            updateExistConversationFirstUpdatedDate(db);
        }
        if (oldVersion < 13) {
            db.execSQL("ALTER TABLE " + ChatMessageTable.TABLE_NAME + " ADD COLUMN "
                    + ChatMessageTable.COLUMN_FROM_DISPLAY_NAME + " " + TEXT_TYPE);
            updateExistConversationFirstUpdatedDate(db);
        }
        // This backfill comes after every ALTER step. It reads messages through getChatMessage,
        // which reads several later columns, such as fromDisplayName, without a -1 check, so the
        // rows it reads must already carry those columns.
        if (oldVersion < 7) {
            updateExistConversationLastUpdatedDate(db);
        }
        // Runs on every upgrade from version 3 or later. IF EXISTS makes it do nothing when the
        // table is already gone.
        db.execSQL("DROP TABLE IF EXISTS chatParticipant");
    }

    /**
     * set all lastUpdatedDate fields in Conversation table
     */
    private void updateExistConversationLastUpdatedDate(SQLiteDatabase db) {
        Date lastUpdatedDate;

        for (ChatConversation convCurrent : getChatConversations(db)) {
            // Reset on every pass so that a conversation without messages gets the current time
            // rather than the previous conversation's date.
            lastUpdatedDate = new Date();
            final ChatMessage lastChatMessage = getLastChatMessage(db, convCurrent.getId());
            if (lastChatMessage != null) {
                lastUpdatedDate = lastChatMessage.getDate();
            }

            ContentValues values = new ContentValues();
            values.put(ChatConversationsTable.COLUMN_LAST_UPDATED_DATE, dateFormat.format(lastUpdatedDate));

            db.update(ChatConversationsTable.TABLE_NAME, values,
                    ChatConversationsTable.COLUMN_ID + " = ? ", new String[]{convCurrent.getId()});
        }
    }

    /**
     * set all firstUpdatedDate fields in Conversation table
     */
    private void updateExistConversationFirstUpdatedDate(SQLiteDatabase db) {
        Date firstUpdatedDate;

        for (ChatConversation convCurrent : getChatConversations(db)) {
            firstUpdatedDate = getFirstChatMessageDate(db, convCurrent.getId());

            if (firstUpdatedDate == null)
                continue;

            ContentValues values = new ContentValues();
            values.put(ChatConversationsTable.COLUMN_FIRST_UPDATED_DATE, dateFormat.format(firstUpdatedDate));

            db.update(ChatConversationsTable.TABLE_NAME, values,
                    ChatConversationsTable.COLUMN_ID + " = ? ", new String[]{convCurrent.getId()});
        }
    }

    /**
     * Deletes the whole Chat.db file through the Context, not just its rows. It does nothing while
     * the context field is null.
     */
    public void removeDB() {

        if (context != null) {
            context.deleteDatabase(DB_NAME);
        }
    }

    /**
     * Inserts one message row and returns the new row id, which is also the message Id because Id
     * is an INTEGER PRIMARY KEY. SQLiteDatabase.insert returns -1 when the insert fails. No value
     * is written for hideAttachment, so it starts as NULL, and getInt reads that back as 0,
     * meaning not hidden.
     */
    public long addChatMessage(SQLiteDatabase db, ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put(ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID, chatMessage.getChatConversationId());
        values.put(ChatMessageTable.COLUMN_ADDRESS, chatMessage.getFromId());
        values.put(ChatMessageTable.COLUMN_FROM_DISPLAY_NAME, chatMessage.getFromDisplayName());
        // The message must carry a date and a state. dateFormat.format and getState().toString()
        // throw on null, and this method has no try block, so such errors reach the caller.
        values.put(ChatMessageTable.COLUMN_DATE, dateFormat.format(chatMessage.getDate()));
        values.put(ChatMessageTable.COLUMN_IS_OUT_GOING, chatMessage.isOutGoing() ? 1 : 0);
        values.put(ChatMessageTable.COLUMN_IS_UNREAD, chatMessage.isUnreadMessage() ? 1 : 0);
        values.put(ChatMessageTable.COLUMN_MESSAGE, chatMessage.getMessage());
        values.put(ChatMessageTable.COLUMN_EXTERNAL_ID, chatMessage.getExternalId());
        // The state is stored as its toString text, and getChatMessage turns it back with valueOf,
        // so toString must return each constant's name for rows to read back.
        values.put(ChatMessageTable.COLUMN_STATE, chatMessage.getState().toString());
        // Absent attachment fields are stored as empty strings rather than NULL.
        // getChatAttachmentFromPath treats an empty path and an empty URL as no file, so a message
        // without an attachment reads back with a null one.
        values.put(ChatMessageTable.COLUMN_ATTACHED_FILE_PATH,
                chatMessage.getChatAttachment() != null && chatMessage.getChatAttachment().getPath() != null
                        ? chatMessage.getChatAttachment().getPath() : "");
        values.put(ChatMessageTable.COLUMN_ATTACHED_DOWNLOAD_URL,
                chatMessage.getChatAttachment() != null && chatMessage.getChatAttachment().getDownloadUrl() != null
                        ? chatMessage.getChatAttachment().getDownloadUrl() : "");
        values.put(ChatMessageTable.COLUMN_ATTACHED_NAME,
                chatMessage.getChatAttachment() != null && chatMessage.getChatAttachment().getFileName() != null
                        ? chatMessage.getChatAttachment().getFileName() : "");
        values.put(ChatMessageTable.COLUMN_ATTACHED_FILE_TYPE,
                chatMessage.getChatAttachment() != null && chatMessage.getChatAttachment().getChatAttachmentType() != null
                        ? chatMessage.getChatAttachment().getChatAttachmentType().toString() : "");
        // Location is stored as the text LocationHelper produces and is read back in
        // getChatMessage through LocationHelper.getLocationFromString.
        values.put(ChatMessageTable.COLUMN_LOCATION, LocationHelper.getLocationString(chatMessage.getLocation()));
        values.put(ChatMessageTable.COLUMN_TREAD_ID, chatMessage.getThreadId());
        return db.insert(ChatMessageTable.TABLE_NAME, null, values);
    }

    /**
     * Sets the state of the message in this conversation whose externalId equals the stanza id,
     * and returns that message's Id. It returns "" when no row matches, when the Id is empty, or
     * after a logged exception. The query sorts by date ascending with LIMIT 1, so when several
     * rows share the stanza id only the oldest changes. The loop runs at most once because of the
     * break.
     */
    public String updateChatMessageState(SQLiteDatabase db, String conversationId, String stanzaMessageId, ChatConversationMessageState state) {
        Cursor cursor = null;
        String returnValue = "";
        String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY datetime(%s) LIMIT 1",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                ChatMessageTable.COLUMN_EXTERNAL_ID,
                ChatMessageTable.COLUMN_DATE
        );
        try {
            cursor = db.rawQuery(searchQuery, new String[]{conversationId, stanzaMessageId});
            // On an empty result moveToFirst leaves the cursor past the end, so the loop body
            // never runs and "" is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String messageId = cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID));
                if (messageId != null && !messageId.isEmpty()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ChatMessageTable.COLUMN_STATE, state.toString());
                    db.update(ChatMessageTable.TABLE_NAME, contentValues,
                            ChatMessageTable.COLUMN_ID + " = ?", new String[]{messageId});
                    returnValue = cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID));
                } else {
                    // The finally block still closes the cursor on this early return.
                    return "";
                }
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, String.format("updateChatMessageState conversationId %s messageId %s stanzaMessageId %s", conversationId, stanzaMessageId, stanzaMessageId), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }

    /**
     * Writes the stanza id into externalId of the row whose Id is messageId. It returns the number
     * of rows changed, 0 or 1, or 0 after a logged exception. conversationId appears only in the
     * log text and does not narrow the update.
     */
    public int updateChatMessageExternalId(SQLiteDatabase db, String conversationId, String messageId, String stanzaMessageId) {
        int result = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ChatMessageTable.COLUMN_EXTERNAL_ID, stanzaMessageId);
            result = db.update(ChatMessageTable.TABLE_NAME, contentValues,
                    ChatMessageTable.COLUMN_ID + " = ?", new String[]{messageId});
        } catch (Exception e) {
            Logger.error(LOG_TAG, String.format("updateChatMessageExternalId conversationId %s messageId %s stanzaMessageId %s", conversationId, messageId, stanzaMessageId), e);
        }
        return result;
    }

    /**
     * Despite the attachment wording, this writes the message's state column. It first checks that
     * a row with this Id belongs to conversationId, and only then runs the update by Id, so a
     * message from another conversation is left untouched. A null or empty messageId returns at
     * once.
     */
    public void updateChatMessageAttachedFileStatus(SQLiteDatabase db, String conversationId, String messageId, ChatConversationMessageState state) {
        if (messageId == null || messageId.isEmpty()) {
            return;
        }
        Cursor cursor = null;
        String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                ChatMessageTable.COLUMN_ID
        );
        try {
            cursor = db.rawQuery(searchQuery, new String[]{conversationId, messageId});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ChatMessageTable.COLUMN_STATE, state.toString());
                db.update(ChatMessageTable.TABLE_NAME, contentValues,
                        ChatMessageTable.COLUMN_ID + " = ?", new String[]{messageId});
                cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID));
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, String.format("updateChatMessageAttachedFileStatus conversationId %s messageId %s state %s", conversationId, messageId, state), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores a new local file path for the message's attachment. The write happens only when the
     * Id and path are both non-empty and the row with that Id belongs to the conversation. Errors
     * are logged and swallowed. The early return is inside the try, so finally runs with a null
     * cursor and skips the close.
     */
    public void updateChatMessageAttachedFilePath(SQLiteDatabase db, String conversationId, String messageId, String attachedFilePath) {
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(attachedFilePath)) {
                return;
            }
            String search = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                    ChatMessageTable.COLUMN_ID
            );
            cursor = db.rawQuery(search, new String[]{conversationId, messageId});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ChatMessageTable.COLUMN_ATTACHED_FILE_PATH, attachedFilePath);
                db.update(ChatMessageTable.TABLE_NAME, contentValues,
                        ChatMessageTable.COLUMN_ID + " = ?", new String[]{messageId});
                cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID));
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateChatMessageAttachedFilePath conversationId " + conversationId + " messageId " + messageId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets hideAttachment to 1 or 0, with the same empty-Id return and conversation check as the
     * path update. getChatMessage reads any nonzero value back as hidden.
     */
    public void updateChatMessageAttachedHide(SQLiteDatabase db, String conversationId, String messageId, boolean isHide) {
        Cursor cursor = null;
        try {
            if (messageId == null || messageId.isEmpty()) {
                return;
            }
            String search = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                    ChatMessageTable.COLUMN_ID
            );
            cursor = db.rawQuery(search, new String[]{conversationId, messageId});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ChatMessageTable.COLUMN_HIDE_ATTACHMENT, isHide ? 1 : 0);
                db.update(ChatMessageTable.TABLE_NAME, contentValues,
                        ChatMessageTable.COLUMN_ID + " = ?", new String[]{messageId});
                cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID));
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateChatMessageAttachedHide error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Turns every message still marked InProgress into Failed. The select only tests whether any
     * such row exists. The single update inside the loop matches on state rather than Id, so one
     * pass changes all of them, and the break stops after it. With no InProgress rows the loop
     * never runs and nothing is written.
     */
    public void updateAllChatMessageStateFromProgressToFailed(SQLiteDatabase db) {
        Cursor cursor = null;
        String searchQuery = String.format("SELECT * FROM %s WHERE %s = '%s' ",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_STATE, ChatConversationMessageState.InProgress.toString()
        );
        try {
            cursor = db.rawQuery(searchQuery, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(ChatMessageTable.COLUMN_STATE, ChatConversationMessageState.Failed.toString());
                db.update(ChatMessageTable.TABLE_NAME, contentValues,
                        ChatMessageTable.COLUMN_STATE + " = ?",
                        new String[]{ChatConversationMessageState.InProgress.toString()});
                cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID));
                break;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateAllChatMessageStateFromProgressToFailed error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets the conversation's display name, storing "" for null, and returns the number of rows
     * changed, which is 0 for an unknown Id. There is no try block here, so database errors reach
     * the caller.
     */
    public int updateConversationDisplayName(SQLiteDatabase db, String conversationId, String displayName) {
        ContentValues values = new ContentValues();
        values.put(ChatConversationsTable.COLUMN_DISPLAY_NAME, displayName == null ? "" : displayName);

        return db.update(ChatConversationsTable.TABLE_NAME, values,
                ChatConversationsTable.COLUMN_ID + " = ?", new String[]{conversationId});
    }

    /**
     * Formats and stores the conversation's last-updated date. A null date makes format throw, and
     * the exception is caught and logged, leaving the row unchanged.
     */
    public void updateConversationLastUpdatedDate(SQLiteDatabase db, String conversationId, Date lastUpdatedDate) {
        try {
            ContentValues values = new ContentValues();
            String lastUpdated = dateFormat.format(lastUpdatedDate);
            values.put(ChatConversationsTable.COLUMN_LAST_UPDATED_DATE, lastUpdated);

            db.update(ChatConversationsTable.TABLE_NAME, values, ChatConversationsTable.COLUMN_ID + " = ?", new String[]{conversationId});
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateConversationLastUpdatedDate " + conversationId, e);
        }
    }

    /**
     * Same path as the last-updated setter, but for the firstUpdatedDate column. The local named
     * lastUpdated holds the formatted first date.
     */
    public void updateConversationFirstUpdatedDate(SQLiteDatabase db, String conversationId, Date firstUpdatedDate) {
        try {
            ContentValues values = new ContentValues();
            String lastUpdated = dateFormat.format(firstUpdatedDate);
            values.put(ChatConversationsTable.COLUMN_FIRST_UPDATED_DATE, lastUpdated);

            db.update(ChatConversationsTable.TABLE_NAME, values, ChatConversationsTable.COLUMN_ID + " = ?", new String[]{conversationId});
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateConversationFirstUpdatedDate error", e);
        }
    }

    /**
     * Only rows currently unread (isUnread = 1) are touched, so the return value counts those
     * rows. With four unread messages, passing false marks them read and returns 4, while passing
     * true rewrites them to 1 and also returns 4. A null Boolean fails on unboxing inside the try,
     * so the method logs and returns 0.
     */
    public int updateChatMessagesIsUnreadByConversationId(SQLiteDatabase db, String conversationId, Boolean isUnread) {
        try {
            ContentValues values = new ContentValues();
            values.put(ChatMessageTable.COLUMN_IS_UNREAD, isUnread ? 1 : 0);

            return db.update(ChatMessageTable.TABLE_NAME, values,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID + " = ?"
                            + " AND " + ChatMessageTable.COLUMN_IS_UNREAD + " = 1", new String[]{conversationId});
        } catch (Exception e) {
            Logger.error(LOG_TAG, "updateChatMessagesIsUnreadByConversationId " + conversationId, e);
        }
        return 0;
    }

    /**
     * Counts conversations that have at least one unread message. GROUP BY leaves one row per
     * conversation id, so conversation A with three unread and B with one give two rows and a
     * result of 2. Returns 0 after a logged error.
     */
    public int getUnreadConversationsCount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The GROUP BY keyword is passed in as a format argument. The finished text reads
            // SELECT chatConversationsId FROM chatMessage WHERE isUnread = 1 GROUP BY
            // chatConversationsId.
            String searchQuery = String.format("SELECT %s FROM %s WHERE %s = 1 %s %s ",
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                    ChatMessageTable.TABLE_NAME,

                    ChatMessageTable.COLUMN_IS_UNREAD,

                    " GROUP BY ", ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID);

            cursor = db.rawQuery(searchQuery, null);

            // Each row is one conversation, so the row count is the answer, and the rows
            // themselves are never read.
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getUnreadConversationsCount error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts unread message rows across all conversations by fetching them and taking the cursor's
     * row count. Returns 0 after a logged error.
     */
    public int getUnreadMessagesCount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sqlSearchQuery = String.format("SELECT * FROM %s WHERE %s = 1",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_IS_UNREAD);

            cursor = db.rawQuery(sqlSearchQuery, null);

            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getUnreadMessagesCount error", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    /**
     * Despite the Address wording, the filter is on the conversation id column, not on the
     * sender's address. The result is the number of unread messages in that one conversation.
     */
    public int getUnreadMessagesCountByAddress(SQLiteDatabase db, String conversationId) {
        Cursor cursor = null;
        try {
            String sqlSearchQuery = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ? ",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_IS_UNREAD,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID);
            cursor = db.rawQuery(sqlSearchQuery, new String[]{conversationId});

            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getUnreadMessagesCountByAddress " + conversationId + " error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Inserts a conversation and returns the new row id, which becomes its Id. The Id on the
     * passed object is not written. Returns -1 for a null argument, when insert fails, or after a
     * logged exception. The participant id goes into the address column, a null image URI becomes
     * "", and lastUpdatedDate stays NULL when the object has none.
     */
    public long addChatConversation(SQLiteDatabase db, ChatConversation chatConversation) {
        if (chatConversation == null) {
            return -1;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(ChatConversationsTable.COLUMN_DISPLAY_NAME, chatConversation.getDisplayName());
            values.put(ChatConversationsTable.COLUMN_ADDRESS, chatConversation.getParticipantId());
            String imageUri = chatConversation.getImageUri() != null ? chatConversation.getImageUri() : "";
            values.put(ChatConversationsTable.COLUMN_IMAGE_URI, imageUri);
            if (chatConversation.getLastUpdatedDate() != null) {
                values.put(ChatConversationsTable.COLUMN_LAST_UPDATED_DATE, dateFormat.format(chatConversation.getLastUpdatedDate()));
            }
            // getFirstUpdatedDate is formatted here before any null check, so a null first date
            // makes format throw. The catch block then logs it and the method returns -1.
            if (dateFormat.format(chatConversation.getFirstUpdatedDate()) != null) {
                values.put(ChatConversationsTable.COLUMN_FIRST_UPDATED_DATE, dateFormat.format(chatConversation.getFirstUpdatedDate()));
            }
            // A read-only handle cannot insert, so a writable one is fetched from this helper
            // instead. Only the local variable changes, not the caller's handle.
            if (db.isReadOnly()) {
                db = getWritableDatabase();
            }
            return db.insert(ChatConversationsTable.TABLE_NAME, null, values);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "addChatConversation error", e);
        }

        return -1;
    }

    /**
     * Builds every conversation, with its unread count and newest message, in one query. Each
     * conversation row is LEFT JOINed to the message whose Id equals that conversation's newest
     * message Id by datetime(Date), so conversations without messages still appear with NULL
     * message columns. Columns 0–5 are conversation fields, 6 is the unread count, 7 is the newest
     * message Id, and getChatMessage reads the joined lastConvMessages.* columns by name. Returns
     * an empty list on no rows or after a logged error.
     */
    public ArrayList<ChatConversation> getChatConversations(SQLiteDatabase db) {

        ArrayList<ChatConversation> conversations = new ArrayList<>();
        Cursor cursor = null;

        try {
            // This subquery is correlated on conv.Id. ChatMessageTable.COLUMN_ID serves for the
            // conversation side because both tables call their key column "Id".
            String unreadCountSubQuery = String.format("SELECT count(*) FROM %s WHERE %s = 1 AND %s = conv.%s ",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_IS_UNREAD,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                    ChatMessageTable.COLUMN_ID
            );

            // The inner select picks one message Id per conversation, the newest by
            // datetime(Date). When two messages share the newest Date, the ORDER BY does not fix
            // which of them wins.
            String leftJoinTable = String.format("%s as lastConvMessages ON lastConvMessages.%s = (" +
                            "SELECT B.%s FROM %S AS B WHERE B.%s = conv.%s ORDER BY datetime(B.%s) DESC LIMIT 1)",
                    ChatMessageTable.TABLE_NAME, ChatMessageTable.COLUMN_ID, ChatMessageTable.COLUMN_ID,
                    ChatMessageTable.TABLE_NAME, ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID, ChatMessageTable.COLUMN_ID,
                    ChatMessageTable.COLUMN_DATE);

            String searchQuery = String.format("SELECT conv.%s, conv.%s, conv.%s, conv.%s, conv.%s, conv.%s, (%s) AS unread_count, " +
                            "lastConvMessages.%s, lastConvMessages.* FROM %s AS conv LEFT JOIN %s",

                    ChatConversationsTable.COLUMN_ID, ChatConversationsTable.COLUMN_DISPLAY_NAME,
                    ChatConversationsTable.COLUMN_IMAGE_URI, ChatConversationsTable.COLUMN_LAST_UPDATED_DATE,
                    ChatConversationsTable.COLUMN_FIRST_UPDATED_DATE, ChatConversationsTable.COLUMN_ADDRESS,
                    unreadCountSubQuery,

                    ChatMessageTable.COLUMN_ID,

                    ChatConversationsTable.TABLE_NAME,
                    leftJoinTable);

            cursor = db.rawQuery(searchQuery, null);
            cursor.moveToFirst();

            if (cursor == null || cursor.getCount() == 0) {
                return conversations;
            }
            while (!cursor.isAfterLast()) {
                ChatConversation chatConversation = new ChatConversation();
                chatConversation.setId(cursor.getString(0));
                chatConversation.setDisplayName(cursor.getString(1));
                chatConversation.setImageUri(cursor.getString(2));

                // A parse failure skips the rest of this try for this row only. If the
                // last-updated text fails, the first date is not parsed either, but the
                // conversation is still added.
                try {
                    String lastUpdatedDate = cursor.getString(3);
                    if (lastUpdatedDate != null) {
                        Date parsedLastUpdatedDate = dateFormat.parse(lastUpdatedDate);
                        chatConversation.setLastUpdatedDate(parsedLastUpdatedDate);
                    }
                    String firstUpdatedDate = cursor.getString(4);
                    if (firstUpdatedDate != null) {
                        Date parsedFirstUpdatedDate = dateFormat.parse(firstUpdatedDate);
                        chatConversation.setFirstUpdatedDate(parsedFirstUpdatedDate);
                    }

                } catch (ParseException e) {
                    Logger.warn(LOG_TAG, "getChatConversations(): Error:", e);
                }
                //participant
                chatConversation.setParticipantId(cursor.getString(5));

                // count(*) never yields NULL, so a conversation without unread messages gets 0.
                chatConversation.setUnreadMessages(cursor.getLong(6));

                // The list holds the same object, so the last message set just below still appears
                // in the returned list.
                conversations.add(chatConversation);

                // the last message id is empty when the conversation has no messages
                String lastMessageId = cursor.getString(7);
                // getChatMessage reads the joined message columns from this same cursor row, by
                // column name.
                chatConversation.setLastMessage(TextUtils.isEmpty(lastMessageId) ? null : getChatMessage(cursor, chatConversation.getId()));

                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatConversations error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;

    }

    /**
     * Returns true when the conversation holds a message whose externalId equals stanzaId. It
     * returns false otherwise, for a null database, or after a logged error. The ORDER BY and
     * LIMIT 1 cap the row count at 1, so only existence is tested.
     */
    public boolean messageExistsByStanzaId(SQLiteDatabase db, String conversationId, String stanzaId) {
        if (db == null) {
            return false;
        }
        Cursor cursor = null;
        boolean returnValue = false;
        try {

            String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY datetime(%s) DESC LIMIT %s",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                    ChatMessageTable.COLUMN_EXTERNAL_ID,
                    ChatMessageTable.COLUMN_DATE,
                    String.valueOf(1));

            cursor = db.rawQuery(searchQuery, new String[]{conversationId, stanzaId});

            if (cursor == null || cursor.getCount() == 0) {
                return false;
            }

            cursor.moveToFirst();

            int count = cursor.getCount();
            if (count > 0) {
                returnValue = true;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "messageExistsByStanzaId " + conversationId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }

    /**
     * Returns the messages of conversationId that are strictly newer than the message whose Id is
     * chatMessageId, newest first. The anchor is looked up by Id in any conversation and is not
     * itself included. A null Id or an unknown anchor gives an empty list.
     */
    public ArrayList<ChatMessage> getChatMessageFromConversationFromMessageId(SQLiteDatabase db, String chatMessageId, String conversationId) {
        Cursor cursor = null;
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        try {
            if (chatMessageId == null) {
                return chatMessages;
            }
            ChatMessage from = getChatMessageByMessageId(db, chatMessageId);
            if (from == null) {
                return chatMessages;
            }
            Date fromDate = from.getDate();
            // The anchor date is inlined as a text literal. Because the pattern is zero-padded
            // from year down to second, Date > '... 09:59:59' holds for '... 10:00:00' and fails
            // for the anchor's own value, so messages stamped in the anchor's second are left out
            // too.
            String searchQuery = String.format("SELECT * FROM %s WHERE %s > '%s' AND %s = ?  ORDER BY datetime(%s) DESC",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_DATE, dateFormat.format(fromDate),
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                    ChatMessageTable.COLUMN_DATE
            );

            cursor = db.rawQuery(searchQuery, new String[]{conversationId});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ChatMessage msg = getChatMessage(cursor, conversationId);
                    if (msg != null) {
                        chatMessages.add(msg);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatMessageFromConversationFromMessageId " + chatMessageId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatMessages;
    }

    /**
     * Searches messages in every conversation whose date is at or after the anchor message's date
     * and whose text contains filter, newest first. The anchor itself is included when it matches.
     * Each message takes its conversation id from its own row.
     */
    public ArrayList<ChatMessage> getChatMessagesUntilMessageIdWithFilter(SQLiteDatabase db, String chatMessageId, String filter) {
        Cursor cursor = null;
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        try {
            if (chatMessageId == null) {
                return chatMessages;
            }
            // The filter is wrapped for LIKE, so any % or _ inside it acts as a wildcard. SQLite's
            // LIKE ignores ASCII case by default, and a null filter becomes the text null between
            // the wildcards.
            String filterFormat = "%" + filter + "%";
            ChatMessage lastSelectedMessage = getChatMessageByMessageId(db, chatMessageId);
            if (lastSelectedMessage == null) {
                return chatMessages;
            }
            Date searchUntilDate = lastSelectedMessage.getDate();
            String searchQuery = String.format("SELECT * FROM %s WHERE %s >= '%s' AND %s LIKE ?  ORDER BY datetime(%s) DESC",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_DATE, dateFormat.format(searchUntilDate),
                    ChatMessageTable.COLUMN_MESSAGE,
                    ChatMessageTable.COLUMN_DATE
            );

            cursor = db.rawQuery(searchQuery, new String[]{filterFormat});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String chatConversationId = cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID));
                    ChatMessage msg = getChatMessage(cursor, chatConversationId);
                    if (msg != null) {
                        chatMessages.add(msg);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatMessagesUntilMessageIdWithFilter " + chatMessageId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatMessages;
    }

    /**
     * Returns the conversation's messages from the anchor's date onward, newest first, each linked
     * to the given ChatConversation object. The anchor must belong to that conversation, or the
     * list is empty. The >= comparison keeps the anchor and any other message stamped in the same
     * second.
     */
    public ArrayList<ChatMessage> getChatMessagesFromConversationUntilMessageId(SQLiteDatabase db, ChatConversation chatConversation, String foundedChatMessageId) {
        Cursor cursor = null;
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        try {
            if (chatConversation == null || foundedChatMessageId == null) {
                return chatMessages;
            }
            ChatMessage lastSelectedMessage = getChatMessageByMessageId(db, chatConversation, foundedChatMessageId);
            if (lastSelectedMessage == null) {
                return chatMessages;
            }
            Date searchUntilDate = lastSelectedMessage.getDate();
            String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s >= '%s' ORDER BY datetime(%s) DESC",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                    ChatMessageTable.COLUMN_DATE, dateFormat.format(searchUntilDate),
                    ChatMessageTable.COLUMN_DATE
            );

            cursor = db.rawQuery(searchQuery, new String[]{chatConversation.getId()});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ChatMessage msg = getChatMessage(cursor, chatConversation.getId());
                    if (msg != null) {
                        msg.setChatConversation(chatConversation);
                        chatMessages.add(msg);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatMessagesFromConversationUntilMessageId " + foundedChatMessageId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatMessages;
    }

    /**
     * Looks up one message by Id within the conversation and links it to the given object. Returns
     * null for a null database or null inputs, for no match, or after a logged error. Since Id is
     * the primary key, the count is 0 or 1, and the loop returns on its first pass while finally
     * closes the cursor.
     */
    public ChatMessage getChatMessageByMessageId(SQLiteDatabase db, ChatConversation chatConversation, String messageId) {
        if (db == null) {
            return null;
        }
        if (chatConversation == null || messageId == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_ID,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID);
            cursor = db.rawQuery(searchQuery, new String[]{messageId, chatConversation.getId()});
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ChatMessage chatMessage = getChatMessage(cursor, chatConversation.getId());
                    chatMessage.setChatConversation(chatConversation);
                    return chatMessage;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatMessageByMessageId " + messageId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup without the conversation check. The message's conversation id is taken from its
     * own row, and no ChatConversation object is attached.
     */
    public ChatMessage getChatMessageByMessageId(SQLiteDatabase db, String messageId) {
        if (db == null) {
            return null;
        }
        if (messageId == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            String searchQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_ID);
            cursor = db.rawQuery(searchQuery, new String[]{messageId});
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ChatMessage chatMessage = getChatMessage(cursor, cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID)));
                    return chatMessage;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatMessageByMessageId " + messageId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns one page of a conversation's messages, newest first: offset 20 with rowCount 20
     * gives the 21st to 40th newest. Both numbers are formatted into the SQL as integers rather
     * than bound. Returns the rows read so far after a logged error.
     */
    public ArrayList<ChatMessage> getChatMessage(SQLiteDatabase db, String conversationId, int offset, int rowCount, ChatConversation chatConversation) {
        Cursor cursor = null;
        ArrayList<ChatMessage> chatMessageList = new ArrayList<>();
        try {
            String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY datetime(%s) DESC LIMIT %s OFFSET %s",
                    ChatMessageTable.TABLE_NAME,
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                    ChatMessageTable.COLUMN_DATE,
                    rowCount,
                    offset
            );

            cursor = db.rawQuery(searchQuery, new String[]{conversationId});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ChatMessage msg = getChatMessage(cursor, conversationId);
                    if (msg != null) {
                        chatMessageList.add(msg);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatMessage " + conversationId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatMessageList;
    }

    /**
     * Turns the current cursor row into a ChatMessage, reading columns by name so it works on
     * SELECT * results and on the joined conversation query alike. Columns added in later schema
     * versions are read only when the cursor has them, giving null or false otherwise. The rest
     * are read without that check, so the cursor must include them. isUnread is not read here.
     */
    private ChatMessage getChatMessage(Cursor cursor, String conversationId) {
        if (cursor == null) {
            return null;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setChatConversationId(conversationId);
        chatMessage.setFromId(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ADDRESS)));
        chatMessage.setFromDisplayName(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_FROM_DISPLAY_NAME)));
        chatMessage.setMessage(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_MESSAGE)));
        chatMessage.setOutGoing(cursor.getInt(cursor.getColumnIndex(ChatMessageTable.COLUMN_IS_OUT_GOING)) != 0);
        // valueOf needs the stored text to be an exact constant name. An unknown or NULL state
        // throws, and the calling methods catch and log the exception.
        chatMessage.setState(ChatConversationMessageState.valueOf(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_STATE))));
        chatMessage.setId(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID)));
        chatMessage.setExternalId(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_EXTERNAL_ID)));
        chatMessage.setChatAttachment(getChatAttachmentFromPath(
                cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ATTACHED_FILE_PATH)),
                cursor.getColumnIndex(ChatMessageTable.COLUMN_ATTACHED_DOWNLOAD_URL) != -1 ? cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ATTACHED_DOWNLOAD_URL)) : null,
                cursor.getColumnIndex(ChatMessageTable.COLUMN_ATTACHED_FILE_TYPE) != -1 ? cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ATTACHED_FILE_TYPE)) : null,
                cursor.getColumnIndex(ChatMessageTable.COLUMN_ATTACHED_NAME) != -1 ? cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ATTACHED_NAME)) : null,
                cursor.getColumnIndex(ChatMessageTable.COLUMN_HIDE_ATTACHMENT) != -1
                        ? cursor.getInt(cursor.getColumnIndex(ChatMessageTable.COLUMN_HIDE_ATTACHMENT)) != 0 : false
        ));
        chatMessage.setLocation(cursor.getColumnIndex(ChatMessageTable.COLUMN_LOCATION) != -1
                ? LocationHelper.getLocationFromString(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_LOCATION))) : null);
        if (cursor.getColumnIndex(ChatMessageTable.COLUMN_TREAD_ID) != -1) {
            chatMessage.setThreadId(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_TREAD_ID)));
        }

        // A date that fails to parse leaves the message without a date and only logs a warning, so
        // the rest of the message is still returned.
        try {
            chatMessage.setDate(dateFormat.parse(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_DATE))));
        } catch (Exception e) {
            Logger.warn(LOG_TAG, "cannot parse chat message date");
        }
        return chatMessage;
    }

    /**
     * Builds the attachment from the stored fields. With both path and download URL empty there is
     * no file, so only a location type yields an attachment, one carrying just that type; anything
     * else gives null. When the type is empty, the text after the last dot of the path stands in,
     * so "/files/photo.jpg" gives "jpg". A type that ChatAttachmentType.fromString maps to null
     * also means no attachment.
     */
    private ChatAttachment getChatAttachmentFromPath(String path, String downloadUrl,
                                                     String attachedFileType, String attachedFileName,
                                                     boolean hideAttachment) {

        if (TextUtils.isEmpty(downloadUrl) && TextUtils.isEmpty(path)) {
            if (ChatAttachmentType.fromString(attachedFileType) == ChatAttachmentType.location) {
                ChatAttachment locationAttachment = new ChatAttachment();
                locationAttachment.setChatAttachmentType(ChatAttachmentType.location);
                return locationAttachment;
            }
            return null;
        }
        // without a stored type, fall back to the file extension
        if (TextUtils.isEmpty(attachedFileType) && !TextUtils.isEmpty(path) && path.contains(".")) {
            attachedFileType = path.substring(path.lastIndexOf(".") + 1);
        }

        ChatAttachmentType fileType = ChatAttachmentType.fromString(attachedFileType);

        if (fileType == null) {
            return null;
        }

        ChatAttachment attachment = new ChatAttachment();
        attachment.setPath(path);
        attachment.setChatAttachmentType(fileType);
        attachment.setFileName(attachedFileName);
        attachment.setDownloadUrl(downloadUrl);
        attachment.setHideAttachment(hideAttachment);
        return attachment;
    }

    /**
     * Returns the newest unread messages across all conversations, at most rowCount of them, each
     * with its conversation id read from its row. LIKE 1 compares isUnread's text form with "1",
     * which matches rows stored as 1.
     */
    public ArrayList<ChatMessage> getLastUnreadChatMessages(SQLiteDatabase db, int rowCount) {
        String searchQuery = String.format("SELECT * FROM %s WHERE %s LIKE 1 ORDER BY datetime(%s) DESC LIMIT %s",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_IS_UNREAD,
                ChatMessageTable.COLUMN_DATE,
                rowCount
        );

        return getChatMessageBySelectedString(db, searchQuery, null);
    }

    /**
     * Returns the conversation's newest message by datetime(Date). It returns null when the
     * conversation has no messages or after a logged error. The loop returns on its first pass.
     */
    public ChatMessage getLastChatMessage(SQLiteDatabase db, String conversationId) {
        String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY datetime(%s) DESC LIMIT 1 ",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                ChatMessageTable.COLUMN_DATE
        );

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(searchQuery, new String[]{conversationId});
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ChatMessage chatMessage = getChatMessage(cursor, conversationId);
                return chatMessage;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getLastChatMessage " + conversationId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Returns the date of the conversation's oldest message, using ascending order with LIMIT 1.
     * It returns null when the conversation has no messages, when the date text fails to parse, or
     * after a logged error. The first-date backfill in onUpgrade depends on that null to skip
     * empty conversations.
     */
    public Date getFirstChatMessageDate(SQLiteDatabase db, String conversationId) {
        String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY datetime(%s) LIMIT 1 ",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                ChatMessageTable.COLUMN_DATE
        );
        Date firstMessageDate = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(searchQuery, new String[]{conversationId});
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                try {
                    firstMessageDate = dateFormat.parse(cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_DATE)));
                } catch (Exception e) {
                    Logger.warn(LOG_TAG, "cannot parse chat message date");
                }
                break;
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getFirstChatMessageDate " + conversationId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return firstMessageDate;
    }

    /**
     * Returns only the Id of the conversation's newest message. It returns null when the
     * conversation has none or after a logged error.
     */
    public String getLastChatMessageId(SQLiteDatabase db, String conversationId) {
        String searchQuery = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY datetime(%s) DESC LIMIT 1 ",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                ChatMessageTable.COLUMN_DATE
        );

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(searchQuery, new String[]{conversationId});
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String messageId = cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID));
                return messageId;
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getLastChatMessageId " + conversationId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Runs a query built by the caller and maps every row through getChatMessage, using each row's
     * own conversation id. The query must return the conversation id column and every column
     * getChatMessage reads unchecked, which SELECT * on the message table does. The arguments bind
     * to the ? placeholders in order.
     */
    public ArrayList<ChatMessage> getChatMessageBySelectedString(SQLiteDatabase db, String searchQuery, String[] selectedArgs) {
        ArrayList<ChatMessage> chatMessageList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Null arguments are accepted when the query has no placeholders, as in
            // getLastUnreadChatMessages.
            cursor = db.rawQuery(searchQuery, selectedArgs);
            if (cursor == null || cursor.getCount() == 0) {
                return chatMessageList;
            }
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String chatConversationId = cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID));
                ChatMessage chatMessage = getChatMessage(cursor, chatConversationId);
                if (chatMessage != null) {
                    chatMessageList.add(chatMessage);
                }
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatMessageBySelectedString " + searchQuery, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatMessageList;
    }

    /**
     * Empties both tables but keeps the schema and the file. Returns the number of message rows
     * deleted, not conversations, and 0 after a logged error.
     */
    public Integer removeAllItems(SQLiteDatabase db) {
        try {
            db.delete(ChatConversationsTable.TABLE_NAME, null, null);

            return db.delete(ChatMessageTable.TABLE_NAME, null, null);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "removeAllItems", e);
        }
        return 0;
    }

    /**
     * Returns every message, in any conversation, whose text contains query, newest first. The
     * LIKE wildcard and case rules match the filtered search above.
     */
    public ArrayList<ChatMessage> getChatMessageByQuery(SQLiteDatabase db, String query) {
        String searchQuery = String.format("SELECT * FROM %s WHERE %s LIKE ? ORDER BY datetime(%s) DESC",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_MESSAGE,
                ChatMessageTable.COLUMN_DATE
        );

        return getChatMessageBySelectedString(db, searchQuery, new String[]{"%" + query + "%"});
    }

    /**
     * Paged form of the search: offset 0 with rowCount 50 gives the 50 newest matches, and offset
     * 50 gives the next 50.
     */
    public ArrayList<ChatMessage> getChatMessageByQuery(SQLiteDatabase db, String query, int offset, int rowCount) {
        String searchQuery = String.format("SELECT * FROM %s WHERE %s LIKE ? ORDER BY datetime(%s) DESC LIMIT %s OFFSET %s",
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_MESSAGE,
                ChatMessageTable.COLUMN_DATE,
                rowCount,
                offset
        );

        return getChatMessageBySelectedString(db, searchQuery, new String[]{"%" + query + "%"});
    }

    /**
     * Returns the Id of the conversation's oldest unread message. It returns "" when there is none
     * or after a logged error, so callers tell "no unread message" apart by the empty string.
     */
    public String getFirstUnreadMessageIdForConversation(SQLiteDatabase db, String conversationId) {
        String searchQuery = String.format("SELECT %s FROM %s WHERE %s LIKE 1 AND %s = ? ORDER BY datetime(%s) ASC LIMIT %s",
                ChatMessageTable.COLUMN_ID,
                ChatMessageTable.TABLE_NAME,
                ChatMessageTable.COLUMN_IS_UNREAD,
                ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID,
                ChatMessageTable.COLUMN_DATE,
                1
        );
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(searchQuery, new String[]{conversationId});
            if (cursor == null) {
                return "";
            }
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String messageId = cursor.getString(cursor.getColumnIndex(ChatMessageTable.COLUMN_ID));
                cursor.close();
                return messageId;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getFirstUnreadMessageIdForConversation " + conversationId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Finds the conversation whose address column holds participantId and returns its Id. Returns
     * "" for a null or empty participant, for no match, or after a logged error. The query has no
     * ORDER BY, so when two conversations share the participant, the row SQLite returns first
     * wins.
     */
    public String getChatIdByParticipant(SQLiteDatabase db, String participantId) {
        if (participantId == null || participantId.isEmpty()) {
            return "";
        }
        String searchQuery = String.format("SELECT %s FROM %s WHERE %s = ? ",
                ChatConversationsTable.COLUMN_ID,
                ChatConversationsTable.TABLE_NAME,
                ChatConversationsTable.COLUMN_ADDRESS
        );
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(searchQuery, new String[]{participantId});
            if (cursor == null) {
                return "";
            }
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String chatId = cursor.getString(cursor.getColumnIndex(ChatConversationsTable.COLUMN_ID));
                cursor.close();
                return chatId;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatIdByParticipant " + participantId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Deletes one message only when both its Id and its conversation id match. Returns true when a
     * row was removed, false otherwise or after a logged error.
     */
    public boolean removeMessage(SQLiteDatabase db, String messageId, String conversationId) {
        int result = 0;
        String delete = String.format("%s = ? AND %s = ?",
                ChatMessageTable.COLUMN_ID,
                ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID);

        try {
            result = db.delete(ChatMessageTable.TABLE_NAME, delete, new String[]{messageId, conversationId});
        } catch (Exception e) {
            Logger.error(LOG_TAG, "removeMessage " + messageId + " in conversationId " + conversationId, e);
        }
        return result != 0;
    }

    /**
     * Deletes the conversation's messages first, then the conversation row. The result reflects
     * only the conversation delete, so it is true whenever that row existed, even if it held no
     * messages.
     */
    public boolean removeChatConversation(SQLiteDatabase db, String conversationId) {
        int result = 0;
        try {
            String removeMessagesFromConversationQuery = String.format(" %s = ?",
                    ChatMessageTable.COLUMN_CHAT_CONVERSATION_ID);
            db.delete(ChatMessageTable.TABLE_NAME, removeMessagesFromConversationQuery, new String[]{conversationId});

            String removeConversationQuery = String.format(" %s = ?",
                    ChatConversationsTable.COLUMN_ID);
            result = db.delete(ChatConversationsTable.TABLE_NAME, removeConversationQuery, new String[]{conversationId});
            db.delete(ChatConversationsTable.TABLE_NAME, removeConversationQuery, new String[]{conversationId});
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getChatParticipant " + conversationId, e);
        }
        return result != 0;
    }

    /**
     * Empties both tables like removeAllItems, but returns nothing and logs errors through
     * Android's Log rather than Logger.
     */
    public void resetAllChatConversation(SQLiteDatabase db) {
        try {
            db.execSQL(String.format("delete from %s", ChatConversationsTable.TABLE_NAME));
            db.execSQL(String.format("delete from %s", ChatMessageTable.TABLE_NAME));
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.toString());
        }
    }


    /**
     * Schema constants for the conversation table. Id is an autoincrement integer key, address
     * holds the participant id, and both date columns hold text in the adapter's dateFormat
     * pattern.
     */
    static class ChatConversationsTable {
        static final String TABLE_NAME = "chatConversations";

        private static final String COLUMN_ID = "Id";
        private static final String COLUMN_DISPLAY_NAME = "displayName";
        private static final String COLUMN_IMAGE_URI = "imageUri";
        private static final String COLUMN_LAST_UPDATED_DATE = "lastUpdatedDate";
        private static final String COLUMN_FIRST_UPDATED_DATE = "firstUpdatedDate";
        private static final String COLUMN_ADDRESS = "address";


        /**
         * Five name and type pairs follow the key line, one for each " %s %s" segment in order.
         * Adding a column means adding both a segment and a pair here, plus an onUpgrade step.
         */
        private static final String SQL_CREATE_ENTRIES = String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " %s %s," +
                        " %s %s," +
                        " %s %s," +
                        " %s %s ," +
                        " %s %s" + ");",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_DISPLAY_NAME, TEXT_TYPE,
                COLUMN_ADDRESS, TEXT_TYPE,
                COLUMN_IMAGE_URI, TEXT_TYPE,
                COLUMN_LAST_UPDATED_DATE, TEXT_TYPE,
                COLUMN_FIRST_UPDATED_DATE, TEXT_TYPE);
    }

    /**
     * Schema constants for the message table. chatConversationsId links a message to a
     * conversation Id, and Address holds the sender id. state holds the enum name, isOutGoing,
     * isUnread and hideAttachment hold 0 or 1, and Date holds text in the dateFormat pattern.
     */
    static class ChatMessageTable {
        static final String TABLE_NAME = "chatMessage";

        private static final String COLUMN_ID = "Id";
        private static final String COLUMN_CHAT_CONVERSATION_ID = "chatConversationsId";
        private static final String COLUMN_ADDRESS = "Address";
        private static final String COLUMN_FROM_DISPLAY_NAME = "fromDisplayName";
        private static final String COLUMN_DATE = "Date";
        private static final String COLUMN_IS_OUT_GOING = "isOutGoing";
        private static final String COLUMN_IS_UNREAD = "isUnread";
        private static final String COLUMN_MESSAGE = "message";
        private static final String COLUMN_EXTERNAL_ID = "externalId";
        private static final String COLUMN_STATE = "state";
        private static final String COLUMN_ATTACHED_FILE_PATH = "attachedFilePath";
        private static final String COLUMN_ATTACHED_DOWNLOAD_URL = "attachedDownloadUrl";
        private static final String COLUMN_ATTACHED_NAME = "attachedName";
        private static final String COLUMN_ATTACHED_FILE_TYPE = "attachedType";
        private static final String COLUMN_HIDE_ATTACHMENT = "hideAttachment";
        private static final String COLUMN_LOCATION = "location";
        private static final String COLUMN_TREAD_ID = "threadId";

        /**
         * Sixteen " %s %s" segments after the key line match the sixteen name and type pairs
         * below, in order. With fewer pairs than segments String.format throws, and any other
         * mismatch puts names and types in the wrong places.
         */
        private static final String SQL_CREATE_ENTRIES = String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        " %s %s ," +
                        "%s %s ," +
                        "%s %s," +
                        " %s %s," +
                        " %s %s ," +
                        " %s %s" +
                        ");",

                TABLE_NAME,
                COLUMN_ID,
                COLUMN_CHAT_CONVERSATION_ID, TEXT_TYPE,
                COLUMN_ADDRESS, TEXT_TYPE,
                COLUMN_FROM_DISPLAY_NAME, TEXT_TYPE,
                COLUMN_DATE, TEXT_TYPE,
                COLUMN_MESSAGE, TEXT_TYPE,
                COLUMN_EXTERNAL_ID, TEXT_TYPE,
                COLUMN_STATE, TEXT_TYPE,
                COLUMN_IS_OUT_GOING, INTEGER_TYPE,
                COLUMN_IS_UNREAD, INTEGER_TYPE,
                COLUMN_ATTACHED_FILE_PATH, TEXT_TYPE,
                COLUMN_ATTACHED_DOWNLOAD_URL, TEXT_TYPE,
                COLUMN_ATTACHED_NAME, TEXT_TYPE,
                COLUMN_ATTACHED_FILE_TYPE, TEXT_TYPE,
                COLUMN_HIDE_ATTACHMENT, INTEGER_TYPE,
                COLUMN_LOCATION, TEXT_TYPE,
                COLUMN_TREAD_ID, TEXT_TYPE);
    }
}
