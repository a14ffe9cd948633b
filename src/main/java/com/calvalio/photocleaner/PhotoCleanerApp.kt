/*
 * Builds the process-wide Room database and a single PhotoScanManager when the application starts,
 * and hands the manager to activities through getPhotoScanManager. Both fields are lateinit, so
 * any caller depends on onCreate having run first. onTerminate cancels the manager's coroutine
 * scope and releases its wake lock.
 */
package com.calvalio.photocleaner

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.calvalio.photocleaner.data.db.PhotoDatabase
import com.calvalio.photocleaner.manager.PhotoScanManager
import com.calvalio.photocleaner.util.PhotoAnalyzer
import app.res.VersionMigration
import kotlinx.coroutines.cancel

class PhotoCleanerApp : Application() {

    private lateinit var photoScanManager: PhotoScanManager
    lateinit var photoDatabase: PhotoDatabase

    /**
     * Room chains these steps in order. A version-2 database, for example, runs 2→3 and then 3→4.
     */
    private val MIGRATION_1_2 = VersionMigration(1, 2, 0)
    private val MIGRATION_2_3 = VersionMigration(2, 3, 1)
    private val MIGRATION_3_4 = VersionMigration(3, 4, 2)

    override fun onCreate() {
        super.onCreate()
        App.init(this)
        // When there is no migration path from the stored version, fallbackToDestructiveMigration
        // has Room drop and recreate the tables, and the stored data is lost.
        photoDatabase = Room.databaseBuilder(
            applicationContext,
            PhotoDatabase::class.java,
            "photo_database"
        )
            // 使用 Migration 保留用户数据，仅在无法迁移时 fallback
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
            .fallbackToDestructiveMigration()
            .build()

        photoScanManager = PhotoScanManager(
            applicationContext,
            photoDatabase,
            PhotoAnalyzer(),
        )
    }

    override fun onTerminate() {
        super.onTerminate()
        getPhotoScanManager().scope.cancel()
        getPhotoScanManager().releaseWakeLock()
    }

    fun getPhotoScanManager(): PhotoScanManager {
        return photoScanManager
    }
}
