/*
 * Opens the egg3.db SQLite file and, the first time it is created, builds a single table,
 * egg3_data, with TEXT columns TITLE and HASH and a LONG column NUMBER. FeedEntry holds the table
 * and column names that queries elsewhere use.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "egg3.db";

    public static abstract class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "egg3_data";
        public static final String COLUMN_NAME_TITLE = "TITLE";
        public static final String COLUMN_NAME_NUMBER = "NUMBER";
        public static final String COLUMN_NAME_HASH = "HASH";
    }

    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_LONG = " LONG";
    private static final String COMMA_SEP = " , ";
    /**
     * Concatenates to CREATE TABLE egg3_data (TITLE TEXT , NUMBER LONG , HASH TEXT);
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry.COLUMN_NAME_TITLE + TYPE_TEXT + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_NUMBER + TYPE_LONG + COMMA_SEP +
                    FeedEntry.COLUMN_NAME_HASH + TYPE_TEXT +
                    ");";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * Raising DATABASE_VERSION makes SQLiteOpenHelper call this, and it leaves the existing table
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
