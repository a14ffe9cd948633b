package app.db.generated

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl

internal class PhotoDatabase2 {
    val __db: PhotoDatabase_Impl
    val __insertionAdapterOfBucketEntity: InsertionAdapter
    val __insertionAdapterOfSimilarityMatrixEntity: InsertionAdapter
    val __deletionAdapterOfBucketEntity: StatementAdapter
    val __updateAdapterOfBucketEntity: StatementAdapter
    val __preparedStmtOfDeleteOldEntries: StatementAdapter
    val __preparedStmtOfClearAll: StatementAdapter
    /**
     * This holder uses adapter kinds 1 to 6. The other holders use 0 and 7 to 10.
     */
    constructor(__db: PhotoDatabase_Impl) {
        this.__db = __db
        this.__insertionAdapterOfBucketEntity = InsertionAdapter(__db, 1)
        this.__insertionAdapterOfSimilarityMatrixEntity = InsertionAdapter(__db, 2)
        this.__deletionAdapterOfBucketEntity = StatementAdapter(__db, 3)
        this.__updateAdapterOfBucketEntity = StatementAdapter(__db, 4)
        this.__preparedStmtOfDeleteOldEntries = StatementAdapter(__db, 5)
        this.__preparedStmtOfClearAll = StatementAdapter(__db, 6)
    }

    suspend fun getSimilarityMatrix(prefix: String?): Any? {
        val _sql: String = "SELECT * FROM similarity_matrix WHERE bucketPrefix = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // A null prefix binds NULL. In SQL, bucketPrefix = NULL matches no row, so the result is
        // empty.
        if (prefix == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, prefix)
        }
        val _cancellationSignal: CancellationSignal? = DBUtil.createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, BucketQueryCallable(this, _statement, 0))
    }

    suspend fun findBucketsContaining(photoId: Long): Any? {
        // photoIds is matched as text. The bound long is turned into text by the concatenation.
        val _sql: String = "SELECT * FROM photo_buckets WHERE photoIds LIKE '%' || ? || '%'"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, photoId)
        val _cancellationSignal: CancellationSignal? = DBUtil.createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, BucketQueryCallable(this, _statement, 1))
    }

    suspend fun countPhotosByPrefix(prefix: String?): Any? {
        // This takes the text between the first '[' and ']', strips spaces and commas, and casts
        // the rest. For example, "[1, 23]" becomes "123" and then 123.
        val _sql: String = "SELECT CAST(REPLACE(REPLACE(SUBSTR(photoIds, INSTR(photoIds, '[') + 1, INSTR(photoIds, ']') - INSTR(photoIds, '[') - 1), ' ', ''), ',', '') AS LONG) FROM photo_buckets WHERE bucketPrefix = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // As with the similarity query, a null prefix matches no row.
        if (prefix == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, prefix)
        }
        val _cancellationSignal: CancellationSignal? = DBUtil.createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, BucketQueryCallable(this, _statement, 2))
    }
}
