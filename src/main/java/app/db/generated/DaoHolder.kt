package app.db.generated

import app.concurrent.TaskRunner
import app.http2.Http2Defaults
import com.calvalio.photocleaner.data.db.PhotoDatabase_Impl
import com.calvalio.photocleaner.data.model.GroupType

/** Holds values whose meaning depends on the constructor used: photo group statements or a task runner setup. */
class DaoHolder {
    /**
     * first is always set. With the task runner constructor, second to fifth stay null.
     */
    val first: Any
    var sixth: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null
    var fifth: Any? = null

    constructor(database: PhotoDatabase_Impl) {
        first = database
        second = GroupAdapter(this, database)
        third = StatementAdapter(database, 7)
        fourth = StatementAdapter(database, 8)
        fifth = StatementAdapter(database, 9)
        sixth = StatementAdapter(database, 10)
    }

    constructor(taskRunner: TaskRunner) {
        first = taskRunner
        // Only sixth is set besides first in this setup.
        sixth = Http2Defaults.DEFAULT
    }

    companion object {
        @JvmStatic
        fun groupTypeToString(type: GroupType): String {
            // Only DUPLICATE and SIMILAR convert. Any other value throws IllegalArgumentException
            // naming the value.
            return when (type) { GroupType.DUPLICATE -> "DUPLICATE"; GroupType.SIMILAR -> "SIMILAR"; else -> throw IllegalArgumentException("Can't convert enum to string, unknown enum value: $type") }
        }
    }
}
