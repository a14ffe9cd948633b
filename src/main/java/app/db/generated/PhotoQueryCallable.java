/*
 * Runs a prepared Room query against the dao's database and turns the cursor rows into a list
 * whose element type depends on id: similarity entities, bucket entities, or nullable Longs from
 * the first column. Each branch reads the rows in cursor order. It then closes the cursor and
 * releases the query in a finally and returns the filled ArrayList, which is empty when no rows
 * match.
 */
package app.db.generated;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl;
import com.calvalio.photocleaner.data.db.entity.PhotoBucketEntity;
import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PhotoQueryCallable implements Callable<Object> {
  public PhotoQueryCallable(final PhotoBucketDao dao, final RoomSQLiteQuery _statement,
      final int id) {
    this.id = id;
    this.dao = dao;
    this._statement = _statement;
  }

  /** 0: similarity rows, 1: bucket rows, otherwise: a single column of ids. */
  public final int id;

  public final PhotoBucketDao dao;

  public final RoomSQLiteQuery _statement;

  @Override
  public Object call() {
    switch (id) {
      case 0: {
        final PhotoDatabase_Impl database = dao.database;
        final RoomSQLiteQuery query = _statement;
        // The false argument tells DBUtil not to copy the cursor into memory, and the null
        // argument supplies no cancellation signal.
        final Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList<SimilarityMatrixEntity> list;
        try {
          // Column positions are looked up by name once, before the loop; if the query lacks one
          // of these names, getColumnIndexOrThrow throws before any row is read, and the finally
          // still closes the cursor.
          final int bucketPrefixIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bucketPrefix");
          final int photoId1Index = CursorUtil.getColumnIndexOrThrow(cursor, "photoId1");
          final int photoId2Index = CursorUtil.getColumnIndexOrThrow(cursor, "photoId2");
          final int similarityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "similarity");
          final int lastUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdated");
          // Presizing to getCount() keeps the list from regrowing while rows are added.
          list = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext()) {
            // Only the text column can be null, so it alone is checked with isNull, which turns a
            // NULL into a Java null.
            final String bucketPrefix = cursor.isNull(bucketPrefixIndex) ? null : cursor.getString(bucketPrefixIndex);
            final long photoId1 = cursor.getLong(photoId1Index);
            final long photoId2 = cursor.getLong(photoId2Index);
            final float similarity = cursor.getFloat(similarityIndex);
            final long lastUpdated = cursor.getLong(lastUpdatedIndex);
            list.add(new SimilarityMatrixEntity(bucketPrefix, photoId1, photoId2, similarity, lastUpdated));
          }
        } finally {
          // The query is released here, so each execution needs a freshly built callable and
          // query.
          cursor.close();
          query.release();
        }
        return list;
      }
      case 1: {
        final PhotoDatabase_Impl database = dao.database;
        final RoomSQLiteQuery query = _statement;
        final Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList<PhotoBucketEntity> list;
        try {
          final int bucketPrefixIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bucketPrefix");
          final int photoIdsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photoIds");
          final int lastUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdated");
          list = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext()) {
            final String bucketPrefix = cursor.isNull(bucketPrefixIndex) ? null : cursor.getString(bucketPrefixIndex);
            final String photoIds = cursor.isNull(photoIdsIndex) ? null : cursor.getString(photoIdsIndex);
            final long lastUpdated = cursor.getLong(lastUpdatedIndex);
            list.add(new PhotoBucketEntity(bucketPrefix, photoIds, lastUpdated));
          }
        } finally {
          cursor.close();
          query.release();
        }
        return list;
      }
      default: {
        final PhotoDatabase_Impl database = dao.database;
        final RoomSQLiteQuery query = _statement;
        final Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList<Long> list;
        try {
          // This branch does no column lookup and always reads column 0; a NULL there becomes a
          // null element, so rows 3, NULL, 8 give [3, null, 8].
          list = new ArrayList<>(cursor.getCount());
          while (cursor.moveToNext()) {
            list.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
          }
        } finally {
          cursor.close();
          query.release();
        }
        return list;
      }
    }
  }
}
