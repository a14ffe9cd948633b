package com.calvalio.photocleaner.manager

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 并行处理照片分组中的每个 bucket：对每个 bucket 并发调用 [processBucketSimilarities]，
 * 并使用 [kotlinx.coroutines.CoroutineScope.async] + [kotlinx.coroutines.awaitAll] 等待全部完成。
 *
 * @param scope 协程作用域
 * @return 各 bucket 任务的结果
 */
internal suspend fun PhotoScanManager.processAllBuckets(scope: CoroutineScope): List<Unit> =
    photoBuckets.map { (bucketId, photos) ->
        scope.async(Dispatchers.Default + CoroutineName("ProcessBucket-$bucketId")) {
            // Each bucket runs as its own child of scope on Dispatchers.Default; awaitAll rethrows
            // the first bucket failure.
            processBucketSimilarities(bucketId, photos)
        }
    }.awaitAll()
