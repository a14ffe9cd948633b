package com.calvalio.photocleaner.manager

import com.calvalio.photocleaner.data.model.PhotoProcessResult
import com.calvalio.photocleaner.data.model.ScanResults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * 按 bucket 逐个生成相似组并追加到内存聚合列表 [groups]，每处理完一个 bucket 就向 [scanResults] 推送新的 [ScanResults]。
 *
 * 对每个 bucket：从数据库读取该 bucket 的相似度数据 → [findSimilarGroups] 得到本 bucket 的相似组 →
 * 与之前已完成的 bucket 的相似组拼接后重新构建 [ScanResults]。
 * 作用域不再活跃时跳过剩余的 bucket。
 */
internal suspend fun PhotoScanManager.emitScanResults(
    scope: CoroutineScope,
    groups: MutableList<List<PhotoProcessResult>>,
    photos: List<List<PhotoProcessResult>>,
    duplicates: List<List<PhotoProcessResult>>,
    ): Unit = photoBuckets.forEach { (bucketId, bucketPhotos) ->
        if (scope.isActive) {
            val matrix = photoDatabase.photoBucketDao().getSimilarityMatrix(bucketId)
            // groups is only appended here, so callers must pass a fresh list or earlier results
            // repeat.
            groups.addAll(findSimilarGroups(bucketPhotos, matrix))
            // Each emission carries every group gathered so far, so observers see results grow
            // bucket by bucket; once scope is inactive, remaining buckets add nothing.
            scanResults.value = ScanResults(
                photos.map { group -> group.map { it.photo } },
                groups.map { group -> group.map { it.photo } },
                duplicates.flatMap { group -> group.map { it.photo } },
                false,
                true
            )
    }
}
