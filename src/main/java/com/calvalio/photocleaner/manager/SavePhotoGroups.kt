/*
 * Replaces every stored group of one GroupType with the given groups. It clears that type first,
 * then inserts one entity per non-empty group, holding comma-joined photo ids and the current
 * time.
 */
package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.db.entity.PhotoGroupEntity
import com.calvalio.photocleaner.data.model.GroupType
import com.calvalio.photocleaner.data.model.Photo

/**
 * 사진 그룹들을 Room DB에 저장
 */
internal suspend fun PhotoScanManager.savePhotoGroups(
    groups: List<List<Photo>>,
    groupType: GroupType
) {
    // 기존 동일 타입 데이터 삭제
    photoDatabase.photoGroupDao().clearAllGroupsByType(groupType)

    val entities = groups.mapNotNull { group ->
        if (group.isEmpty()) null else {
            // For example, photos with ids 5, 9 and 12 give "5,9,12".
            val photoIds = group.joinToString(",") { it.id.toString() }
            
            PhotoGroupEntity(
                groupType = groupType, 
                photoIds = photoIds,
                lastUpdated = System.currentTimeMillis()
            )
        }
    }

    // If every group is empty, that type stays cleared.
    if (entities.isNotEmpty()) {
        photoDatabase.photoGroupDao().insertGroups(entities)
    }
}
