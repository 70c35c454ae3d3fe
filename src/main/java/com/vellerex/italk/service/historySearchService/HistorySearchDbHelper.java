/*
 * Keeps a capped history of search strings in a SQLite table whose primary key is the text, with
 * each row's date stored as a fixed-width string. addOrUpdateItem inserts a new text or refreshes
 * the date of an existing one, then trims the table back to twenty rows by deleting the oldest.
 * getHistorySearch reads every row ordered by that date and returns them newest first. No method
 * holds a connection; each takes the SQLiteDatabase the caller opened from this helper.
 */
package com.vellerex.italk.service.historySearchService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.vellerex.italk.service.models.HistorySearchItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistorySearchDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "HistorySearch.db";
    private static final int DB_VERSION = 1;
    private static final String TEXT_TYPE = "TEXT";
    private static final String LOG_TAG = HistorySearchDbHelper.class.getName();
    /**
     * Rebuilds the stored MM/dd/yyyy/HH/mm/ss string as yyyy, MM, dd and then HH/mm/ss, so plain
     * string order is chronological; a NULL date makes the whole expression NULL, which SQLite
     * sorts first, so undated rows count as the oldest.
     */
    private static final String SORTABLE_DATE = String.format("substr(%1$s,7,4)||substr(%1$s,1,2)||substr(%1$s,4,2)||substr(%1$s,12,8)", HistorySearchTable.COLUMN_DATE);
    private final int maxHistorySearchCount;
    /**
     * Fixed-width pattern that SORTABLE_DATE slices by character position; changing it means
     * changing those offsets too.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy/HH/mm/ss");

    public HistorySearchDbHelper(Context context) {
        super(context, HistorySearchDbHelper.DB_NAME, null, DB_VERSION);
        maxHistorySearchCount = 20;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HistorySearchTable.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void removeDB(Context context) {
        context.deleteDatabase(DB_NAME);
    }

    protected void addOrUpdateItem(SQLiteDatabase db, HistorySearchItem item) {
        if (item == null || TextUtils.isEmpty(item.getHistorySearch())) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(HistorySearchTable.COLUMN_TEXT, item.getHistorySearch());
        // Without a date the Date column is left out, so a new row gets NULL and an update keeps
        // the existing date.
        if (item.getDate() != null)
            values.put(HistorySearchTable.COLUMN_DATE, dateFormat.format(item.getDate()));

        // CONFLICT_IGNORE makes the insert return -1 instead of throwing when the text is already
        // stored, which is the signal to update instead.
        int result = (int) db.insertWithOnConflict(HistorySearchTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (result == -1) {
            db.update(HistorySearchTable.TABLE_NAME, values, String.format(" %s = ?", HistorySearchTable.COLUMN_TEXT), new String[]{item.getHistorySearch()});
        }

        // Trims on every call: with 21 rows and a cap of 20, removeOldItems deletes 1 row.
        long historySearchCount = getHistorySearchCount(db);
        if (historySearchCount > maxHistorySearchCount) {
            removeOldItems(db, historySearchCount - maxHistorySearchCount);
        }
    }

    /**
     * Reads the keys of the oldest itemsToDelete rows and closes the cursor before deleting them
     * one by one by text.
     */
    protected void removeOldItems(SQLiteDatabase db, long itemsToDelete) {
        String oldestRowQuery = String.format("SELECT * FROM %s ORDER BY %s LIMIT %d", HistorySearchTable.TABLE_NAME, SORTABLE_DATE, itemsToDelete);
        Cursor result = db.rawQuery(oldestRowQuery, null);
        result.moveToFirst();
        ArrayList<String> oldKeys = new ArrayList();
        while (!result.isAfterLast()) {

            // getColumnIndex gives -1 for a missing column, in which case the row adds no key.
            if (result.getColumnIndex(HistorySearchTable.COLUMN_TEXT) > -1)
                oldKeys.add(result.getString(result.getColumnIndex(HistorySearchTable.COLUMN_TEXT)));

            result.moveToNext();
        }

        result.close();
        for (String key : oldKeys) {
            String whereClause = String.format("%s = ?", HistorySearchTable.COLUMN_TEXT);
            db.delete(HistorySearchTable.TABLE_NAME, whereClause, new String[]{key});
        }
    }

    protected long getHistorySearchCount(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, HistorySearchTable.TABLE_NAME);
    }

    /**
     * A null where clause deletes every row; the result is the number of rows removed.
     */
    protected Integer removeAllItems(SQLiteDatabase db) {

        String where = null;
        String[] whereArgs = null;

        return db.delete(HistorySearchTable.TABLE_NAME, where, whereArgs);

    }

    /*returns the history search items in reverse order of the Date column*/
    protected ArrayList getHistorySearch(SQLiteDatabase db) {

        ArrayList result = new ArrayList();

        String orderBy = SORTABLE_DATE;
        String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", HistorySearchTable.TABLE_NAME, orderBy);

        // A SQLiteException is caught without logging, returning whatever items were collected
        // before it.
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                HistorySearchItem item = new HistorySearchItem();

                if (cursor.getColumnIndex(HistorySearchTable.COLUMN_TEXT) > -1)
                    item.setHistorySearch(cursor.getString(cursor.getColumnIndex(HistorySearchTable.COLUMN_TEXT)));

                if (cursor.getColumnIndex(HistorySearchTable.COLUMN_DATE) > -1) {
                    try {
                        // A NULL or unparsable date only logs a warning; the item is still added,
                        // with a null date.
                        item.setDate(dateFormat.parse(cursor.getString(cursor.getColumnIndex(HistorySearchTable.COLUMN_DATE))));
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "cannot parse history search date");
                    }
                }


                // Rows arrive oldest first, so inserting at index 0 reverses them: rows A, B, C
                // from oldest to newest yield C, B, A.
                result.add(0, item);
                cursor.moveToNext();

            }

            cursor.close();
        } catch (SQLiteException e) {

        }

        return result;
    }

    static class HistorySearchTable {

        private static final String TABLE_NAME = "historySearch";
        private static final String COLUMN_TEXT = "Text";
        private static final String COLUMN_DATE = "Date";

        /**
         * Text as the primary key means each string is stored once, which is what makes the insert
         * in addOrUpdateItem fail for a repeat.
         */
        private static final String SQL_CREATE_ENTRIES =
                String.format("CREATE TABLE IF NOT EXISTS %s (%s %s , %s %s ,PRIMARY KEY (%s));", TABLE_NAME,
                        COLUMN_TEXT,
                        TEXT_TYPE,
                        COLUMN_DATE,
                        TEXT_TYPE,
                        COLUMN_TEXT);

    }
}
