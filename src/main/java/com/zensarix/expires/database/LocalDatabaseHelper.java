/*
 * Keeps items in the SQLite file expires.db, which has two tables: items, with one row per item
 * and its text fields, and items_tags, with one row per tag linked to the item's _ID through
 * item_id. getInstance creates one shared helper on the first call. SQLiteOpenHelper calls
 * onCreate to build both tables when the file is new, and calls onUpgrade when the stored version
 * is below DATABASE_VERSION. getItems reads every row and each row's tags, sorts them by expiry
 * date and calls the listener before it returns. Each write method opens the writable database,
 * changes the item row and its tag rows, and then closes it.
 */
package com.zensarix.expires.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.zensarix.expires.object.ItemBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * LocalDatabaseHelper is a singleton class that implements the DatabaseHelper to perform
 * basic database operations on the local SQLite database.
 *
 */
public class LocalDatabaseHelper extends SQLiteOpenHelper implements BaseColumns, DatabaseHelper {

    /**
     * Shared instance created by getInstance. Later calls return this instance, whatever
     * application they pass.
     */
    private static LocalDatabaseHelper dbInstance = null;
    private static Application application;

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "expires.db";
    private static final String TABLE_ITEMS = "items";
    private static final String COLUMN_NAME_NAME = "name";
    private static final String COLUMN_NAME_EXPIRY_DATE = "expiry_date";
    private static final String COLUMN_NAME_NOTIFY_BEFORE = "notify_before";
    private static final String COLUMN_NAME_NOTIFY_PERIOD = "notify_period";
    private static final String COLUMN_NAME_NOTE = "note";

    private static final String TABLE_ITEMS_TAGS = "items_tags";
    private static final String COLUMN_NAME_ITEM_ID = "item_id";
    private static final String COLUMN_NAME_TAG = "tag";

    // Strings to create database
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Columns come in the order _ID, name, expiry_date, notify_before, notify_period, note.
     * getItems reads them by positions 0 to 5, so adding or reordering columns shifts those reads.
     */
    private static final String SQL_CREATE_ITEMS = "CREATE TABLE " + TABLE_ITEMS + " (" +
            _ID + " INTEGER PRIMARY KEY," +
            COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
            COLUMN_NAME_EXPIRY_DATE + TEXT_TYPE + COMMA_SEP +
            COLUMN_NAME_NOTIFY_BEFORE + TEXT_TYPE + COMMA_SEP +
            COLUMN_NAME_NOTIFY_PERIOD + TEXT_TYPE + COMMA_SEP +
            COLUMN_NAME_NOTE + TEXT_TYPE + ")";
    /**
     * item_id holds the items._ID of the owning row. There is no foreign key, so updateItem and
     * deleteItem remove tag rows themselves.
     */
    private static final String SQL_CREATE_ITEMS_TAGS = "CREATE TABLE " + TABLE_ITEMS_TAGS + " (" +
            _ID + " INTEGER PRIMARY KEY," +
            COLUMN_NAME_ITEM_ID + " INTEGER " + COMMA_SEP +
            COLUMN_NAME_TAG + TEXT_TYPE + ")";

    public static LocalDatabaseHelper getInstance(Application application) {
        if (dbInstance == null) {
            dbInstance = new LocalDatabaseHelper(application);
        }
        return dbInstance;
    }

    private LocalDatabaseHelper(Application application) {
        super(application.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.application = application;
    }

    @Override
    public void getItems(OnGetItemsListener onGetItemsListener) {
        ArrayList<ItemBase> itemsList = new ArrayList<ItemBase>();
        // SELECT * returns the columns in table order, which the index-based reads below rely on.
        String selectQuery = "SELECT  * FROM " + TABLE_ITEMS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ItemBase item = new ItemBase();
                // The integer _ID is kept as a string and becomes the item id used by updateItem
                // and deleteItem.
                item.setId(String.valueOf(cursor.getLong(0)));
                item.setName(cursor.getString(1));
                item.setExpiryDate(cursor.getString(2));
                item.setNotifyBefore(cursor.getString(3));
                item.setNotifyPeriod(cursor.getString(4));
                item.setNote(cursor.getString(5));

                // get item tags
                String selectQueryTags = "SELECT "+ COLUMN_NAME_TAG +" FROM "+ TABLE_ITEMS_TAGS
                        +" WHERE "+COLUMN_NAME_ITEM_ID + " = " + item.getId();
                // A separate tag query runs for each item row, using the numeric id read just
                // above.
                Cursor cursorTags = db.rawQuery(selectQueryTags, null);
                List<String> tags = new ArrayList<String>();
                if(cursorTags.moveToFirst()){
                    do{
                        tags.add(cursorTags.getString(0));
                    }while(cursorTags.moveToNext());
                }
                cursorTags.close();

                item.setTags(tags);

                // Adding to list
                itemsList.add(item);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row and its tags have been read.
        cursor.close();

        // sort list
        Collections.sort(itemsList, new Comparator<ItemBase>() {
            @Override
            public int compare(ItemBase p1, ItemBase p2) {
                try {
                    // Expiry dates are parsed as four-digit year, two-digit month and two-digit
                    // day, and compared as Date values, so the list runs from the earliest expiry
                    // to the latest. If either string fails to parse, the pair counts as equal and
                    // keeps its relative order, because Collections.sort is stable.
                    return new SimpleDateFormat("yyyyMMdd").parse(p1.getExpiryDate()).compareTo(new SimpleDateFormat("yyyyMMdd").parse(p2.getExpiryDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // The list is complete before the database is closed, and the listener runs synchronously
        // on the caller's thread.
        db.close();
        onGetItemsListener.OnItemsReady(itemsList);
    }

    @Override
    public ItemBase getItem(String id) {

        return null;
    }

    @Override
    public String addItem(ItemBase item) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues nameValues = new ContentValues();
        // Keys are column names. The id column is left out so SQLite assigns a new _ID.
        nameValues.put(COLUMN_NAME_NAME, item.getName());
        nameValues.put(COLUMN_NAME_EXPIRY_DATE, item.getExpiryDate());
        nameValues.put(COLUMN_NAME_NOTIFY_BEFORE, item.getNotifyBefore());
        nameValues.put(COLUMN_NAME_NOTIFY_PERIOD, item.getNotifyPeriod());
        nameValues.put(COLUMN_NAME_NOTE, item.getNote());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(TABLE_ITEMS, null, nameValues);
        // The id is written back into the item so that the tag rows below reference the row just
        // created.
        item.setId(String.valueOf(newRowId));

        /*  Add tags */
        for(String tag:item.getTags()){
            ContentValues tagValues = new ContentValues();
            // The id is put as text, and the INTEGER affinity of item_id stores it as a number,
            // which the numeric WHERE in getItems matches.
            tagValues.put(COLUMN_NAME_ITEM_ID, item.getId());
            tagValues.put(COLUMN_NAME_TAG, tag);
            db.insert(TABLE_ITEMS_TAGS, null, tagValues);
        }
        db.close();

        // Returns the same id that was set on the item.
        return String.valueOf(newRowId);
    }

    @Override
    public void addItems(ArrayList<ItemBase> items) {
        // Each addItem call opens and closes the database on its own.
        for (ItemBase item : items) {
            addItem(item);
        }
    }

    @Override
    public void updateItem(ItemBase item) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(LocalDatabaseHelper.COLUMN_NAME_NAME, item.getName());
        values.put(LocalDatabaseHelper.COLUMN_NAME_EXPIRY_DATE, item.getExpiryDate());
        values.put(LocalDatabaseHelper.COLUMN_NAME_NOTIFY_BEFORE, item.getNotifyBefore());
        values.put(LocalDatabaseHelper.COLUMN_NAME_NOTIFY_PERIOD, item.getNotifyPeriod());
        values.put(LocalDatabaseHelper.COLUMN_NAME_NOTE, item.getNote());

        // Which row to update, based on the ID
        String selection = LocalDatabaseHelper._ID + " = ?";
        // The id is bound to the ? placeholder instead of being concatenated into the SQL.
        String[] selectionArgs = {item.getId()};

        db.update(
                LocalDatabaseHelper.TABLE_ITEMS,
                values,
                selection,
                selectionArgs);

        // Update tags
        String selection_tags = LocalDatabaseHelper.COLUMN_NAME_ITEM_ID+ " = ?";
        selectionArgs = new String[] { String.valueOf(item.getId()) };
        // The tags are replaced rather than merged: every old tag row for this item is deleted,
        // then the current list is inserted. An empty list leaves the item with no tags.
        db.delete(LocalDatabaseHelper.TABLE_ITEMS_TAGS, selection_tags, selectionArgs);

        for(String tag:item.getTags()){
            ContentValues tagValues = new ContentValues();
            tagValues.put(COLUMN_NAME_ITEM_ID, item.getId());
            tagValues.put(COLUMN_NAME_TAG, tag);
            db.insert(TABLE_ITEMS_TAGS, null, tagValues);
        }

        db.close();
    }

    @Override
    public void deleteItem(String id) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();
        // Tag rows are deleted before the item row, matching the order that links them by item_id.
        String selection_tags = LocalDatabaseHelper.COLUMN_NAME_ITEM_ID+ " = ?";

        String[] selectionArgs = { id};
        db.delete(LocalDatabaseHelper.TABLE_ITEMS_TAGS, selection_tags, selectionArgs);

        // Define 'where' part of query.
        String selection = LocalDatabaseHelper._ID + " = ?";
        // Specify arguments in placeholder order.
        selectionArgs = new String[]{id};
        // Issue SQL statement.
        db.delete(LocalDatabaseHelper.TABLE_ITEMS, selection, selectionArgs);
        db.close();

    }

    /**
     * Called only when expires.db does not yet exist, and builds both tables.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ITEMS);
        db.execSQL(SQL_CREATE_ITEMS_TAGS);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading to version 2 drops and rebuilds only items_tags. Existing tag rows are lost,
        // while item rows are kept.
        if (newVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS "+ LocalDatabaseHelper.TABLE_ITEMS_TAGS);
            db.execSQL(SQL_CREATE_ITEMS_TAGS);
        }
    }


}
