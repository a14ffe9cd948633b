/*
 * Rewrites photo group rows through the PhotoGroupDao's shared update statement. The new photo id
 * string and timestamp go in positions 1 and 2, and the group type text and old photo id string go
 * in positions 3 and 4. The write runs in a transaction, the statement is released in the outer
 * finally, and Unit is returned.
 */
package app.db.generated;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvalio.photocleaner.data.model.GroupType;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateGroupCallable implements Callable<Object> {
  public UpdateGroupCallable(final PhotoGroupDao dao, final String photoIds,
      final long lastUpdated, final GroupType groupType, final String oldPhotoIds) {
    this.dao = dao;
    this.photoIds = photoIds;
    this.lastUpdated = lastUpdated;
    this.groupType = groupType;
    this.oldPhotoIds = oldPhotoIds;
  }

  public final PhotoGroupDao dao;

  public final String photoIds;

  public final long lastUpdated;

  public final GroupType groupType;

  /** The group's current photo ids, used to find the row to update. */
  public final String oldPhotoIds;

  @Override
  public Object call() {
    final RoomDatabase database = dao.database;
    final SharedSQLiteStatement updateStatement = dao.updateGroupStatement;
    final SupportSQLiteStatement statement = updateStatement.acquire();
    // Either photo id string may be null; a null one is bound as SQL NULL.
    if (photoIds == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, photoIds);
    }
    statement.bindLong(2, lastUpdated);
    // The group type has no null check, so groupTypeToString must return a non-null string for
    // bindString.
    statement.bindString(3, PhotoGroupDao.groupTypeToString(groupType));
    if (oldPhotoIds == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, oldPhotoIds);
    }
    Unit unit;
    try {
      database.beginTransaction();
      try {
        // When nothing matches, zero rows are updated and Unit is still returned, since the count
        // is never read.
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
