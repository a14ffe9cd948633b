/*
 * Runs one of three schema changes on a SupportSQLiteDatabase, chosen by kind, for the version
 * range it is constructed with. Each branch issues plain SQL through execSQL in a fixed order. The
 * kind 2 branch rebuilds tables in place, because SQLite cannot change a primary key with ALTER
 * TABLE.
 */
package app.res

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Database migration; [kind] 0 adds the photo groups table, 2 adds the brightness columns and keys the bucket and
 * similarity tables as version 4 does, keeping their rows; any other value creates the bucket and similarity tables.
 */
internal class VersionMigration(startVersion: Int, endVersion: Int, private val kind: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase): Unit {
        when (kind) {
            // IF NOT EXISTS makes a repeated run harmless.
            0 -> database.execSQL("\n                CREATE TABLE IF NOT EXISTS photo_groups (\n                    groupId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                    groupType TEXT NOT NULL,\n                    photoIds TEXT NOT NULL,\n                    lastUpdated INTEGER NOT NULL\n                )\n            ")
            // The added columns need a default to be NOT NULL, so existing rows get 0.0. Rows are
            // copied in bucketId or matrixId order, so when a new key repeats, the later row
            // replaces the earlier. Dropping the old tables loses their index, so the prefix index
            // is created again on the rebuilt similarity table.
            2 -> listOf(
                "ALTER TABLE photo_analyses ADD COLUMN brightnessAvg REAL NOT NULL DEFAULT 0.0",
                "ALTER TABLE photo_analyses ADD COLUMN brightnessVar REAL NOT NULL DEFAULT 0.0",
                "CREATE TABLE photo_buckets_new (bucketPrefix TEXT NOT NULL, photoIds TEXT NOT NULL, lastUpdated INTEGER NOT NULL, PRIMARY KEY(bucketPrefix))",
                "INSERT OR REPLACE INTO photo_buckets_new SELECT bucketPrefix, photoIds, lastUpdated FROM photo_buckets ORDER BY bucketId",
                "DROP TABLE photo_buckets",
                "ALTER TABLE photo_buckets_new RENAME TO photo_buckets",
                "CREATE TABLE similarity_matrix_new (bucketPrefix TEXT NOT NULL, photoId1 INTEGER NOT NULL, photoId2 INTEGER NOT NULL, similarity REAL NOT NULL, lastUpdated INTEGER NOT NULL, PRIMARY KEY(photoId1, photoId2, bucketPrefix))",
                "INSERT OR REPLACE INTO similarity_matrix_new SELECT bucketPrefix, photoId1, photoId2, similarity, lastUpdated FROM similarity_matrix ORDER BY matrixId",
                "DROP TABLE similarity_matrix",
                "ALTER TABLE similarity_matrix_new RENAME TO similarity_matrix",
                "CREATE INDEX IF NOT EXISTS index_similarity_matrix_bucketPrefix ON similarity_matrix (bucketPrefix)",
            ).forEach { database.execSQL(it) }
            else -> {
                // Any kind other than 0 and 2 creates both tables, buckets first.
                database.execSQL("\n                CREATE TABLE IF NOT EXISTS photo_buckets (\n                    bucketId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                    bucketPrefix TEXT NOT NULL,\n                    photoIds TEXT NOT NULL,\n                    lastUpdated INTEGER NOT NULL\n                )\n            ")
                // This older table has no unique key on the photo pair, so duplicates can exist
                // until kind 2 collapses them.
                database.execSQL("\n                CREATE TABLE IF NOT EXISTS similarity_matrix (\n                    matrixId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                    bucketPrefix TEXT NOT NULL,\n                    photoId1 INTEGER NOT NULL,\n                    photoId2 INTEGER NOT NULL,\n                    similarity REAL NOT NULL,\n                    lastUpdated INTEGER NOT NULL\n                )\n            ")
            }
        }
    }
}
