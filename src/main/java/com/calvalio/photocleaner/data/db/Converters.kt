package com.calvalio.photocleaner.data.db

import androidx.room.TypeConverter
import com.calvalio.photocleaner.data.model.GroupType

/** GroupType is stored as its name, the same text the generated DAO code writes and reads. */
class Converters {
    @TypeConverter
    fun fromGroupType(type: GroupType): String = type.name

    @TypeConverter
    fun toGroupType(value: String): GroupType = GroupType.valueOf(value)
}
