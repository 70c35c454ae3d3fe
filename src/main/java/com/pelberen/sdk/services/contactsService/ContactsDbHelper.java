/*
 * Stores the SDK's contact list in a local SQLite table named Contacts and rebuilds Contact
 * objects from it. SQLiteOpenHelper calls onCreate for a fresh database and onUpgrade when the
 * stored version is below DB_VERSION. The read and write methods take an SQLiteDatabase from the
 * caller instead of opening one. Rows are keyed by the id column, so writing a contact whose id
 * already exists replaces that row, while updateItems patches only the profile text columns of
 * rows already present. The nested ContactsTable holds the table name, the column names and the
 * SQL built from them.
 */
package com.pelberen.sdk.services.contactsService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.ContactType;
import com.pelberen.sdk.models.contacts.OnDemandGroup;
import com.pelberen.sdk.models.contacts.P25Group;
import com.pelberen.sdk.models.contacts.PreArrangedGroup;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.userProfile.UserExtendedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ContactsDbHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = ContactsDbHelper.class.getName();

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; a new column needs
     * a bump here, a matching step in onUpgrade and an entry in SQL_CREATE_ENTRIES, since fresh
     * installs only run onCreate.
     */
    private static final int DB_VERSION = 6;
    private static final String DB_NAME = "Contacts.db";

    private static final String INTEGER_TYPE = "INTEGER";
    private static final String TEXT_TYPE = "TEXT";

    public ContactsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table with every column of version 6 at once, so a fresh database never goes
        // through onUpgrade.
        db.execSQL(ContactsTable.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        // The steps are cumulative: a database at version 3 skips the first two blocks, then adds
        // phone, isFavorites and isPinned in that order to reach the version 6 layout. Existing
        // rows get NULL in each added column.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE Contacts ADD COLUMN role " + TEXT_TYPE);
            db.execSQL("ALTER TABLE Contacts ADD COLUMN department " + TEXT_TYPE);
            db.execSQL("ALTER TABLE Contacts ADD COLUMN color " + TEXT_TYPE);
            db.execSQL("ALTER TABLE Contacts ADD COLUMN isAccessible " + INTEGER_TYPE);
        }
        if (oldVersion < 3){
            db.execSQL("ALTER TABLE Contacts ADD COLUMN shortCode " + TEXT_TYPE);
        }
        if (oldVersion < 4){
            db.execSQL("ALTER TABLE Contacts ADD COLUMN phone " + TEXT_TYPE);
        }
        if (oldVersion < 5){
            db.execSQL("ALTER TABLE Contacts ADD COLUMN isFavorites " + INTEGER_TYPE);
        }

        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE Contacts ADD COLUMN isPinned " + INTEGER_TYPE);
        }
    }

    public void removeDB(Context context){
        // Removes the whole Contacts.db file through the Context, rather than emptying the table
        // as removeAllItems does.
        context.deleteDatabase(DB_NAME);
    }


    /**
     * Writes each contact as a full row with replace, which is SQLite INSERT OR REPLACE on the id
     * primary key: a row with the same id is deleted and reinserted, so a column not put here,
     * such as isAccessible, ends up NULL. A null collection does nothing; booleans are stored as 1
     * or 0.
     */
    public void addOrUpdateItems(SQLiteDatabase db, Collection<Contact> contacts) {
        if (contacts == null) {
            return;
        }
        for (Contact contact : contacts) {
            ContentValues values = new ContentValues();
            values.put(ContactsTable.COLUMN_ID, contact.getId());
            values.put(ContactsTable.COLUMN_TYPE, contact.getType().get());
            values.put(ContactsTable.COLUMN_DISPLAY_NAME, contact.getDisplayName());
            values.put(ContactsTable.COLUMN_MUTE, contact.isMute() ? 1 : 0);
            values.put(ContactsTable.COLUMN_AUDIO_SUPPORT, contact.isAudioSupport() ? 1 : 0);
            values.put(ContactsTable.COLUMN_VIDEO_SUPPORT, contact.isVideoSupport() ? 1 : 0);
            values.put(ContactsTable.COLUMN_MESSAGE_SUPPORT, contact.isMessageSupport() ? 1 : 0);
            values.put(ContactsTable.COLUMN_MAP_SUPPORT, contact.isMapSupport() ? 1 : 0);
            values.put(ContactsTable.COLUMN_ROLE, contact.getRole());
            values.put(ContactsTable.COLUMN_DEPARTMENT, contact.getDepartment());
            values.put(ContactsTable.COLUMN_PHONE, contact.getPhone());
            values.put(ContactsTable.COLUMN_COLOR, contact.getColor());
            values.put(ContactsTable.COLUMN_SHORT_CODE, contact.getShortCode());
            values.put(ContactsTable.COLUMN_IS_FAVORITES, contact.isFavorite() ? 1 : 0);
            values.put(ContactsTable.COLUMN_IS_PINNED, contact.isPinned() ? 1 : 0);

            // replace returns the new row id, or -1 on failure; a failed row is only logged and
            // the loop goes on with the next contact.
            int newRowId = (int) db.replace(ContactsTable.TABLE_NAME, null, values);
            if (newRowId == -1) {
                Logger.error(LOG_TAG, "Error inserting to db, contact " + contact.getId());
            }
        }
    }

    /**
     * Deletes every row, with no WHERE clause, and returns how many rows were removed.
     */
    public Integer removeAllItems(SQLiteDatabase db) {
        return db.delete(ContactsTable.TABLE_NAME, null, null);
    }

    /**
     * Deletes the rows whose id column matches one of the given strings, at most 500 per DELETE so
     * each statement stays under SQLite's limit on bound parameters. A null or empty list does
     * nothing; the copy below leaves the caller's list unchanged.
     */
    public void removeItems(SQLiteDatabase db, List<String> emails) {
        if (emails == null || emails.size() == 0) {
            return;
        }

        List<String> emailsBuffer = new ArrayList<>(emails);
        while (emailsBuffer.size() > 0) {
            int index = Math.min(emailsBuffer.size(), 500);
            List<String> part = emailsBuffer.subList(0, index);

            // One placeholder per id, e.g. three ids give "id IN (?,?,?)", with the ids bound as
            // the arguments.
            db.delete(ContactsTable.TABLE_NAME,
                    String.format("%s IN (%s)", ContactsTable.COLUMN_ID, TextUtils.join(",", Collections.nCopies(part.size(), "?"))),
                    part.toArray(new String[0]));

            // part is a view of the buffer's head, so clearing it removes those ids from
            // emailsBuffer; with 1200 ids the loop deletes 500, 500, then 200 and ends.
            part.clear();
        }
    }

    /**
     * Copies role, department, color, short code and phone from each entry onto the row whose id
     * equals its user id, leaving the other columns as they were. Entries with a null or empty
     * user id are skipped, and an id with no row changes nothing because the update affects zero
     * rows.
     */
    public void updateItems(SQLiteDatabase db, ArrayList<UserExtendedData> data) {
        for (UserExtendedData newExtendedData : data) {
            if (TextUtils.isEmpty(newExtendedData.getUserId())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(ContactsTable.COLUMN_ROLE, newExtendedData.getUserRole());
            values.put(ContactsTable.COLUMN_DEPARTMENT, newExtendedData.getDepartment());
            values.put(ContactsTable.COLUMN_COLOR, newExtendedData.getColor());
            values.put(ContactsTable.COLUMN_SHORT_CODE, newExtendedData.getShortCode());
            values.put(ContactsTable.COLUMN_PHONE, newExtendedData.getPhone());
            int res = db.update(ContactsTable.TABLE_NAME, values,
                    String.format("%s = ? ", ContactsTable.COLUMN_ID),
                    new String[]{newExtendedData.getUserId()});
            if (res == -1) {
                Logger.error(LOG_TAG, "Error update to db, contact " + newExtendedData.getUserId());
            }
        }
    }

    /**
     * Reads every row and builds the matching Contact subclass for each. On an empty table
     * moveToFirst leaves the cursor after the last row, so the loop never runs and an empty list
     * is returned.
     */
    public ArrayList<Contact> getContacts(SQLiteDatabase db) {
        Cursor c = db.rawQuery(ContactsTable.SQL_GET_ENTREIS, null);
        c.moveToFirst();
        ArrayList<Contact> contacts = new ArrayList<>();
        while (!c.isAfterLast()) {
            ContactType type = ContactType.fromValue(c.getInt(c.getColumnIndex(ContactsTable.COLUMN_TYPE)));
            // Rows whose stored type maps to null or to none, or to a type with no case below, are
            // skipped without building a contact.
            if (type == null || type == ContactType.none) {
                c.moveToNext();
                continue;
            }

            Contact contact;
            switch (type) {
                case camera:
                    contact = new Camera();
                    break;
                case onDemandGroup:
                    contact = new OnDemandGroup();
                    break;
                case preArranged:
                    contact = new PreArrangedGroup();
                    break;
                case p25Group:
                    contact = new P25Group();
                    break;
                case user:
                    contact = new User();
                    break;
                default:
                    c.moveToNext();
                    continue;
            }

            contact.setId(c.getString(c.getColumnIndex(ContactsTable.COLUMN_ID)));
            contact.setDisplayName(c.getString(c.getColumnIndex(ContactsTable.COLUMN_DISPLAY_NAME)));
            // Only a stored 1 reads as true; 0 or NULL, which getInt returns as 0, read as false.
            contact.setMute(c.getInt(c.getColumnIndex(ContactsTable.COLUMN_MUTE)) == 1);
            contact.setAudioSupport(c.getInt(c.getColumnIndex(ContactsTable.COLUMN_AUDIO_SUPPORT)) == 1);
            contact.setVideoSupport(c.getInt(c.getColumnIndex(ContactsTable.COLUMN_VIDEO_SUPPORT)) == 1);
            contact.setMessageSupport(c.getInt(c.getColumnIndex(ContactsTable.COLUMN_MESSAGE_SUPPORT)) == 1);
            contact.setMapSupport(c.getInt(c.getColumnIndex(ContactsTable.COLUMN_MAP_SUPPORT)) == 1);
            // getColumnIndex returns -1 for a column the result lacks, so the favorite and pinned
            // flags are set only when those columns exist and otherwise keep the Contact's own
            // defaults.
            if (c.getColumnIndex(ContactsTable.COLUMN_IS_FAVORITES) != -1) {
                contact.setFavorite(c.getInt(c.getColumnIndex(ContactsTable.COLUMN_IS_FAVORITES)) == 1);
            }
            if (c.getColumnIndex(ContactsTable.COLUMN_IS_PINNED) != -1) {
                contact.setPinned(c.getInt(c.getColumnIndex(ContactsTable.COLUMN_IS_PINNED)) == 1);
            }

            // NULL text columns, such as ones onUpgrade added to old rows, come back as null
            // strings.
            contact.setRole(c.getString(c.getColumnIndex(ContactsTable.COLUMN_ROLE)));
            contact.setDepartment(c.getString(c.getColumnIndex(ContactsTable.COLUMN_DEPARTMENT)));
            contact.setPhone(c.getString(c.getColumnIndex(ContactsTable.COLUMN_PHONE)));
            contact.setColor(c.getString(c.getColumnIndex(ContactsTable.COLUMN_COLOR)));
            contact.setShortCode(c.getString(c.getColumnIndex(ContactsTable.COLUMN_SHORT_CODE)));
            contacts.add(contact);
            c.moveToNext();
        }
        c.close();
        return contacts;
    }

    /**
     * onUpgrade repeats these column names as literals instead of using the constants, so renaming
     * a column means changing both places.
     */
    static class ContactsTable {
        private static final String TABLE_NAME = "Contacts";

        //databse columns names
        private static final String COLUMN_ID = "id";
        private static final String COLUMN_TYPE = "type";
        private static final String COLUMN_DISPLAY_NAME = "displayName";
        private static final String COLUMN_MUTE = "mute";
        private static final String COLUMN_AUDIO_SUPPORT = "audioSupport";
        private static final String COLUMN_VIDEO_SUPPORT = "videoSupport";
        private static final String COLUMN_MESSAGE_SUPPORT = "messageSupport";
        private static final String COLUMN_MAP_SUPPORT = "mapSupport";
        private static final String COLUMN_ROLE = "role";
        private static final String COLUMN_DEPARTMENT = "department";
        private static final String COLUMN_PHONE = "phone";
        private static final String COLUMN_COLOR = "color";
        private static final String COLUMN_SHORT_CODE = "shortCode";
        private static final String COLUMN_IS_ACCESSIBLE = "isAccessible";
        private static final String COLUMN_IS_FAVORITES = "isFavorites";
        private static final String COLUMN_IS_PINNED = "isPinned";


        /**
         * Lists the 16 columns as name and type pairs in the order of the arguments below; too few
         * arguments for the %s markers make String.format throw when the class is initialized. The
         * id primary key is what lets replace in addOrUpdateItems act as an upsert.
         */
        private static final String SQL_CREATE_ENTRIES = String.format("CREATE TABLE IF NOT EXISTS %s (" +
                        "%s %s, %s %s, %s %s, %s %s, %s %s, %s %s," +
                        " %s %s, %s %s, %s %s, %s %s, %s %s, %s %s,  %s %s, %s %s,%s %s,%s %s," +
                        " PRIMARY KEY (%s));",
                ContactsTable.TABLE_NAME,
                ContactsTable.COLUMN_ID, TEXT_TYPE,
                ContactsTable.COLUMN_TYPE, INTEGER_TYPE,
                ContactsTable.COLUMN_DISPLAY_NAME, TEXT_TYPE,
                ContactsTable.COLUMN_MUTE, INTEGER_TYPE,
                ContactsTable.COLUMN_AUDIO_SUPPORT, INTEGER_TYPE,
                ContactsTable.COLUMN_VIDEO_SUPPORT, INTEGER_TYPE,
                ContactsTable.COLUMN_MESSAGE_SUPPORT, INTEGER_TYPE,
                ContactsTable.COLUMN_MAP_SUPPORT, INTEGER_TYPE,
                ContactsTable.COLUMN_ROLE, TEXT_TYPE,
                ContactsTable.COLUMN_DEPARTMENT, TEXT_TYPE,
                ContactsTable.COLUMN_PHONE, TEXT_TYPE,
                ContactsTable.COLUMN_COLOR, TEXT_TYPE,
                ContactsTable.COLUMN_SHORT_CODE, TEXT_TYPE,
                ContactsTable.COLUMN_IS_ACCESSIBLE, INTEGER_TYPE,
                ContactsTable.COLUMN_IS_FAVORITES, INTEGER_TYPE,
                ContactsTable.COLUMN_IS_PINNED, INTEGER_TYPE,
                ContactsTable.COLUMN_ID);

        /**
         * Selects all columns, so getContacts looks each one up by name with getColumnIndex rather
         * than by position.
         */
        private static final String SQL_GET_ENTREIS = String.format("SELECT * FROM %s;", ContactsTable.TABLE_NAME);


    }
}
