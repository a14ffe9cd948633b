/*
 * Empties one of two tables held by a PhotoBucketDao, chosen by id, and returns Kotlin's Unit. It
 * takes one of the dao's shared statements, runs it inside a database transaction, and hands the
 * statement back to the dao whatever happens.
 */
package app.db.generated;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class ClearTablesCallable implements Callable<Object> {
  public ClearTablesCallable(final PhotoBucketDao dao, final int id) {
    this.id = id;
    this.dao = dao;
  }

  /** Selects which of the dao's clearing statements is run. */
  public final int id;

  public final PhotoBucketDao dao;

  @Override
  public Object call() {
    // Only 0 picks the similarity statement; every other value, negatives included, falls to the
    // bucket statement.
    switch (id) {
      case 0: {
        final SharedSQLiteStatement clearStatement = dao.clearSimilarityStatement;
        final RoomDatabase database = dao.database;
        // The statement is acquired before the transaction opens and released in the outer
        // finally, so it returns to the dao even when beginTransaction or the delete throws.
        final SupportSQLiteStatement statement = clearStatement.acquire();
        Unit unit;
        try {
          database.beginTransaction();
          try {
            statement.executeUpdateDelete();
            // If executeUpdateDelete throws, this line is skipped and endTransaction rolls the
            // delete back.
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
        final SharedSQLiteStatement clearStatement = dao.clearBucketsStatement;
        final RoomDatabase database = dao.database;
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
