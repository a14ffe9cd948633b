/*
 * Room database implementation with three DAOs over the tables photo_analyses, photo_buckets,
 * similarity_matrix and photo_groups. Each DAO accessor builds its DAO on first use and caches it,
 * so later calls return the same instance. clearAllTables empties the four tables in one
 * transaction, then checkpoints and compacts the file. createOpenHelper links the schema delegate
 * to the configured SQLite helper factory. Static helpers reach protected RoomDatabase state for
 * callers outside the class.
 */
package com.calvalio.photocleaner.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import db.schema.PhotoDatabaseOpenDelegate;

import app.db.generated.PhotoAnalysisDao;
import app.db.generated.PhotoBucketDao;
import app.db.generated.PhotoGroupDao;

public final class PhotoDatabase_Impl extends PhotoDatabase {
    /**
     * Null until the matching accessor first runs. Volatile, so a thread that reads a non-null
     * value without locking also sees the fully built DAO.
     */
    public volatile PhotoAnalysisDao analysisDao;
    public volatile PhotoBucketDao bucketDao;
    public volatile PhotoGroupDao groupDao;

    /**
     * callbacksOf, callbacksFor and callbacksView all return the same mCallbacks list itself, so
     * any change made through one is seen by the others.
     */
    public static List callbacksOf(PhotoDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static List callbacksFor(PhotoDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static void setDatabase(PhotoDatabase_Impl impl, SupportSQLiteDatabase db) {
        impl.mDatabase = db;
    }

    public static List callbacksView(PhotoDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static void initInvalidationTracker(PhotoDatabase_Impl impl, SupportSQLiteDatabase db) {
        impl.internalInitInvalidationTracker(db);
    }

    @Override
    public final PhotoAnalysisDao photoAnalysisDao() {
        PhotoAnalysisDao result;
        // Double-checked locking: the unlocked read serves the cached case. The second null check
        // inside the lock stops two threads that both saw null from building two DAOs.
        if (this.analysisDao != null) {
            return this.analysisDao;
        }
        synchronized (this) {
            if (this.analysisDao == null) {
                this.analysisDao = new PhotoAnalysisDao(this);
            }
            result = this.analysisDao;
        }
        return result;
    }

    @Override
    public final PhotoBucketDao photoBucketDao() {
        PhotoBucketDao result;
        if (this.bucketDao != null) {
            return this.bucketDao;
        }
        synchronized (this) {
            if (this.bucketDao == null) {
                this.bucketDao = new PhotoBucketDao(this);
            }
            result = this.bucketDao;
        }
        return result;
    }

    @Override
    public final PhotoGroupDao photoGroupDao() {
        PhotoGroupDao result;
        if (this.groupDao != null) {
            return this.groupDao;
        }
        synchronized (this) {
            if (this.groupDao == null) {
                this.groupDao = new PhotoGroupDao(this);
            }
            result = this.groupDao;
        }
        return result;
    }

    @Override
    public final void clearAllTables() {
        // Rejects calls from the main thread before any work starts.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDb = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDb.execSQL("DELETE FROM `photo_analyses`");
            writableDb.execSQL("DELETE FROM `photo_buckets`");
            writableDb.execSQL("DELETE FROM `similarity_matrix`");
            writableDb.execSQL("DELETE FROM `photo_groups`");
            // Only marks success. endTransaction in finally commits if this line was reached, or
            // rolls back all four deletes if any execSQL threw.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction has ended, a full WAL checkpoint copies pending pages into the
            // main file. The cursor is closed at once because only the side effect is wanted.
            writableDb.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an enclosing
            // transaction is still open, e.g. when this call is nested in an outer one.
            if (!writableDb.inTransaction()) {
                writableDb.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // There are no shadow or view tables; the four names are the tables whose changes the
        // tracker reports.
        return new InvalidationTracker(this, shadowTables, viewTables, "photo_analyses", "photo_buckets", "similarity_matrix", "photo_groups");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The two strings go to RoomOpenHelper as schema identity hashes, which it compares with
        // the hash stored in an existing database file when opening it.
        RoomOpenHelper delegate = new RoomOpenHelper(config, new PhotoDatabaseOpenDelegate(this), "7c508a210da250dc805ef7d2e03c1046", "ed7ec162df1f8e79ddd74f4940e43585");
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(delegate).build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        // Each DAO maps to an empty list, so none of them needs a type converter supplied at build
        // time.
        HashMap typeConverters = new HashMap();
        typeConverters.put(PhotoAnalysisDao.class, Collections.emptyList());
        typeConverters.put(PhotoBucketDao.class, Collections.emptyList());
        typeConverters.put(PhotoGroupDao.class, Collections.emptyList());
        return typeConverters;
    }
}
