/*
 * Keeps the recent-activity list and the pinned contacts in one SQLite file. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade for one with a lower version. Both create the two
 * tables only where they are absent, and onUpgrade also adds the columns an older CallLogs table
 * lacks and then tells the listener. Rows go in through addOrUpdateItems and come back through
 * getCallLogs, which reads the pinned ids first and marks each row from them. Pins are added and
 * removed on their own table, apart from the rows they mark.
 */
package com.pelberen.sdk.services.callLogsService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.CallLog;
import com.pelberen.sdk.models.CallLogAction;
import com.pelberen.sdk.models.CallLogState;
import com.pelberen.sdk.models.RecentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stores the recent activity in a "CallLogs" table, one row per contact address and action, and
 * the pinned contact ids in a "PinnedCallLogs" table. Each read and write method works on a
 * database handle supplied by the caller.
 */
public class CallLogsDbHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = CallLogsDbHelper.class.getName();

    /**
     * From version 5 on, chat conversations are part of the call logs; the listener is told about
     * every upgrade so it can copy them in.
     */
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "CallLogs.db";

    /**
     * Column type names shared by both CREATE statements and by the columns that onUpgrade adds.
     */
    private static final String INTEGER_TYPE = "INTEGER";
    private static final String TEXT_TYPE = "TEXT";

    /**
     * Called from onUpgrade after the schema work, during the same open that started the upgrade.
     */
    public interface CallLogsDbHelperListener {
        void onCallLogsDbUpgrade(int oldVersion, int newVersion);
    }

    /**
     * Null until it is set; onUpgrade then skips the notification.
     */
    private CallLogsDbHelperListener callLogsDbHelperListener;

    /**
     * Nothing is opened here; SQLiteOpenHelper creates or upgrades the file on the first call to
     * getWritableDatabase or getReadableDatabase.
     */
    public CallLogsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Must be set before the database is first opened to hear about an upgrade done by that open.
     */
    public void setCallLogsDbHelperListener(CallLogsDbHelperListener callLogsDbHelperListener) {
        this.callLogsDbHelperListener = callLogsDbHelperListener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use CREATE TABLE IF NOT EXISTS, so running them on an existing database,
        // as onUpgrade does, leaves the current tables and their rows as they are.
        db.execSQL(CallLogsTable.SQL_CREATE_ENTRIES);
        db.execSQL(PinnedCallLogsTable.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates any table the old file lacks, for example PinnedCallLogs when only CallLogs
        // exists; an existing table keeps its old shape, which is why the columns are added one by
        // one below.
        onCreate(db);
        // A file below version 5 may hold a CallLogs table without the three newest columns.
        // Checking each column first matters because a table that onCreate has just made already
        // has them, and ALTER TABLE ADD COLUMN on an existing name fails.
        if (oldVersion < 5) {
            addColumnIfMissing(db, CallLogsTable.COLUMN_CHAT_MESSAGE, TEXT_TYPE);
            addColumnIfMissing(db, CallLogsTable.COLUMN_HAS_ATTACHMENT, INTEGER_TYPE);
            addColumnIfMissing(db, CallLogsTable.COLUMN_CONTACT_NAME, TEXT_TYPE);
        }
        // Comes after the columns are added, so the listener can write rows that use them.
        if (callLogsDbHelperListener != null) {
            callLogsDbHelperListener.onCallLogsDbUpgrade(oldVersion, newVersion);
        }
    }

    /**
     * Each row is written with REPLACE on its (address, action) key, so a new entry for the same
     * contact and action replaces the previous one. A null collection is ignored.
     */
    public void addOrUpdateItems(SQLiteDatabase db, Collection<CallLog> callLogs) {
        if (callLogs == null) {
            return;
        }
        for (CallLog callLog : callLogs) {
            ContentValues values = new ContentValues();
            values.put(CallLogsTable.COLUMN_ADDRESS, callLog.getAddress());
            // Action and state are stored as their integer codes from get(); getCallLogs turns
            // them back into values with fromValue.
            values.put(CallLogsTable.COLUMN_ACTION, callLog.getCallLogAction().get());
            values.put(CallLogsTable.COLUMN_STATE, callLog.getCallLogState().get());
            values.put(CallLogsTable.COLUMN_DURATION, callLog.getDuration());
            // A missing date is stored as SQL NULL rather than 0, so it reads back as null. SQLite
            // sorts NULL lowest, so such rows come last under date DESC.
            values.put(CallLogsTable.COLUMN_DATE, callLog.getDate() != null ? callLog.getDate().getTime() : null);
            values.put(CallLogsTable.COLUMN_LAST_SPEAKER_ID, callLog.getLastActiveSpeakerId());
            values.put(CallLogsTable.COLUMN_LAST_SPEAKER_NAME, callLog.getLastActiveSpeakerDisplayName());
            values.put(CallLogsTable.COLUMN_LAST_SPEAKER_COLOR, callLog.getLastActiveSpeakerRoleColor());
            values.put(CallLogsTable.COLUMN_CHAT_MESSAGE, callLog.getChatMessage());
            // Stored as 1 or 0; getCallLogs treats only 1 as true.
            values.put(CallLogsTable.COLUMN_HAS_ATTACHMENT, callLog.isHasAttachment() ? 1 : 0);
            values.put(CallLogsTable.COLUMN_CONTACT_NAME, callLog.getContactDisplayName());

            // replace reports failure as -1 instead of throwing; the rest are still written.
            long newRowId = db.replace(CallLogsTable.TABLE_NAME, null, values);
            if (newRowId == -1) {
                Logger.error(LOG_TAG, "Error inserting to db, call log " + callLog.getAddress());
            }
        }
    }

    /**
     * Rows of one type, newest first. All holds every action except the HomeCallLogs copies. Each
     * row's pinned flag comes from the pinned table; its contact is left for the caller to
     * resolve.
     */
    public ArrayList<CallLog> getCallLogs(SQLiteDatabase db, RecentType type) {
        ArrayList<CallLog> callLogs = new ArrayList<>();
        String selection;
        String[] selectionArgs;
        // Every other type is turned into a single action code by getAction. For example, Chat
        // selects the rows whose callLogAction equals the code of Message, and Ptt selects those
        // equal to the code of PTT.
        if (type == RecentType.All) {
            selection = CallLogsTable.COLUMN_ACTION + " != ?";
            selectionArgs = new String[]{String.valueOf(CallLogAction.HomeCallLogs.get())};
        } else {
            selection = CallLogsTable.COLUMN_ACTION + " = ?";
            selectionArgs = new String[]{String.valueOf(getAction(type).get())};
        }

        // The pinned ids are read once, before the query, and each row's address is then looked up
        // in this list in memory.
        ArrayList<String> pinned = getPinnedContactsLis(db);
        Cursor c = db.query(CallLogsTable.TABLE_NAME, null, selection, selectionArgs, null, null,
                CallLogsTable.COLUMN_DATE + " DESC");
        try {
            while (c.moveToNext()) {
                CallLog callLog = new CallLog();
                // Each column is looked up by name, so the reads do not depend on where the column
                // sits in the table.
                callLog.setAddress(c.getString(c.getColumnIndex(CallLogsTable.COLUMN_ADDRESS)));
                callLog.setCallLogAction(CallLogAction.fromValue(c.getInt(c.getColumnIndex(CallLogsTable.COLUMN_ACTION))));
                callLog.setCallLogState(CallLogState.fromValue(c.getInt(c.getColumnIndex(CallLogsTable.COLUMN_STATE))));
                callLog.setDuration(c.getLong(c.getColumnIndex(CallLogsTable.COLUMN_DURATION)));
                int dateIndex = c.getColumnIndex(CallLogsTable.COLUMN_DATE);
                // getLong cannot return null, so the isNull check is what keeps a missing date as
                // null instead of turning it into some date.
                callLog.setDate(c.isNull(dateIndex) ? null : new Date(c.getLong(dateIndex)));
                callLog.setLastActiveSpeakerId(c.getString(c.getColumnIndex(CallLogsTable.COLUMN_LAST_SPEAKER_ID)));
                callLog.setLastActiveSpeakerDisplayName(c.getString(c.getColumnIndex(CallLogsTable.COLUMN_LAST_SPEAKER_NAME)));
                callLog.setLastActiveSpeakerRoleColor(c.getString(c.getColumnIndex(CallLogsTable.COLUMN_LAST_SPEAKER_COLOR)));
                callLog.setChatMessage(c.getString(c.getColumnIndex(CallLogsTable.COLUMN_CHAT_MESSAGE)));
                callLog.setHasAttachment(c.getInt(c.getColumnIndex(CallLogsTable.COLUMN_HAS_ATTACHMENT)) == 1);
                callLog.setContactDisplayName(c.getString(c.getColumnIndex(CallLogsTable.COLUMN_CONTACT_NAME)));
                // Compares a pinned contact id with the row's address, so a row is marked pinned
                // only when the two strings are exactly equal.
                callLog.setPinned(pinned.contains(callLog.getAddress()));
                callLogs.add(callLog);
            }
        } finally {
            // Closed in finally, so an exception while reading a row still releases the cursor.
            c.close();
        }
        return callLogs;
    }

    /**
     * Deletes the contact's row of the given action only.
     */
    public void removeItem(SQLiteDatabase db, String address, CallLogAction callLogAction) {
        // Both key parts must match, so removing a contact's PTT row keeps that contact's Message
        // row.
        db.delete(CallLogsTable.TABLE_NAME,
                String.format("%s = ? AND %s = ?", CallLogsTable.COLUMN_ADDRESS, CallLogsTable.COLUMN_ACTION),
                new String[]{address, String.valueOf(callLogAction.get())});
    }

    /**
     * Deletes every call log row and returns how many were removed. Pinned ids stay.
     */
    public Integer removeAllItems(SQLiteDatabase db) {
        // A null where clause is what makes delete remove every row and still return the count.
        return db.delete(CallLogsTable.TABLE_NAME, null, null);
    }

    /**
     * No order is requested, so the ids come back in whatever order SQLite yields them; an empty
     * table gives an empty list.
     */
    public ArrayList<String> getPinnedContactsLis(SQLiteDatabase db) {
        ArrayList<String> pinned = new ArrayList<>();
        Cursor c = db.query(PinnedCallLogsTable.TABLE_NAME, new String[]{PinnedCallLogsTable.COLUMN_CONTACT_ID},
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // Index 0 is contactId, the only column asked for.
                pinned.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return pinned;
    }

    /**
     * Pinning an id already pinned leaves one entry.
     */
    public void addPinnedContact(SQLiteDatabase db, String contactId) {
        ContentValues values = new ContentValues();
        values.put(PinnedCallLogsTable.COLUMN_CONTACT_ID, contactId);
        // contactId is the primary key, so replace drops any existing row with the same id before
        // it inserts.
        db.replace(PinnedCallLogsTable.TABLE_NAME, null, values);
    }

    public void removePinnedContact(SQLiteDatabase db, String contactId) {
        // Unpinning an id that is not pinned deletes nothing and raises no error.
        db.delete(PinnedCallLogsTable.TABLE_NAME,
                String.format("%s = ?", PinnedCallLogsTable.COLUMN_CONTACT_ID),
                new String[]{contactId});
    }

    private static void addColumnIfMissing(SQLiteDatabase db, String column, String type) {
        // table_info gives one row per existing column, with the column's name in the "name"
        // field.
        Cursor c = db.rawQuery("PRAGMA table_info(" + CallLogsTable.TABLE_NAME + ")", null);
        try {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndex("name")))) {
                    return;
                }
            }
        } finally {
            c.close();
        }
        // Reached only when no existing column matched; every row already in the table gets NULL
        // in the new column.
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", CallLogsTable.TABLE_NAME, column, type));
    }

    /**
     * Maps a filter type to the one action code its rows carry. Any type not listed falls to
     * HomeCallLogs; getCallLogs never passes All, because it handles All before calling this.
     */
    private static CallLogAction getAction(RecentType type) {
        switch (type) {
            case Ptt:
                return CallLogAction.PTT;
            case Ptv:
                return CallLogAction.PTV;
            case Chat:
                return CallLogAction.Message;
            case Emergency:
                return CallLogAction.Emergency;
            default:
                return CallLogAction.HomeCallLogs;
        }
    }

    /**
     * These names are the SQL identifiers in existing files. onUpgrade only adds missing columns,
     * so a renamed column would be added anew, and an old file would keep the old one beside it.
     */
    static class CallLogsTable {
        private static final String TABLE_NAME = "CallLogs";

        private static final String COLUMN_ADDRESS = "address";
        private static final String COLUMN_ACTION = "callLogAction";
        private static final String COLUMN_STATE = "callLogState";
        private static final String COLUMN_DURATION = "duration";
        private static final String COLUMN_DATE = "date";
        private static final String COLUMN_LAST_SPEAKER_ID = "lastActiveSpeakerId";
        private static final String COLUMN_LAST_SPEAKER_NAME = "lastActiveSpeakerDisplayName";
        private static final String COLUMN_LAST_SPEAKER_COLOR = "lastActiveSpeakerRoleColor";
        private static final String COLUMN_CHAT_MESSAGE = "chatMessage";
        private static final String COLUMN_HAS_ATTACHMENT = "hasAttachment";
        private static final String COLUMN_CONTACT_NAME = "contactDisplayName";

        /**
         * The (address, action) key is what lets replace overwrite a contact's previous entry of
         * the same action. date holds milliseconds since the epoch.
         */
        private static final String SQL_CREATE_ENTRIES = String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "%s %s, %s %s, %s %s, %s %s, %s %s, %s %s," +
                        " %s %s, %s %s, %s %s, %s %s, %s %s," +
                        " PRIMARY KEY (%s, %s));",
                TABLE_NAME,
                COLUMN_ADDRESS, TEXT_TYPE,
                COLUMN_ACTION, INTEGER_TYPE,
                COLUMN_STATE, INTEGER_TYPE,
                COLUMN_DURATION, INTEGER_TYPE,
                COLUMN_DATE, INTEGER_TYPE,
                COLUMN_LAST_SPEAKER_ID, TEXT_TYPE,
                COLUMN_LAST_SPEAKER_NAME, TEXT_TYPE,
                COLUMN_LAST_SPEAKER_COLOR, TEXT_TYPE,
                COLUMN_CHAT_MESSAGE, TEXT_TYPE,
                COLUMN_HAS_ATTACHMENT, INTEGER_TYPE,
                COLUMN_CONTACT_NAME, TEXT_TYPE,
                COLUMN_ADDRESS, COLUMN_ACTION);
    }

    /**
     * One row per pinned contact id; contactId is its only column and its primary key.
     */
    static class PinnedCallLogsTable {
        private static final String TABLE_NAME = "PinnedCallLogs";

        private static final String COLUMN_CONTACT_ID = "contactId";

        /**
         * The primary key makes a second insert of the same id conflict, and replace resolves that
         * conflict by removing the old row.
         */
        private static final String SQL_CREATE_ENTRIES = String.format("CREATE TABLE IF NOT EXISTS %s (%s %s, PRIMARY KEY (%s));",
                TABLE_NAME,
                COLUMN_CONTACT_ID, TEXT_TYPE,
                COLUMN_CONTACT_ID);
    }
}
