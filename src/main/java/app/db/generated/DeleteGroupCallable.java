/*
 * Runs the PhotoGroupDao's shared group-delete statement with the group type as text at position 1
 * and the photo id string at position 2, inside a transaction, and returns Unit.
 */
package app.db.generated;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvalio.photocleaner.data.model.GroupType;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteGroupCallable implements Callable<Object> {
  public DeleteGroupCallable(final PhotoGroupDao dao, final GroupType groupType,
      final String photoIds) {
    this.dao = dao;
    this.groupType = groupType;
    this.photoIds = photoIds;
  }

  public final PhotoGroupDao dao;

  public final GroupType groupType;

  public final String photoIds;

  @Override
  public Object call() {
    final RoomDatabase database = dao.database;
    final SharedSQLiteStatement deleteStatement = dao.deleteGroupStatement;
    final SupportSQLiteStatement statement = deleteStatement.acquire();
    // The enum is kept as text in the table, so groupTypeToString converts it before it is bound.
    statement.bindString(1, PhotoGroupDao.groupTypeToString(groupType));
    // A null photoIds is bound as SQL NULL and is never passed to bindString.
    if (photoIds == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, photoIds);
    }
    Unit unit;
    try {
      database.beginTransaction();
      try {
        // The count of affected rows is discarded, so a call that matches nothing still returns
        // Unit.
        statement.executeUpdateDelete();
        database.setTransactionSuccessful();
        unit = Unit.INSTANCE;
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteStatement.release(statement);
    }
    return unit;
  }
}
