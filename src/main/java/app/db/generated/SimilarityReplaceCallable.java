/*
 * Changes the similarity table through a PhotoBucketDao. It either deletes rows that involve any
 * of the given photo ids or inserts the list's elements through the dao's similarity insertion
 * adapter. Both branches do their write inside one transaction and return Unit, so a failure rolls
 * back every row touched.
 */
package app.db.generated;

import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SimilarityReplaceCallable implements Callable<Object> {
  public SimilarityReplaceCallable(final PhotoBucketDao dao, final List ids, final int id) {
    this.id = id;
    this.dao = dao;
    this.ids = ids;
  }

  /** 0: deletes similarity rows touching the given photo ids, otherwise inserts the given rows. */
  public final int id;

  public final PhotoBucketDao dao;

  public final List ids;

  @Override
  public Object call() {
    switch (id) {
      case 0: {
        final StringBuilder builder = StringUtil.newStringBuilder();
        // The SQL is built on each call because the placeholder count follows the list size: ids
        // [7, 9] give IN (?,?) OR photoId2 IN (?,?), bound as 7, 9, 7, 9 at positions 1 to 4.
        builder.append("DELETE FROM similarity_matrix WHERE photoId1 IN (");
        final int size = ids.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(") OR photoId2 IN (");
        StringUtil.appendPlaceholders(builder, ids.size());
        final String sql = builder.append(")").toString();
        // This statement is compiled for this call instead of being taken from a shared statement.
        final SupportSQLiteStatement statement = dao.database.compileStatement(sql);
        int index = 1;
        for (Long photoId : (List<Long>) ids) {
          // A null element binds SQL NULL, which matches no row inside IN.
          if (photoId == null) {
            statement.bindNull(index);
          } else {
            statement.bindLong(index, photoId);
          }
          index++;
        }
        // The same ids are bound a second time for the photoId2 list.
        int secondIndex = size + 1;
        for (Long photoId : (List<Long>) ids) {
          if (photoId == null) {
            statement.bindNull(secondIndex);
          } else {
            statement.bindLong(secondIndex, photoId);
          }
          secondIndex++;
        }
        final RoomDatabase database = dao.database;
        database.beginTransaction();
        try {
          statement.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
      default: {
        final RoomDatabase database = dao.database;
        database.beginTransaction();
        try {
          // In this branch the list's elements go to the adapter as rows, so they must be the
          // entity type that adapter binds, not bare ids.
          dao.similarityInsertionAdapter.insert(ids);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }
  }
}
