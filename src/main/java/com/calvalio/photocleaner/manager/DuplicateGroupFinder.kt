package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.PhotoProcessResult

/**
 * 从单张照片级结果中抽出 MD5 相同的组。
 *
 * @param photoResults 照片结果列表；没有 MD5 的结果被忽略
 * @return 每个子列表内为 MD5 完全相同的多张照片；size==1 的组被滤掉
 */
internal fun findDuplicateGroups(photoResults: List<PhotoProcessResult>): List<List<PhotoProcessResult>> =
    photoResults
        .filter { it.md5Hash != null }
        .groupBy { it.md5Hash }
        .filter { it.key != null && it.value.size > 1 }
        .values
        .toList()
