/*
 * Writes rows for three entity types, with id choosing both the INSERT OR REPLACE text and how one
 * entity's fields fill its placeholders. Room prepares the statement from createQuery and then
 * calls bind once for each entity before running it. Both methods therefore need to read the same
 * id and list the columns in the same order. Positions in bind are 1-based and follow the column
 * list of the matching query.
 */
package app.db.generated;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity;
import com.calvalio.photocleaner.data.db.entity.PhotoBucketEntity;
import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity;

/** Insertion adapter for three entity tables, chosen by id; all use INSERT OR REPLACE. */
public final class MultiEntityInsertionAdapter extends EntityInsertionAdapter {
  public MultiEntityInsertionAdapter(final RoomDatabase db, final int id) {
    super(db);
    this.id = id;
  }

  /** 0: photo analyses, 1: photo buckets, otherwise: similarity matrix. */
  public final int id;

  @Override
  public String createQuery() {
    // Under OR REPLACE, a row that collides with an existing row on a unique or primary key
    // replaces that row instead of failing.
    switch (id) {
      case 0: {
        return "INSERT OR REPLACE INTO `photo_analyses` (`photoId`,`hash`,`md5Hash`,`isBlackWhite`,`brightnessAvg`,`brightnessVar`,`isUnsupportedFormat`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?)";
      }
      case 1: {
        return "INSERT OR REPLACE INTO `photo_buckets` (`bucketPrefix`,`photoIds`,`lastUpdated`) VALUES (?,?,?)";
      }
      default: {
        return "INSERT OR REPLACE INTO `similarity_matrix` (`bucketPrefix`,`photoId1`,`photoId2`,`similarity`,`lastUpdated`) VALUES (?,?,?,?,?)";
      }
    }
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object entity) {
    switch (id) {
      case 0: {
        // The cast assumes the entity matches id; a bucket entity passed to an id-0 adapter throws
        // ClassCastException here.
        final PhotoAnalysisEntity _entity = (PhotoAnalysisEntity) entity;
        statement.bindLong(1, _entity.getPhotoId());
        // Nullable strings go through bindNull, because bindString rejects null.
        if (_entity.getHash() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _entity.getHash());
        }
        if (_entity.getMd5Hash() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _entity.getMd5Hash());
        }
        // Booleans are stored as integers: a black-and-white photo binds 1 at position 4, and any
        // other photo binds 0.
        final int blackWhite = _entity.isBlackWhite() ? 1 : 0;
        statement.bindLong(4, blackWhite);
        statement.bindDouble(5, _entity.getBrightnessAvg());
        statement.bindDouble(6, _entity.getBrightnessVar());
        final int unsupportedFormat = _entity.isUnsupportedFormat() ? 1 : 0;
        statement.bindLong(7, unsupportedFormat);
        statement.bindLong(8, _entity.getLastUpdated());
        break;
      }
      case 1: {
        final PhotoBucketEntity _entity = (PhotoBucketEntity) entity;
        if (_entity.getBucketPrefix() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _entity.getBucketPrefix());
        }
        if (_entity.getPhotoIds() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _entity.getPhotoIds());
        }
        statement.bindLong(3, _entity.getLastUpdated());
        break;
      }
      default: {
        final SimilarityMatrixEntity _entity = (SimilarityMatrixEntity) entity;
        if (_entity.getBucketPrefix() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _entity.getBucketPrefix());
        }
        // Both photo ids and the timestamp are primitives, so they are bound directly without null
        // checks.
        statement.bindLong(2, _entity.getPhotoId1());
        statement.bindLong(3, _entity.getPhotoId2());
        statement.bindDouble(4, _entity.getSimilarity());
        statement.bindLong(5, _entity.getLastUpdated());
        break;
      }
    }
  }
}
