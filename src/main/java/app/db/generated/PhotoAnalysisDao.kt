/*
 * Reads, inserts and deletes rows of the photo_analyses table, with every call going through
 * CoroutinesRoom.execute on the shared database. Reads acquire a RoomSQLiteQuery, bind any
 * argument and pass a cancellation signal so that cancelling the coroutine can stop the query.
 * Writes run with the in-transaction flag set and hand their work to small task objects that
 * receive this DAO.
 */
package app.db.generated

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl
import com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity

/** The photo_analyses DAO: the database, its insertion adapter and its statements. */
@Suppress("UNCHECKED_CAST")
class PhotoAnalysisDao {
    /**
     * Public Java fields, set once in the constructor, so the task and query objects that are
     * handed this DAO can read them.
     */
    @JvmField val database: PhotoDatabase_Impl
    @JvmField val insertAdapter: MultiEntityInsertionAdapter
    @JvmField val deleteAllAnalysesStatement: PhotoWriteStatement

    suspend fun getAll(): List<PhotoAnalysisEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_analyses", 0)
        val signal = createCancellationSignal()
        val callable = PhotoAnalysisQuery(this, query, 0)
        return CoroutinesRoom.execute(database, false, signal, callable) as List<PhotoAnalysisEntity>
    }

    suspend fun getById(photoId: Long): PhotoAnalysisEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_analyses WHERE photoId = ?", 1)
        query.bindLong(1, photoId)
        val signal = createCancellationSignal()
        val callable = PhotoAnalysisQuery(this, query, 1)
        return CoroutinesRoom.execute(database, false, signal, callable) as PhotoAnalysisEntity?
    }

    suspend fun getByPhotoId(photoId: Long): PhotoAnalysisEntity? = getById(photoId)

    suspend fun insert(entity: PhotoAnalysisEntity) {
        CoroutinesRoom.execute(database, true, DatabaseTask(1, this, entity))
    }

    /** Chunked, so one statement never binds more variables than SQLite allows (999 before 3.32). */
    suspend fun deleteByPhotoIds(photoIds: List<Long>) {
        // For example, 1000 ids run as chunks of 400, 400 and 200, each in its own execute call
        // and transaction, so chunks already deleted stay deleted if a later one throws.
        photoIds.chunked(400).forEach { CoroutinesRoom.execute(database, true, DatabaseTask(0, this, it)) }
    }

    suspend fun deleteByIds(photoIds: List<Long>) = deleteByPhotoIds(photoIds)

    suspend fun deleteAll() {
        CoroutinesRoom.execute(database, true, StatementRunner(this, 0))
    }

    constructor(database: PhotoDatabase_Impl) {
        this.database = database
        insertAdapter = MultiEntityInsertionAdapter(database, 0)
        deleteAllAnalysesStatement = PhotoWriteStatement(database, 0)
        PhotoWriteStatement(database, 1)
        PhotoWriteStatement(database, 2)
    }
}
