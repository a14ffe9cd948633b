/*
 * Gives Room's open helper the schema of the photo database: how to create and drop its four
 * tables, what runs when the database is created, opened or migrated, and how to check an existing
 * file against the expected schema. onOpen passes the opened connection to the PhotoDatabase_Impl
 * instance before the registered callbacks run. The CREATE statements in createAllTables and the
 * expected TableInfo in onValidateSchema describe the same schema and must change together.
 */
package db.schema;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PhotoDatabaseOpenDelegate extends RoomOpenHelper.Delegate {
   /**
    * The generated database instance that the lifecycle hooks below pass to the PhotoDatabase_Impl
    * helper methods.
    */
   public final PhotoDatabase_Impl database;
   public PhotoDatabaseOpenDelegate(PhotoDatabase_Impl database) {
      // 4 is the schema version Room compares with the version stored in the file to decide
      // whether migrations run.
      super(4);
      this.database = database;
   }
   @Override
   public void createAllTables(final SupportSQLiteDatabase db) {
      // IF NOT EXISTS makes each statement do nothing when the table already exists; brightnessAvg
      // and brightnessVar carry DEFAULT 0.0, which validation expects as the text "0.0".
      db.execSQL("CREATE TABLE IF NOT EXISTS `photo_analyses` (`photoId` INTEGER NOT NULL, `hash` TEXT, `md5Hash` TEXT, `isBlackWhite` INTEGER NOT NULL, `brightnessAvg` REAL NOT NULL DEFAULT 0.0, `brightnessVar` REAL NOT NULL DEFAULT 0.0, `isUnsupportedFormat` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`photoId`))");
      db.execSQL("CREATE TABLE IF NOT EXISTS `photo_buckets` (`bucketPrefix` TEXT NOT NULL, `photoIds` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`bucketPrefix`))");
      // The primary key is (photoId1, photoId2, bucketPrefix) in that order, matching key
      // positions 1, 2 and 3 in onValidateSchema; because bucketPrefix is not the first key
      // column, the separate index lets SQLite filter by bucketPrefix alone.
      db.execSQL("CREATE TABLE IF NOT EXISTS `similarity_matrix` (`bucketPrefix` TEXT NOT NULL, `photoId1` INTEGER NOT NULL, `photoId2` INTEGER NOT NULL, `similarity` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`photoId1`, `photoId2`, `bucketPrefix`))");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_similarity_matrix_bucketPrefix` ON `similarity_matrix` (`bucketPrefix`)");
      // With AUTOINCREMENT, SQLite assigns increasing groupId values and does not reuse the IDs of
      // deleted groups.
      db.execSQL("CREATE TABLE IF NOT EXISTS `photo_groups` (`groupId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupType` TEXT NOT NULL, `photoIds` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL)");
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      // Row id 42 holds the schema identity hash, and INSERT OR REPLACE overwrites any earlier
      // value; Room compares this row with its compiled hash when the file is opened.
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7c508a210da250dc805ef7d2e03c1046')");
   }

   @Override
   public void dropAllTables(final SupportSQLiteDatabase db) {
      // room_master_table is not dropped; only the four entity tables are removed before the
      // callbacks are notified.
      db.execSQL("DROP TABLE IF EXISTS `photo_analyses`");
      db.execSQL("DROP TABLE IF EXISTS `photo_buckets`");
      db.execSQL("DROP TABLE IF EXISTS `similarity_matrix`");
      db.execSQL("DROP TABLE IF EXISTS `photo_groups`");
      // Each registered callback gets onDestructiveMigration after the tables are gone, and a null
      // list skips this step.
      final List<? extends RoomDatabase.Callback> _callbacks = PhotoDatabase_Impl.callbacksOf(this.database);
      if (_callbacks != null) {
         for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
         }
      }
   }

   @Override
   public void onCreate(final SupportSQLiteDatabase db) {
      // Only forwards creation to each callback's onCreate, since the tables themselves are
      // created in createAllTables.
      final List<? extends RoomDatabase.Callback> _callbacks = PhotoDatabase_Impl.callbacksFor(this.database);
      if (_callbacks != null) {
         for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
         }
      }
   }

   @Override
   public void onOpen(final SupportSQLiteDatabase db) {
      // setDatabase and initInvalidationTracker both receive this connection before any callback's
      // onOpen runs.
      PhotoDatabase_Impl.setDatabase(this.database, db);
      PhotoDatabase_Impl.initInvalidationTracker(this.database, db);
      final List<? extends RoomDatabase.Callback> _callbacks = PhotoDatabase_Impl.callbacksView(this.database);
      if (_callbacks != null) {
         for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
         }
      }
   }

   @Override
   public void onPreMigrate(final SupportSQLiteDatabase db) {
      // Room's helper removes full-text-search sync triggers before migrations run, although none
      // of the tables created above is an FTS table.
      DBUtil.dropFtsSyncTriggers(db);
   }

   @Override
   public void onPostMigrate(final SupportSQLiteDatabase db) {
   }

   @Override
   public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
      // Each table follows one pattern: build the expected columns, foreign keys and indexes, read
      // the actual ones with TableInfo.read, and return an invalid result at the first table that
      // differs, so the tables after it are not checked.
      final HashMap<String, TableInfo.Column> _columnsPhotoAnalyses = new HashMap<String, TableInfo.Column>(8);
      // Column arguments are name, type affinity, not-null flag, primary-key position (0 when not
      // in the key) and default-value text; photoId is the only key column, at position 1.
      _columnsPhotoAnalyses.put("photoId", new TableInfo.Column("photoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoAnalyses.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoAnalyses.put("md5Hash", new TableInfo.Column("md5Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoAnalyses.put("isBlackWhite", new TableInfo.Column("isBlackWhite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // The default "0.0" must match the DEFAULT 0.0 clause in createAllTables, otherwise this
      // table compares unequal and validation fails.
      _columnsPhotoAnalyses.put("brightnessAvg", new TableInfo.Column("brightnessAvg", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoAnalyses.put("brightnessVar", new TableInfo.Column("brightnessVar", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoAnalyses.put("isUnsupportedFormat", new TableInfo.Column("isUnsupportedFormat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoAnalyses.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoAnalyses = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesPhotoAnalyses = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoPhotoAnalyses = new TableInfo("photo_analyses", _columnsPhotoAnalyses, _foreignKeysPhotoAnalyses, _indicesPhotoAnalyses);
      final TableInfo _existingPhotoAnalyses = TableInfo.read(db, "photo_analyses");
      if (!_infoPhotoAnalyses.equals(_existingPhotoAnalyses)) {
         // The message names the table and entity class and prints both the expected and the found
         // TableInfo, so the two can be compared directly.
         return new RoomOpenHelper.ValidationResult(false, "photo_analyses(com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity).\n"
                 + " Expected:\n" + _infoPhotoAnalyses + "\n"
                 + " Found:\n" + _existingPhotoAnalyses);
      }
      final HashMap<String, TableInfo.Column> _columnsPhotoBuckets = new HashMap<String, TableInfo.Column>(3);
      _columnsPhotoBuckets.put("bucketPrefix", new TableInfo.Column("bucketPrefix", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoBuckets.put("photoIds", new TableInfo.Column("photoIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoBuckets.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoBuckets = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesPhotoBuckets = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoPhotoBuckets = new TableInfo("photo_buckets", _columnsPhotoBuckets, _foreignKeysPhotoBuckets, _indicesPhotoBuckets);
      final TableInfo _existingPhotoBuckets = TableInfo.read(db, "photo_buckets");
      if (!_infoPhotoBuckets.equals(_existingPhotoBuckets)) {
         return new RoomOpenHelper.ValidationResult(false, "photo_buckets(com.calvalio.photocleaner.data.db.entity.PhotoBucketEntity).\n"
                 + " Expected:\n" + _infoPhotoBuckets + "\n"
                 + " Found:\n" + _existingPhotoBuckets);
      }
      final HashMap<String, TableInfo.Column> _columnsSimilarityMatrix = new HashMap<String, TableInfo.Column>(5);
      _columnsSimilarityMatrix.put("bucketPrefix", new TableInfo.Column("bucketPrefix", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSimilarityMatrix.put("photoId1", new TableInfo.Column("photoId1", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSimilarityMatrix.put("photoId2", new TableInfo.Column("photoId2", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSimilarityMatrix.put("similarity", new TableInfo.Column("similarity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSimilarityMatrix.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysSimilarityMatrix = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesSimilarityMatrix = new HashSet<TableInfo.Index>(1);
      // A non-unique ascending index on bucketPrefix that mirrors the CREATE INDEX statement; if
      // the index is missing or has a different name, validation also fails.
      _indicesSimilarityMatrix.add(new TableInfo.Index("index_similarity_matrix_bucketPrefix", false, Arrays.asList("bucketPrefix"), Arrays.asList("ASC")));
      final TableInfo _infoSimilarityMatrix = new TableInfo("similarity_matrix", _columnsSimilarityMatrix, _foreignKeysSimilarityMatrix, _indicesSimilarityMatrix);
      final TableInfo _existingSimilarityMatrix = TableInfo.read(db, "similarity_matrix");
      if (!_infoSimilarityMatrix.equals(_existingSimilarityMatrix)) {
         return new RoomOpenHelper.ValidationResult(false, "similarity_matrix(com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity).\n"
                 + " Expected:\n" + _infoSimilarityMatrix + "\n"
                 + " Found:\n" + _existingSimilarityMatrix);
      }
      final HashMap<String, TableInfo.Column> _columnsPhotoGroups = new HashMap<String, TableInfo.Column>(4);
      // Declared as key position 1 with no default; the Column arguments here carry no
      // AUTOINCREMENT flag.
      _columnsPhotoGroups.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoGroups.put("groupType", new TableInfo.Column("groupType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoGroups.put("photoIds", new TableInfo.Column("photoIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsPhotoGroups.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoGroups = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesPhotoGroups = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoPhotoGroups = new TableInfo("photo_groups", _columnsPhotoGroups, _foreignKeysPhotoGroups, _indicesPhotoGroups);
      final TableInfo _existingPhotoGroups = TableInfo.read(db, "photo_groups");
      if (!_infoPhotoGroups.equals(_existingPhotoGroups)) {
         return new RoomOpenHelper.ValidationResult(false, "photo_groups(com.calvalio.photocleaner.data.db.entity.PhotoGroupEntity).\n"
                 + " Expected:\n" + _infoPhotoGroups + "\n"
                 + " Found:\n" + _existingPhotoGroups);
      }
      // Reached only when all four tables match.
      return new RoomOpenHelper.ValidationResult(true, null);
   }
}
