/*
 * Stores and reads counters in the egg3_data table, matching rows by the counter's name in TITLE.
 * One shared instance is built on the first getInstance call and keeps a readable and a writable
 * database handle open from then on. putCounter inserts a row only when the name is new.
 * saveCounter updates NUMBER and HASH of an existing row, so a row must be put before it can be
 * saved. loadCounter copies those values back into a Counter.
 */
package net.ralnolin.egg3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.ralnolin.egg3.DatabaseHelper.FeedEntry;

public class DatabaseWorker {
    /**
     * Order matters: loadCounter reads NUMBER from column 0 and HASH from column 1.
     */
    private static final String[] columnsAll = { FeedEntry.COLUMN_NAME_NUMBER, FeedEntry.COLUMN_NAME_HASH};

    private static DatabaseWorker sDatabaseWorker = null;
    private DatabaseHelper mDatabaseHelper;

    private SQLiteDatabase dbReadable;
    private SQLiteDatabase dbWritable;

    private DatabaseWorker(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        dbReadable = mDatabaseHelper.getReadableDatabase();
        dbWritable = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static DatabaseWorker getInstance(Context context) {
        if (sDatabaseWorker == null)
            sDatabaseWorker = new DatabaseWorker(context);
        return sDatabaseWorker;
    }

    /**
     * Fills mNumber and mHash from the first row whose TITLE equals mName and returns whether such
     * a row exists.
     */
    public boolean loadCounter(Counter counter) {
        boolean result = false;
        Cursor c = dbReadable.query(
                                   FeedEntry.TABLE_NAME,
                                   columnsAll,
                                   FeedEntry.COLUMN_NAME_TITLE + " = ?",
                                   new String[] {counter.mName},
                                   null,
                                   null,
                                   null);
        // Only the first matching row is read; if no row matches, the counter's fields stay
        // unchanged.
        if (c.moveToFirst()) {
            result = true;
            counter.mNumber = c.getLong(0);
            counter.mHash = c.getString(1);
        }
        c.close();
         return result; }

	/**
	 * update returns the count of rows changed, so this returns false when no row matches mName.
	 */
	public boolean saveCounter(Counter counter) {
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_NUMBER, counter.mNumber);
        values.put(FeedEntry.COLUMN_NAME_HASH, counter.mHash);
        // String.valueOf turns a null name into the text null, which then matches only a row
        // titled that way.
        String[] selectionArgs = {String.valueOf(counter.mName)};

        return (dbWritable.update(
                    FeedEntry.TABLE_NAME,
                    values,
                    FeedEntry.COLUMN_NAME_TITLE + " = ?",
                    selectionArgs)) > 0;
    }

    public boolean putCounter(Counter counter) {
        boolean result = false;
        Cursor c = dbReadable.query(  FeedEntry.TABLE_NAME,
                                     columnsAll,
                                     FeedEntry.COLUMN_NAME_TITLE + " = ?",
                                     new String[] {counter.mName},
                                     null,
                                     null,
                                     null);
        // Returns true when no row had this TITLE and an insert was issued, and false when a row
        // already existed, which is then left untouched; this keeps TITLE unique as long as rows
        // are added only here.
        if (!c.moveToFirst()) {
            result = true;
            ContentValues values = new ContentValues();
            values.put(FeedEntry.COLUMN_NAME_TITLE, counter.mName);
            values.put(FeedEntry.COLUMN_NAME_NUMBER, counter.mNumber);
            values.put(FeedEntry.COLUMN_NAME_HASH, counter.mHash);
            dbWritable.insert(FeedEntry.TABLE_NAME, null, values);
        }
        c.close();

        return result;
    }
}
