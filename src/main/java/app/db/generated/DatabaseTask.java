/*
 * Executes one Room data-access operation as a Callable, picking it by an integer kind: delete
 * analyses by photo IDs, insert an analysis, delete a bucket, insert a bucket, load groups, insert
 * groups, or delete groups by type. The constructor only stores the kind, DAO and argument, and
 * call() casts both to the types that kind expects and reads the DAO's database, insert adapters
 * and shared statements directly. Every write case runs inside its own transaction and returns
 * Unit.INSTANCE, while kind 4 returns a list of PhotoGroupEntity built from a cursor.
 */
package app.db.generated;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity;
import com.calvalio.photocleaner.data.db.entity.PhotoBucketEntity;
import com.calvalio.photocleaner.data.db.entity.PhotoGroupEntity;
import com.calvalio.photocleaner.data.model.GroupType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Runs one DAO operation, chosen by taskKind, on the given DAO with the given argument.
 */
@SuppressWarnings("unchecked")
public final class DatabaseTask implements Callable<Object> {
   /**
    * 0 and 1 use a PhotoAnalysisDao, 2 and 3 a PhotoBucketDao, and 4 and above a
    * PhotoGroupDao; the argument must have the matching type or a cast fails.
    */
   public final int taskKind;

   /**
    * Must be a PhotoAnalysisDao, PhotoBucketDao or PhotoGroupDao as taskKind requires, because
    * call() reads its database and statement fields directly.
    */
   public final Object dao;

   /**
    * Per kind: a List of Long photo IDs (0), a PhotoAnalysisEntity (1), a String (2), a
    * PhotoBucketEntity (3), a RoomSQLiteQuery (4), an ArrayList of PhotoGroupEntity (5), or a
    * GroupType (any other kind).
    */
   public final Object argument;

   public DatabaseTask(int taskKind, Object dao, Object argument) {
      this.taskKind = taskKind;
      this.dao = dao;
      this.argument = argument;
   }

   @Override
   public Object call() {
      // Any kind outside 0 to 5, including negative values, falls to default and deletes groups by
      // type.
      switch (taskKind) {
         case 0: {
            final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            _stringBuilder.append("DELETE FROM photo_analyses WHERE photoId IN (");
            final List<Long> _inputList = (List<Long>) argument;
            final int _inputSize = _inputList.size();
            // Adds one placeholder per list element, so three IDs give "DELETE FROM photo_analyses
            // WHERE photoId IN (?,?,?)"; an empty list leaves "IN ()" with nothing bound.
            StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
            _stringBuilder.append(")");
            final String _sql = _stringBuilder.toString();
            final RoomDatabase __db = ((PhotoAnalysisDao)
                    dao).database;
            final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
            // SQLite bind indexes start at 1, so the first ID goes to index 1 and each later one
            // to the next index in list order; null elements are bound as SQL NULL.
            int _argIndex = 1;
            for (Long _item : _inputList) {
               if (_item == null) {
                  _stmt.bindNull(_argIndex);
               } else {
                  _stmt.bindLong(_argIndex, _item);
               }
               _argIndex++;
            }
            __db.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               // Marking success before endTransaction is what commits; if executeUpdateDelete
               // throws, this line is skipped and endTransaction in finally rolls the delete back.
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
            }
         }
         case 1: {
            final RoomDatabase __db = ((PhotoAnalysisDao)
                    dao).database;
            // Conflict handling on insert is whatever the DAO's insertAdapter was built with; this
            // case only wraps the single insert in a transaction.
            __db.beginTransaction();
            try {
               ((PhotoAnalysisDao) dao).insertAdapter.insert((PhotoAnalysisEntity)
                       argument);
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
            }
         }
         case 2: {
            final RoomDatabase __db = ((PhotoBucketDao) dao).database;
            final SharedSQLiteStatement _sharedStmt = ((PhotoBucketDao) dao).deleteStatement;
            // The shared statement is acquired here and handed back in the outer finally, even if
            // the delete throws, so the next caller can reuse it.
            final SupportSQLiteStatement _stmt = _sharedStmt.acquire();
            final String _tmp = (String) argument;
            int _argIndex = 1;
            if (_tmp == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, _tmp);
            }
            try {
               __db.beginTransaction();
               try {
                  _stmt.executeUpdateDelete();
                  __db.setTransactionSuccessful();
                  return Unit.INSTANCE;
               } finally {
                  __db.endTransaction();
               }
            } finally {
               _sharedStmt.release(_stmt);
            }
         }
         case 3: {
            final RoomDatabase __db = ((PhotoBucketDao) dao).database;
            __db.beginTransaction();
            try {
               ((PhotoBucketDao) dao).insertAdapter.insert((PhotoBucketEntity)
                       argument);
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
            }
         }
         case 4: {
            final RoomDatabase __db = ((PhotoGroupDao) dao).database;
            // The caller builds the query, but it is released in finally below, so it must not be
            // reused after call().
            final RoomSQLiteQuery _statement = (RoomSQLiteQuery) argument;
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
               final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
               final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
               final int _cursorIndexOfPhotoIds = CursorUtil.getColumnIndexOrThrow(_cursor, "photoIds");
               final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
               // Capacity equals the row count, so the list never resizes while rows are appended.
               final List<PhotoGroupEntity> _result = new ArrayList<PhotoGroupEntity>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  final PhotoGroupEntity _item;
                  final long _tmpGroupId;
                  _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                  final GroupType _tmpGroupType;
                  final String _tmp;
                  _tmp = _cursor.getString(_cursorIndexOfGroupType);
                  // groupType is stored as enum text; any value other than SIMILAR or DUPLICATE
                  // aborts the whole load with IllegalArgumentException, for example "BLURRY"
                  // gives "Can't convert value to enum, unknown value: BLURRY".
                  if (_tmp.equals("SIMILAR")) {
                     _tmpGroupType = GroupType.SIMILAR;
                  } else if (_tmp.equals("DUPLICATE")) {
                     _tmpGroupType = GroupType.DUPLICATE;
                  } else {
                     throw new IllegalArgumentException("Can't convert value to enum, unknown value: ".concat(_tmp));
                  }
                  final String _tmpPhotoIds;
                  if (_cursor.isNull(_cursorIndexOfPhotoIds)) {
                     _tmpPhotoIds = null;
                  } else {
                     _tmpPhotoIds = _cursor.getString(_cursorIndexOfPhotoIds);
                  }
                  final long _tmpLastUpdated;
                  _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                  _item = new PhotoGroupEntity(_tmpGroupId,_tmpGroupType,_tmpPhotoIds,_tmpLastUpdated);
                  _result.add(_item);
               }
               return _result;
            } finally {
               // The cursor is closed and the query released both on success and on any exception
               // thrown while mapping rows.
               _cursor.close();
               _statement.release();
            }
         }
         case 5: {
            final RoomDatabase __db = ((PhotoGroupDao) dao).database;
            // The whole list is inserted in one transaction, so if an insert throws partway, none
            // of the entities is committed.
            __db.beginTransaction();
            try {
               ((PhotoGroupDao) dao).insertAdapter.insert((ArrayList<PhotoGroupEntity>)
                       argument);
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
            }
         }
         default: {
            final RoomDatabase __db = ((PhotoGroupDao) dao).database;
            final PhotoWriteStatement _stmt = ((PhotoGroupDao) dao).deleteByTypeStatement;
            final SupportSQLiteStatement _stmt_1 = _stmt.acquire();
            // The GroupType is converted by PhotoGroupDao.groupTypeToString and bound as the only
            // parameter of the DAO's delete-by-type statement.
            String _tmp = PhotoGroupDao.groupTypeToString((GroupType) argument);
            _stmt_1.bindString(1, _tmp);
            try {
               __db.beginTransaction();
               try {
                  _stmt_1.executeUpdateDelete();
                  __db.setTransactionSuccessful();
                  return Unit.INSTANCE;
               } finally {
                  __db.endTransaction();
               }
            } finally {
               _stmt.release(_stmt_1);
            }
         }
      }
   }
}
