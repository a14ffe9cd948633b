/*
 * Clears a table for whichever dao it is given by casting the untyped holder according to id and
 * running that dao's shared delete-all statement inside a transaction. The statement is acquired
 * first and released in the outer finally, and Unit is returned once the transaction commits.
 */
package app.db.generated;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;


import java.util.concurrent.Callable;

import kotlin.Unit;

public final class StatementRunner implements Callable<Object> {
  public StatementRunner(final Object _this, final int id) {
    this.id = id;
    this._this = _this;
  }

  /** 0: clears the analyses through a PhotoAnalysisDao, otherwise clears all groups. */
  public final int id;

  /**
   * Declared as Object so one class serves two dao types; its runtime type has to match id.
   */
  public final Object _this;

  @Override
  public Object call() {
    switch (id) {
      case 0: {
        // A holder that is not a PhotoAnalysisDao when id is 0, or not a PhotoGroupDao otherwise,
        // throws ClassCastException here, before any statement is acquired.
        final PhotoAnalysisDao holder = (PhotoAnalysisDao) _this;
        final RoomDatabase database = holder.database;
        final SharedSQLiteStatement clearStatement = holder.deleteAllAnalysesStatement;
        final SupportSQLiteStatement statement = clearStatement.acquire();
        Unit unit;
        try {
          database.beginTransaction();
          try {
            statement.executeUpdateDelete();
            // If the delete throws, this line is skipped and endTransaction rolls the change back.
            database.setTransactionSuccessful();
            unit = Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          clearStatement.release(statement);
        }
        return unit;
      }
      default: {
        final PhotoGroupDao dao = (PhotoGroupDao) _this;
        final RoomDatabase database = dao.database;
        final SharedSQLiteStatement clearStatement = dao.deleteAllGroupsStatement;
        final SupportSQLiteStatement statement = clearStatement.acquire();
        Unit unit;
        try {
          database.beginTransaction();
          try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            unit = Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          clearStatement.release(statement);
        }
        return unit;
      }
    }
  }
}
