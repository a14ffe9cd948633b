/*
 * Updates bucket rows through the PhotoBucketDao's shared update statement. New photo ids are
 * bound at position 1, the timestamp at 2 and the bucket prefix at 3, and the update then runs in
 * a transaction and returns Unit.
 */
package app.db.generated;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateBucketCallable implements Callable<Object> {
  public UpdateBucketCallable(final PhotoBucketDao dao, final String photoIds,
      final long lastUpdated, final String bucketPrefix) {
    this.dao = dao;
    this.photoIds = photoIds;
    this.lastUpdated = lastUpdated;
    this.bucketPrefix = bucketPrefix;
  }

  public final PhotoBucketDao dao;

  public final String photoIds;

  public final long lastUpdated;

  public final String bucketPrefix;

  @Override
  public Object call() {
    final RoomDatabase database = dao.database;
    final SharedSQLiteStatement updateStatement = dao.updateBucketStatement;
    final SupportSQLiteStatement statement = updateStatement.acquire();
    // Unlike bucketPrefix, photoIds is bound without a null check, so callers must pass a non-null
    // string.
    statement.bindString(1, photoIds);
    statement.bindLong(2, lastUpdated);
    if (bucketPrefix == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, bucketPrefix);
    }
    Unit unit;
    try {
      database.beginTransaction();
      try {
        // The affected row count is ignored, so a prefix that matches no row still completes
        // normally.
        statement.executeUpdateDelete();
        database.setTransactionSuccessful();
        unit = Unit.INSTANCE;
      } finally {
        database.endTransaction();
      }
    } finally {
      updateStatement.release(statement);
    }
    return unit;
  }
}
