package com.calvalio.photocleaner.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity
import com.calvalio.photocleaner.data.db.entity.PhotoBucketEntity
import com.calvalio.photocleaner.data.db.entity.PhotoGroupEntity
import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity
import app.db.generated.PhotoAnalysisDao
import app.db.generated.PhotoGroupDao
import app.db.generated.PhotoBucketDao

/**
 * Changing any of the four entities changes the schema, so this version must be raised with it;
 * no schema file is exported.
 */
@Database(
    entities = [PhotoAnalysisEntity::class, PhotoGroupEntity::class, PhotoBucketEntity::class, SimilarityMatrixEntity::class],
    version = 4,
    exportSchema = false
)
/**
 * Converters lets Room store fields such as GroupType that SQLite has no column type for.
 */
@TypeConverters(Converters::class)
abstract class PhotoDatabase : RoomDatabase() {
    abstract fun photoAnalysisDao(): PhotoAnalysisDao
    abstract fun photoGroupDao(): PhotoGroupDao
    abstract fun photoBucketDao(): PhotoBucketDao
}
