/*
 * Opens the app's SQLite database and defines its single table of cached web content, one row per
 * URL. getInstance hands out one shared helper. onCreate builds the table the first time the
 * database opens, and onUpgrade rebuilds it when DATABASE_VERSION rises.
 */
package com.landeza.wholefoodsmarket.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WFMSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_WEB_CONTENT = "webContent";

    public static final String COLUMN_URL = "url";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_CONETNT_TYPE = "contentType";
    public static final String COLUMN_ETAG = "etag";
    public static final String COLUMN_EXPIRATION_DATE = "expirationDate";
    public static final String COLUMN_REFRESH = "refresh";
    public static final String COLUMN_REPLACEMENT_POLICY = "replacementPolicy";
    public static final String COLUMN_LAST_REFRESH_DATE = "lastRefreshDate";

    private static final String DATABASE_NAME = "wfm.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
     * throws away all cached rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The URL is the primary key, so the table holds at most one row per URL.
     */
    private static final String CREATE_WEB_CONTENT_TABLE = "CREATE TABLE "
            + TABLE_WEB_CONTENT + "(" +
            COLUMN_URL + " TEXT PRIMARY KEY," +
            COLUMN_CONTENT + " TEXT," +
            COLUMN_CONETNT_TYPE + " TEXT," +
            COLUMN_ETAG + " TEXT," +
            COLUMN_EXPIRATION_DATE + " INTEGER," +
            COLUMN_REFRESH + " INTEGER," +
            COLUMN_REPLACEMENT_POLICY + " TEXT," +
            COLUMN_LAST_REFRESH_DATE + " INTEGER);";
    private static final String DELETE_WEB_CONTENT_TABLE = "DROP TABLE IF EXISTS " + TABLE_WEB_CONTENT;


    private static WFMSQLiteHelper mInstance;

    /**
     * The instance is created on the first call. Later calls return that same instance and ignore
     * their context argument.
     */
    public static WFMSQLiteHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WFMSQLiteHelper(context);
        }
        return mInstance;
    }

    private WFMSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_WEB_CONTENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated empty rather than migrated, so all cached content has
        // to be fetched again after an upgrade.
        db.execSQL(DELETE_WEB_CONTENT_TABLE);
        onCreate(db);
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
