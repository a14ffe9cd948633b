/*
 * Gives suspend access to the photo_buckets and similarity_matrix tables of a Room database.
 * Writes run through CoroutinesRoom.execute with its transaction flag set, each handing over a
 * callable built around this DAO, except one that uses withTransaction. Reads bind their argument
 * to a pooled RoomSQLiteQuery and run it outside a transaction with a cancellation signal. Bucket
 * ids are stored as text, so the two bucket queries split that text in SQL.
 */
package app.db.generated

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.withTransaction
import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl
import com.calvalio.photocleaner.data.db.dao.deletePhotosFromBuckets
import com.calvalio.photocleaner.data.db.entity.PhotoBucketEntity
import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity

/** The photo_buckets and similarity_matrix DAO. */
@Suppress("UNCHECKED_CAST")
class PhotoBucketDao {
    @JvmField val database: PhotoDatabase_Impl
    @JvmField val insertAdapter: MultiEntityInsertionAdapter
    @JvmField val similarityInsertionAdapter: MultiEntityInsertionAdapter
    @JvmField val clearBucketsStatement: PhotoWriteStatement
    @JvmField val clearSimilarityStatement: PhotoWriteStatement
    @JvmField val updateBucketStatement: PhotoWriteStatement
    @JvmField val deleteStatement: PhotoWriteStatement
    /**
     * All six helpers are built once, when the DAO is created, on the same database handle.
     */
    constructor(__db: PhotoDatabase_Impl) {
        this.database = __db
        this.insertAdapter = MultiEntityInsertionAdapter(__db, 1)
        this.similarityInsertionAdapter = MultiEntityInsertionAdapter(__db, 2)
        this.clearBucketsStatement = PhotoWriteStatement(__db, 3)
        this.clearSimilarityStatement = PhotoWriteStatement(__db, 4)
        this.updateBucketStatement = PhotoWriteStatement(__db, 5)
        this.deleteStatement = PhotoWriteStatement(__db, 6)
    }

    suspend fun insertSimilarityMatrices(matrices: List<SimilarityMatrixEntity>) {
        CoroutinesRoom.execute(database, true, SimilarityReplaceCallable(this, matrices, 1))
    }

    /** Every similarity row; the scan stores them under the bucket prefix "all". */
    suspend fun getAll(): List<SimilarityMatrixEntity> = getSimilarityMatrix("all")

    /** Chunked: each id binds two variables, so 400 ids stay under SQLite's 999 (before 3.32). */
    suspend fun deleteByPhotoIds(photoIds: List<Long>) {
        // Each chunk runs as its own transaction, so a failure part way leaves earlier chunks
        // applied. For example, 1000 ids give chunks of 400, 400 and 200, which is three
        // transactions; an empty list runs none.
        photoIds.chunked(400).forEach { CoroutinesRoom.execute(database, true, SimilarityReplaceCallable(this, it, 0)) }
    }

    suspend fun deleteByPhotoIdsChunked(photoIds: List<Long>) = deleteByPhotoIds(photoIds)

    suspend fun deleteSimilarityMatricesForPhotos(photoIds: List<Long>) = deleteByPhotoIds(photoIds)

    suspend fun updateBucket(photoIds: String, lastUpdated: Long, bucketPrefix: String) {
        // photoIds arrives as one string, not a list; the read queries below expect the column to
        // hold ids separated by commas, with brackets and spaces allowed.
        CoroutinesRoom.execute(database, true, UpdateBucketCallable(this, photoIds, lastUpdated, bucketPrefix))
    }

    suspend fun deleteBucket(bucketPrefix: String) {
        CoroutinesRoom.execute(database, true, DatabaseTask(2, this, bucketPrefix))
    }

    suspend fun insert(bucket: PhotoBucketEntity) {
        CoroutinesRoom.execute(database, true, DatabaseTask(3, this, bucket))
    }

    suspend fun deleteBucketsForPhotos(photoIds: List<Long>) {
        // Unlike the other writes, this one wraps the call in a single Room transaction with
        // withTransaction.
        database.withTransaction { deletePhotosFromBuckets(photoIds) }
    }

    suspend fun deleteAllPhotoBuckets() {
        CoroutinesRoom.execute(database, true, ClearTablesCallable(this, 1))
    }

    suspend fun deleteAllPhotoSimilarityBuckets() {
        CoroutinesRoom.execute(database, true, ClearTablesCallable(this, 0))
    }

    suspend fun getSimilarityMatrix(prefix: String?): List<SimilarityMatrixEntity> {
        val _sql: String = "SELECT * FROM similarity_matrix WHERE bucketPrefix = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // Binding NULL makes the comparison with bucketPrefix never true in SQL, so a null prefix
        // returns an empty list.
        if (prefix == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, prefix)
        }
        // The signal lets the running query be cancelled when the calling coroutine is cancelled.
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        // The false flag runs the read outside a transaction; the result comes back untyped, which
        // is why the class suppresses unchecked casts.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, PhotoQueryCallable(this, _statement, 0)) as List<SimilarityMatrixEntity>
    }

    /**
     * For example, a row holding "[12, 5]" becomes ",12,5,", which matches id 5 through "%,5,%".
     * Id 1 does not match, because the pattern needs ",1," and the commas stop it matching the
     * start of 12.
     */
    suspend fun getBucketEntities(photoId: Long): List<PhotoBucketEntity> {
        // photoIds is matched as text, as a whole id between commas once the brackets and spaces
        // are gone. The bound long is turned into text by the concatenation.
        val _sql: String = "SELECT * FROM photo_buckets WHERE ',' || REPLACE(REPLACE(REPLACE(photoIds, '[', ''), ']', ''), ' ', '') || ',' LIKE '%,' || ? || ',%'"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, photoId)
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(database, false, _cancellationSignal, PhotoQueryCallable(this, _statement, 1)) as List<PhotoBucketEntity>
    }

    /**
     * A null prefix matches no row, so it yields an empty list.
     */
    suspend fun getIdsByPrefix(prefix: String?): List<Long> {
        // This takes the text between the brackets, strips spaces and splits it at the commas, one
        // row per id. For example, "[1, 23]" gives 1 and 23.
        val _sql: String = "WITH RECURSIVE ids(id, rest) AS (SELECT '', REPLACE(REPLACE(REPLACE(photoIds, '[', ''), ']', ''), ' ', '') || ',' FROM photo_buckets WHERE bucketPrefix = ? UNION ALL SELECT SUBSTR(rest, 1, INSTR(rest, ',') - 1), SUBSTR(rest, INSTR(rest, ',') + 1) FROM ids WHERE rest <> '') SELECT CAST(id AS LONG) FROM ids WHERE id <> ''"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (prefix == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, prefix)
        }
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        // The seed row has an empty id and is dropped by the final filter. "[]" becomes ",", which
        // yields one more empty id and ends the recursion with no result. LONG is not a SQLite
        // type name, so by SQLite's affinity rules the cast is numeric and turns "23" into the
        // integer 23.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, PhotoQueryCallable(this, _statement, 2)) as List<Long>
    }
}
