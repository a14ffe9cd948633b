/*
 * Reads rows of the photo_analyses table through a Room query supplied by the caller and maps each
 * row to a PhotoAnalysisEntity. The constructor stores the DAO, the query and a kind. call() uses
 * the DAO only for its database, runs the query, then either collects every row into a list (kind
 * 0) or maps the first row alone (any other kind). Both paths resolve column indexes by name once,
 * read the columns the same way, and release the cursor and query in finally.
 */
package app.db.generated;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs a photo_analyses query: kind 0 returns all rows, any other kind returns the first row or null.
 */
public final class PhotoAnalysisQuery implements Callable<Object> {
   /**
    * 0 selects the list path; every other value, negative ones included, selects the single-row
    * path.
    */
   public final int queryKind;

   public final PhotoAnalysisDao dao;

   /**
    * Released after the read in either path, whether the read succeeds or throws, so it cannot be
    * run again afterwards.
    */
   public final RoomSQLiteQuery query;

   /**
    * The parameter order (dao, query, kind) differs from the field order, so callers must pass the
    * kind last.
    */
   public PhotoAnalysisQuery(PhotoAnalysisDao dao, RoomSQLiteQuery query, int queryKind) {
      this.queryKind = queryKind;
      this.dao = dao;
      this.query = query;
   }

   @Override
   public Object call() {
      switch (queryKind) {
         case 0: {
            final RoomDatabase __db = dao.database;
            final RoomSQLiteQuery _statement = query;
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
               // Indexes are looked up by column name, so the query may select columns in any
               // order, but all eight names must be present or getColumnIndexOrThrow throws before
               // any row is read.
               final int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photoId");
               final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
               final int _cursorIndexOfMd5Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "md5Hash");
               final int _cursorIndexOfIsBlackWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlackWhite");
               final int _cursorIndexOfBrightnessAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "brightnessAvg");
               final int _cursorIndexOfBrightnessVar = CursorUtil.getColumnIndexOrThrow(_cursor, "brightnessVar");
               final int _cursorIndexOfIsUnsupportedFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnsupportedFormat");
               final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
               // Presized to the row count; an empty result yields an empty list, never null.
               final List<PhotoAnalysisEntity> _result = new ArrayList<PhotoAnalysisEntity>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  final PhotoAnalysisEntity _item;
                  final long _tmpPhotoId;
                  _tmpPhotoId = _cursor.getLong(_cursorIndexOfPhotoId);
                  final String _tmpHash;
                  // hash and md5Hash are the two nullable TEXT columns in the photo_analyses
                  // schema, so they are checked with isNull and kept as null.
                  if (_cursor.isNull(_cursorIndexOfHash)) {
                     _tmpHash = null;
                  } else {
                     _tmpHash = _cursor.getString(_cursorIndexOfHash);
                  }
                  final String _tmpMd5Hash;
                  if (_cursor.isNull(_cursorIndexOfMd5Hash)) {
                     _tmpMd5Hash = null;
                  } else {
                     _tmpMd5Hash = _cursor.getString(_cursorIndexOfMd5Hash);
                  }
                  final boolean _tmpIsBlackWhite;
                  final int _tmp;
                  _tmp = _cursor.getInt(_cursorIndexOfIsBlackWhite);
                  // Booleans are stored as INTEGER and any nonzero value maps to true, so 0 gives
                  // false and both 1 and 2 give true.
                  _tmpIsBlackWhite = _tmp != 0;
                  final double _tmpBrightnessAvg;
                  // brightnessAvg and brightnessVar are NOT NULL REAL columns with a 0.0 default,
                  // so rows inserted without them read back as 0.0.
                  _tmpBrightnessAvg = _cursor.getDouble(_cursorIndexOfBrightnessAvg);
                  final double _tmpBrightnessVar;
                  _tmpBrightnessVar = _cursor.getDouble(_cursorIndexOfBrightnessVar);
                  final boolean _tmpIsUnsupportedFormat;
                  final int _tmp_1;
                  _tmp_1 = _cursor.getInt(_cursorIndexOfIsUnsupportedFormat);
                  _tmpIsUnsupportedFormat = _tmp_1 != 0;
                  final long _tmpLastUpdated;
                  _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                  // The arguments follow the entity's parameter order; swapping the two doubles or
                  // the two booleans would still compile but mix the values.
                  _item = new PhotoAnalysisEntity(_tmpPhotoId,_tmpHash,_tmpMd5Hash,_tmpIsBlackWhite,_tmpBrightnessAvg,_tmpBrightnessVar,_tmpIsUnsupportedFormat,_tmpLastUpdated);
                  _result.add(_item);
               }
               return _result;
            } finally {
               // The cursor is closed before the query is released, on both the success and the
               // exception path.
               _cursor.close();
               _statement.release();
            }
         }
         default: {
            final RoomDatabase __db = dao.database;
            final RoomSQLiteQuery _statement = query;
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
               final int _cursorIndexOfPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "photoId");
               final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
               final int _cursorIndexOfMd5Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "md5Hash");
               final int _cursorIndexOfIsBlackWhite = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlackWhite");
               final int _cursorIndexOfBrightnessAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "brightnessAvg");
               final int _cursorIndexOfBrightnessVar = CursorUtil.getColumnIndexOrThrow(_cursor, "brightnessVar");
               final int _cursorIndexOfIsUnsupportedFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnsupportedFormat");
               final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
               final PhotoAnalysisEntity _result;
               // Only the first row is mapped and any further rows are ignored; a query with no
               // rows makes call() return null.
               if (_cursor.moveToFirst()) {
                  final long _tmpPhotoId;
                  _tmpPhotoId = _cursor.getLong(_cursorIndexOfPhotoId);
                  final String _tmpHash;
                  if (_cursor.isNull(_cursorIndexOfHash)) {
                     _tmpHash = null;
                  } else {
                     _tmpHash = _cursor.getString(_cursorIndexOfHash);
                  }
                  final String _tmpMd5Hash;
                  if (_cursor.isNull(_cursorIndexOfMd5Hash)) {
                     _tmpMd5Hash = null;
                  } else {
                     _tmpMd5Hash = _cursor.getString(_cursorIndexOfMd5Hash);
                  }
                  final boolean _tmpIsBlackWhite;
                  final int _tmp;
                  _tmp = _cursor.getInt(_cursorIndexOfIsBlackWhite);
                  _tmpIsBlackWhite = _tmp != 0;
                  final double _tmpBrightnessAvg;
                  _tmpBrightnessAvg = _cursor.getDouble(_cursorIndexOfBrightnessAvg);
                  final double _tmpBrightnessVar;
                  _tmpBrightnessVar = _cursor.getDouble(_cursorIndexOfBrightnessVar);
                  final boolean _tmpIsUnsupportedFormat;
                  final int _tmp_1;
                  _tmp_1 = _cursor.getInt(_cursorIndexOfIsUnsupportedFormat);
                  _tmpIsUnsupportedFormat = _tmp_1 != 0;
                  final long _tmpLastUpdated;
                  _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                  _result = new PhotoAnalysisEntity(_tmpPhotoId,_tmpHash,_tmpMd5Hash,_tmpIsBlackWhite,_tmpBrightnessAvg,_tmpBrightnessVar,_tmpIsUnsupportedFormat,_tmpLastUpdated);
               } else {
                  _result = null;
               }
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }
   }
}
