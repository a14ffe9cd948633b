/*
 * Reads and writes the photo_groups table through CoroutinesRoom. Queries bind the group type as
 * the text from groupTypeToString, and each write hands its arguments to a task, runner or
 * callable object that receives this DAO. replaceGroups chains two of these writes inside one Room
 * transaction: it clears a type, then inserts that type's new groups.
 */
package app.db.generated

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.withTransaction
import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl
import com.calvalio.photocleaner.data.db.entity.PhotoGroupEntity
import com.calvalio.photocleaner.data.model.GroupType
import com.calvalio.photocleaner.data.model.PhotoProcessResult

/** The photo_groups DAO: the database, its insertion adapter and its statements 7 to 10. */
@Suppress("UNCHECKED_CAST")
class PhotoGroupDao {
    @JvmField val database: PhotoDatabase_Impl
    @JvmField val insertAdapter: PhotoGroupInsertAdapter
    @JvmField val deleteByTypeStatement: PhotoWriteStatement
    @JvmField val deleteAllGroupsStatement: PhotoWriteStatement
    @JvmField val updateGroupStatement: PhotoWriteStatement
    @JvmField val deleteGroupStatement: PhotoWriteStatement

    constructor(database: PhotoDatabase_Impl) {
        this.database = database
        insertAdapter = PhotoGroupInsertAdapter(this, database)
        deleteByTypeStatement = PhotoWriteStatement(database, 7)
        deleteAllGroupsStatement = PhotoWriteStatement(database, 8)
        updateGroupStatement = PhotoWriteStatement(database, 9)
        deleteGroupStatement = PhotoWriteStatement(database, 10)
    }

    /**
     * The type is bound as the text groupTypeToString returns, for example GroupType.SIMILAR as
     * "SIMILAR"; any other value throws before the query runs.
     */
    suspend fun getByType(groupType: GroupType): List<PhotoGroupEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM photo_groups WHERE groupType = ?", 1)
        query.bindString(1, groupTypeToString(groupType))
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), DatabaseTask(4, this, query)) as List<PhotoGroupEntity>
    }

    suspend fun clearAll() {
        CoroutinesRoom.execute(database, true, StatementRunner(this, 1))
    }

    suspend fun clearAllGroupsByType(groupType: GroupType) {
        CoroutinesRoom.execute(database, true, DatabaseTask(6, this, groupType))
    }

    suspend fun insertGroups(groups: List<PhotoGroupEntity>) {
        // The list is copied, so changes the caller makes to its own list after this call do not
        // reach the insert task.
        CoroutinesRoom.execute(database, true, DatabaseTask(5, this, ArrayList(groups)))
    }

    /** Replaces every group of [groupType]; each group's photo ids are stored as "3,7,9". */
    suspend fun replaceGroups(groupType: GroupType, groups: List<List<PhotoProcessResult>>) {
        // withTransaction makes the clear and the insert commit or roll back together, so if the
        // insert throws, the old groups of this type remain.
        database.withTransaction {
            clearAllGroupsByType(groupType)
            // Empty groups are dropped. A group of photos with ids 3, 7 and 9 becomes one entity
            // with photoIds "3,7,9", and each entity takes its own currentTimeMillis reading.
            insertGroups(groups.filter { it.isNotEmpty() }.map { group ->
                PhotoGroupEntity(groupType = groupType, photoIds = group.joinToString(",") { it.photo.id.toString() }, lastUpdated = System.currentTimeMillis())
            })
        }
    }

    suspend fun updateGroup(photoIds: String, lastUpdated: Long, groupType: GroupType, oldPhotoIds: String) {
        CoroutinesRoom.execute(database, true, UpdateGroupCallable(this, photoIds, lastUpdated, groupType, oldPhotoIds))
    }

    suspend fun deleteGroup(groupType: GroupType, photoIds: String) {
        CoroutinesRoom.execute(database, true, DeleteGroupCallable(this, groupType, photoIds))
    }

    companion object {
        @JvmStatic
        fun groupTypeToString(type: GroupType): String {
            return when (type) { GroupType.DUPLICATE -> "DUPLICATE"; GroupType.SIMILAR -> "SIMILAR"; else -> throw IllegalArgumentException("Can't convert enum to string, unknown enum value: $type") }
        }
    }
}
