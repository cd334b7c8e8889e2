/*
 * A content provider used only as a startup hook: when the system creates it, onCreate passes the
 * application context to ProcessLifecycleTracker.init and returns true to report a successful
 * load. Its data methods are stubs that return null or 0 and store nothing.
 */
package com.amazon.mls.sushi.internal.background;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class ProcessLifecycleTrackerInitialization extends ContentProvider {
    @Override
    public boolean onCreate() {
        ProcessLifecycleTracker.init((Application) getContext().getApplicationContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
