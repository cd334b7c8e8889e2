/*
 * Stores cached pages in the webContent SQLite table, one row per URL. Each body sits in its own
 * file under the app's files directory, and the row holds that file's name along with the header
 * fields. Reads rebuild a CacheableContent from a row and load the body back from its file. Saving
 * either inserts or replaces a full row, or, for a 304, updates only the refresh date. The
 * retrieve, save and delete methods are synchronized on the DAO instance, so calls from the
 * provider's background threads run one at a time.
 */
package com.landeza.wholefoodsmarket.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheableContentDao {
  private static final Logger LOGGER = LoggerFactory.getLogger(CacheableContentDao.class);
  private WFMSQLiteHelper sqLiteHelper;
  private Context context;

  /**
   * Writable handle opened once by the constructor and left null if opening fails; saving and
   * listing use it, while single lookups and deleteAll ask the helper for a database each time.
   */
  private SQLiteDatabase database;

  public CacheableContentDao(WFMSQLiteHelper sqLiteHelper, Context context) {
    this.sqLiteHelper = sqLiteHelper;
    this.context = context;
    if (database == null) {
      try {
        // Blocks the constructing thread until the AsyncTask has opened the database on a worker
        // thread; a failure is only logged.
        database = createDatabaseOnBackgroundThread();
      } catch (Exception e) {
        LOGGER.error("failed to create a database", e);
      }
    }
  }

  private SQLiteDatabase createDatabaseOnBackgroundThread() throws ExecutionException, InterruptedException {
    return new AsyncTask<Void, Void, SQLiteDatabase>() {
      protected SQLiteDatabase doInBackground(Void... voids) {
        return sqLiteHelper.getWritableDatabase();
      }
    }.execute().get();
  }

  /**
   * Finds the row whose url exactly equals the argument and returns it with its body loaded, or
   * null when there is no such row.
   */
  protected synchronized CacheableContent retrieveContent(String url) throws Exception {
    String[] selectionArgs = new String[]{url};
    try (Cursor cursor = sqLiteHelper.getReadableDatabase().query("webContent", null, "url = ?", selectionArgs, null, null, null)) {
      if (cursor.getCount() > 0 && cursor.moveToFirst())
        return contentFromCursor(cursor);
      else
        return null;
    }
  }

  /**
   * Returns every stored row, each with its body read from its file; an empty table gives an empty
   * list, not null.
   */
  protected synchronized ArrayList<CacheableContent> retrieveAllContents() throws Exception {
    ArrayList<CacheableContent> retrievedWebContents = new ArrayList<>();
    try (Cursor cursor = database.rawQuery("SELECT * FROM webContent", null);) {
      if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        do {
          retrievedWebContents.add(contentFromCursor(cursor));
        } while (cursor.moveToNext());
      }
      return retrievedWebContents;
    }
  }

  /**
   * A null URL is refused. A null body is treated as a 304 and needs that status code plus an
   * existing row; anything else writes the body file and replaces the row.
   */
  protected synchronized void saveOrUpdateContent(CacheableContent content) throws Exception {
    if (content.getUrl() == null)
      throw new CacheableContentDaoException(String.format("Unable to save web content %s without a url", content));
    if (content.getContent() == null)
      save304Response(content);
    else
      saveResponse(content);
  }

  private void saveResponse(CacheableContent content) throws Exception {
    // The content column holds the body's file name, not its text.
    String fileName = WriteContentToFile(content);
    ContentValues values = new ContentValues();
    values.put("url", content.getUrl());
    values.put("content", fileName);
    values.put("contentType", content.getWebHeader().getContentType());
    values.put("etag", content.getWebHeader().getETag());
    values.put("expirationDate", content.getWebHeader().getExpirationTimeEpochSecond());
    values.put("refresh", content.getWebHeader().getUpdateFrequencySeconds());
    values.put("replacementPolicy", content.getWebHeader().getReplacementPolicy());
    values.put("lastRefreshDate", content.getWebHeader().getLastRefreshTimeEpochSecond());
    // With CONFLICT_REPLACE, a row that clashes on a unique or key column is removed first, so if
    // url is the key, a second save for the same URL overwrites the first.
    database.insertWithOnConflict("webContent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  // A 304 only refreshes the last refresh date of the row already stored
  private void save304Response(CacheableContent content) throws CacheableContentDaoException {
    ContentValues values = new ContentValues();
    values.put("url", content.getUrl());
    // Null content carrying any other status code is refused rather than written.
    if (content.getHttpResponseCodeFromLastFetch() == 304)
      values.put("lastRefreshDate", content.getWebHeader().getLastRefreshTimeEpochSecond());
    else
      throw new CacheableContentDaoException("Trying to save CacheableContent with null content that was not the result of a 304");

    String[] selectionArgs = {content.getUrl()};
    // update returns the number of rows changed, so 0 means no row exists yet for this URL and the
    // 304 has nothing to refresh.
    if (database.update("webContent", values, "url = ?", selectionArgs) < 1)
      throw new CacheableContentDaoException("Attempting to save the result of a 304, but no value present in sql storage");

  }

  public synchronized void deleteAll() {
    SQLiteDatabase database = sqLiteHelper.getWritableDatabase();
    database.execSQL("delete from webContent");
  }

  /**
   * Columns are read by position, so the table must list url, content file name, contentType,
   * etag, expirationDate, refresh, replacementPolicy and lastRefreshDate in that order; a null
   * file name gives a null body.
   */
  private CacheableContent contentFromCursor(Cursor cursor) throws Exception {
    CacheableContent cacheableContent = new CacheableContent();
    cacheableContent.setUrl(cursor.getString(0));
    cacheableContent.setContent(ReadContentFromFile(cursor.getString(1)));
    cacheableContent.getWebHeader().setContentType(cursor.getString(2));
    cacheableContent.getWebHeader().setETag(cursor.getString(3));
    cacheableContent.getWebHeader().setExpirationTimeEpochSecond(cursor.getLong(4));
    cacheableContent.getWebHeader().setUpdateFrequencySeconds(cursor.getLong(5));
    cacheableContent.getWebHeader().setReplacementPolicy(cursor.getString(6));
    cacheableContent.getWebHeader().setLastRefreshTimeEpochSecond(cursor.getLong(7));
    return cacheableContent;
  }

  private String getFileName(String url) {
    String name = URLUtil.guessUrl(url);
    return name.replaceAll("[^a-zA-Z0-9]", "");
  }

  private String WriteContentToFile(CacheableContent contentToStore) throws IOException {
    String fileName = getFileName(contentToStore.getUrl());
    String content = contentToStore.getContent();
    // Returns null without writing when there is no name or no body; otherwise any existing file
    // with that name is overwritten.
    if (fileName != null && content != null) {
      File fileHandler = new File(context.getFilesDir(), fileName);
      try (FileOutputStream fileOutputStream = new FileOutputStream(fileHandler)) {
        fileOutputStream.write(content.getBytes(StandardCharsets.UTF_8));
      } catch (CharacterCodingException e) {
        throw new IOException("Failed to encode content using UTF-8", e);
      }
      return fileName;
    }
    return null;
  }

  private String ReadContentFromFile(String fileName) throws Exception {
    if (fileName == null)
      return null;
    File fileHandler = new File(context.getFilesDir(), fileName);
    try (FileInputStream fis = new FileInputStream(fileHandler);
         InputStreamReader inputStreamReader = new InputStreamReader(fis, Charsets.UTF_8)) {
      // Reads up to 1024 characters at a time until read returns -1, decoding as UTF-8 to match
      // the writer; a missing file throws, which fails the whole retrieval.
      final char[] buffer = new char[1024];
      final StringBuilder out = new StringBuilder();
      for (; ; ) {
        int rsz = inputStreamReader.read(buffer, 0, buffer.length);
        if (rsz < 0)
          break;
        out.append(buffer, 0, rsz);
      }
      return out.toString();
    }
  }
}
