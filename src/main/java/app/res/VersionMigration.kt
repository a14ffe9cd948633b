package app.res

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Database migration; [kind] 0 adds the photo groups table, any other value the bucket and similarity tables. */
internal class VersionMigration(startVersion: Int, endVersion: Int, private val kind: Int) : Migration(startVersion, endVersion) {
    /**
     * Room runs this once for the step from startVersion to endVersion. The tables created must
     * match the entity definitions, or Room's schema check fails after migrating.
     */
    override fun migrate(database: SupportSQLiteDatabase): Unit {
        when (kind) {
            // IF NOT EXISTS leaves an existing table untouched, so running this again does not
            // fail. photoIds is stored as a single text column.
            0 -> database.execSQL("\n                CREATE TABLE IF NOT EXISTS photo_groups (\n                    groupId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                    groupType TEXT NOT NULL,\n                    photoIds TEXT NOT NULL,\n                    lastUpdated INTEGER NOT NULL\n                )\n            ")
            else -> {
                // Any kind other than 0 creates both tables, buckets first.
                database.execSQL("\n                CREATE TABLE IF NOT EXISTS photo_buckets (\n                    bucketId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                    bucketPrefix TEXT NOT NULL,\n                    photoIds TEXT NOT NULL,\n                    lastUpdated INTEGER NOT NULL\n                )\n            ")
                database.execSQL("\n                CREATE TABLE IF NOT EXISTS similarity_matrix (\n                    matrixId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                    bucketPrefix TEXT NOT NULL,\n                    photoId1 INTEGER NOT NULL,\n                    photoId2 INTEGER NOT NULL,\n                    similarity REAL NOT NULL,\n                    lastUpdated INTEGER NOT NULL\n                )\n            ")
            }
        }
    }
}
