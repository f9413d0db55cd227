/*
 * Stores contacts in a local SQLite database with two tables: a contact table of name and unique
 * number, named by constants in Keys, and the SyncFriend table of unique numbers. Callers get one
 * shared handler from getInstance, though the public constructor also allows others. Writers open
 * the database with getWritableDatabase, insert with conflicts ignored or delete, then close it,
 * catching and logging any exception. Readers select a whole table and return its rows as a map of
 * number to name or as a list of numbers. A rise in the schema version drops both tables and
 * creates them empty again.
 */
package com.gardelia.oye.pashto.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Table
    public static final String TABLE_NAME = "SyncFriend";

    // Table Columns names
    public static final String ID = "SyncId";
    public static final String NUMBER = "SyncNum";
    public static final String NAME = "SyncName";

    /**
     * Set only by onCreate to the database it is given; the other methods work on a local database
     * from getWritableDatabase instead.
     */
    SQLiteDatabase db;
    private static DatabaseHandler dataBaseHandler;


    /**
     * Creates the handler on the first call and returns the same one after that, so the context of
     * any later call is not used.
     */
    public static DatabaseHandler getInstance(Context context) {
        if (dataBaseHandler == null) {
            dataBaseHandler = new DatabaseHandler(context);

        }
        return dataBaseHandler;
    }

    public DatabaseHandler(Context context) {
        // When this version is above the one stored in the file, SQLite calls onUpgrade instead of
        // onCreate.
        super(context, Keys.DATABASE_NAME, null, Keys.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        // The UNIQUE number column is what makes the CONFLICT_IGNORE inserts below skip numbers
        // already stored; the INTEGER PRIMARY KEY id is filled in by SQLite when an insert leaves
        // it out.
        db.execSQL("CREATE TABLE " + Keys.TABLE_FRIENDS + " (" + Keys.KEY_ID
                + " INTEGER PRIMARY KEY," + Keys.KEY_FRIENDNAME + " TEXT,"
                + Keys.KEY_FRIENDNUMBER + " TEXT UNIQUE" + ");");

        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY," + NUMBER + " TEXT UNIQUE" + ");");
    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + Keys.TABLE_FRIENDS);
        // Both tables are dropped, so an upgrade loses every stored row; onCreate then builds them
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * Map key is the number and value the contact name. The reused ContentValues has both columns
     * overwritten per entry. A null key or value throws inside the loop and is only logged, so
     * later entries are not inserted.
     */
    public void Insert_phone_contact(HashMap<String, String> phoneMap) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            Iterator it = phoneMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                cv.put(Keys.KEY_FRIENDNAME, pairs.getValue().toString());
                cv.put(Keys.KEY_FRIENDNUMBER, pairs.getKey().toString());
                // When the number is already stored, the row is skipped and the old name kept:
                // inserting "12345" with name "B" over a stored "12345" with name "A" leaves "A".
                db.insertWithOnConflict(Keys.TABLE_FRIENDS, null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Closes the helper's database; the next method call opens it again through
            // getWritableDatabase.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Database", "Error Adding Friend " + e.getMessage());
        }
    }

    public void Insert_friends(List<String> friendList) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();


            // The reused ContentValues holds only NUMBER, overwritten each pass; a number repeated
            // in the list or already in the table is skipped.
            for (int i = 0; i < friendList.size(); i++) {
                cv.put(NUMBER, friendList.get(i));
                db.insertWithOnConflict(TABLE_NAME, null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delFriends() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes every row but keeps the table.
            db.execSQL("DELETE FROM " + TABLE_NAME + ";");
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void delAllContacts() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause deletes all rows of the contact table.
            db.delete(Keys.TABLE_FRIENDS, null, null);
            db.execSQL("delete * from " + Keys.TABLE_FRIENDS);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delContactList(List<String> delContactList) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < delContactList.size(); i++) {
                // Binds the number as a ? argument, so only rows with exactly that stored text are
                // removed; a number not in the table matches nothing.
                db.delete(Keys.TABLE_FRIENDS, Keys.KEY_FRIENDNUMBER + " = ?",
                        new String[]{delContactList.get(i)});
            }
            db.execSQL("TRUNCATE table" + TABLE_NAME);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keyed by number, so a contact with several numbers keeps them all. Returns an empty map
     * when the table is empty.
     */
    public HashMap<String, String> getAllContacts() {
        HashMap<String, String> phoneMap = new HashMap<String, String>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + Keys.TABLE_FRIENDS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        if (db != null) {
            // No cursor is made when no database is returned; moveToFirst is false on an empty
            // table, so the loop is skipped and the map stays empty.
            cursor = db.rawQuery(selectQuery, null);
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {

                String name = cursor.getString(cursor
                        .getColumnIndex(Keys.KEY_FRIENDNAME));

                String locNumber = cursor.getString(cursor
                        .getColumnIndex(Keys.KEY_FRIENDNUMBER));
                phoneMap.put(locNumber, name);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        return phoneMap;
    }


    /**
     * Returns each number in the SyncFriend table, or an empty list when it has no rows.
     */
    public List<String> getFriends() {
        List<String> friends = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db.rawQuery(selectQuery, null);
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {

                String locNumber = cursor.getString(cursor
                        .getColumnIndex(NUMBER));
                friends.add(locNumber);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();
        return friends;
    }

    /**
     * Reads the same rows as getAllContacts but returns only the numbers, as a list; each row is
     * first copied into a FriendRecord, with the id text parsed by Integer.parseInt.
     */
    public List<String> getAllNumbers() {
        List<String> numbers = new ArrayList<String>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + Keys.TABLE_FRIENDS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        if (db != null) {
            cursor = db.rawQuery(selectQuery, null);
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                FriendRecord record = new FriendRecord();
                record.setId(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex(Keys.KEY_ID))));
                record.setName(cursor.getString(cursor
                        .getColumnIndex(Keys.KEY_FRIENDNAME)));
                record.setNumber(cursor.getString(cursor
                        .getColumnIndex(Keys.KEY_FRIENDNUMBER)));
                numbers.add(record.getNumber());
            } while (cursor.moveToNext());

        }
        cursor.close();

        db.close();
        return numbers;
    }


    /**
     * Only checks that a file exists at the app's database path for the given name; it does not
     * open it.
     */
    public static boolean doesDatabaseExist(ContextWrapper context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    public static void deleteDataBase(Context context) {
        // Deletes the database file, then closes the shared handler; the handler stays cached, so
        // its next getWritableDatabase makes a new file and runs onCreate.
        context.deleteDatabase(Keys.DATABASE_NAME);
        dataBaseHandler.close();
    }
}
