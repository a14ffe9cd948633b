/*
 * Scans the device's photos, analyzes each one, and sorts them into exact duplicates (same MD5),
 * visually similar sets and black-and-white photos, publishing progress and results through
 * StateFlows. A pass runs startFullScan or startIncrementalScan, then loadPhotosFromMediaStore and
 * processPhotos, which reuses stored analyses or runs new ones. buildScanResults then emits the
 * duplicates first, computes and stores pairwise similarity rows, groups them with
 * findSimilarGroups and saves the groups. Callers share processedPhotos, scanResults, the wake
 * lock and the SharedPreferences flags "threshold_changed", "similarity_threshold" and
 * "scan_complete". On construction, checkAndStartInitialScan chooses between a full scan,
 * restoring stored results, or doing nothing.
 */
package com.calvalio.photocleaner.manager

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.PowerManager
import android.util.Log
import android.util.SparseArray
import com.calvalio.photocleaner.App
import com.calvalio.photocleaner.R
import com.calvalio.photocleaner.data.db.PhotoDatabase
import com.calvalio.photocleaner.data.db.dao.deleteGroupsByPhotoIds
import com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity
import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity
import com.calvalio.photocleaner.data.model.GroupType
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import com.calvalio.photocleaner.data.model.ScanResults
import com.calvalio.photocleaner.service.PhotoScanService
import com.calvalio.photocleaner.util.PhotoAnalyzer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.ArrayDeque
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.locks.ReentrantLock

/**
 * Manager class to handle photo scanning operations
 */
class PhotoScanManager(
    val context: Context,
    internal val photoDatabase: PhotoDatabase,
    internal val photoAnalyzer: PhotoAnalyzer
) {
    /**
     * SupervisorJob keeps a failed child from cancelling the scope's other coroutines; init and
     * refreshScanResults launch here.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * startFullScan and startIncrementalScan read this flag and return an empty ScanResults
     * instead of starting a second pass while it is true.
     */
    val isScanning = MutableStateFlow(false)

    val scanProgress = MutableStateFlow(0f)

    val scanPhase = MutableStateFlow(ScanPhase.DEFAULT)

    val scanResults = MutableStateFlow<ScanResults?>(null)

    /**
     * Synchronized list holding the results of the current pass in processing order;
     * findSimilarGroups and the similarity step in buildScanResults read it directly rather than
     * their arguments.
     */
    val processedPhotos = Collections.synchronizedList(mutableListOf<PhotoProcessResult>())
    /**
     * Count of photos handled so far in the current pass; persistScanState writes it under
     * LAST_PROCESSED_INDEX_KEY.
     */
    var lastProcessedIndex = 0

    val failedPhotos = Collections.synchronizedList(mutableListOf<Photo>())
    internal val concurrencyLimiter = Semaphore(2)

    internal val stateLock = ReentrantLock()
    private var hasPendingPhotos = false

    internal val maxConcurrentTasks = 3
    private val resultCache = Collections.synchronizedMap(LinkedHashMap<Long, PhotoProcessResult>())

    val processedCount = MutableStateFlow(0)

    // 처리 상태를 관리하는 StateFlow
    val isBusy = MutableStateFlow(false)

    // 오류 상태를 관리하는 StateFlow
    val lastError = MutableStateFlow<Long?>(null)

    // 스캔 중 CPU 유지를 위한 WakeLock
    private var wakeLock: PowerManager.WakeLock? = null

    // 재시도 횟수
    internal var retryCount = 0
    /**
     * Time of the last persistScanState call made from reportProgress; processPhotos resets it, so
     * the first throttled save comes at least 2 seconds into a pass.
     */
    private var lastProgressUpdateMillis = 0L

    // Processed results keyed by bucket, the first 8 characters of the hash
    internal val photoBuckets: Map<String, List<PhotoProcessResult>>
        get() = processedPhotos.filter { it.hash != null }.groupBy { it.hash!!.take(8) }

    /**
     * Runs asynchronously in scope, so the constructor returns before the startup check has read
     * any preferences.
     */
    init {
        // 매니저 초기화 시 현재 상태 확인
        scope.launch {
            checkAndStartInitialScan()
        }
    }

    /**
     * Publishes scanResults twice. The first value holds duplicates and black-and-white photos
     * with isSimilarGroupsComplete false. The second follows the O(n²) similarity step and adds
     * the similar groups. isBusy stays true between the two.
     */
    internal suspend fun buildScanResults(
        results: List<PhotoProcessResult>
    ): ScanResults {
        // Photos flagged as unsupported formats are kept out of every group and the
        // black-and-white list.
        val validResults = results.filterNot { it.isUnsupportedFormat }

        // 중복 그룹을 먼저 계산
        val duplicateGroups = findDuplicateGroups(validResults)

        // 흑백 사진 추출
        val blackWhitePhotos = validResults.filter { it.isBlackWhite }.map { it.photo }

        // 중복 그룹을 Photo 리스트로 변환
        val duplicateGroupPhotos = duplicateGroups.map { group -> group.map { it.photo } }

        // 초기 결과 생성
        val initialResults = ScanResults(
            duplicateGroups = duplicateGroupPhotos,
            similarGroups = emptyList(),
            blackWhitePhotos = blackWhitePhotos,
            isSimilarGroupsComplete = false,
            isInitialResultsReady = true
        )

        // 유사 그룹 처리 중으로 설정
        isBusy.value = true

        // 초기 결과 설정
        scanResults.value = initialResults

        // 유사 그룹 스캔 시작 상태로 변경
        scanPhase.value = ScanPhase.CALCULATING_SIMILARITIES
        // Progress restarts at 0 because processBucketSimilarities now reports pairs compared
        // rather than photos processed.
        scanProgress.value = 0f

        // 사진 간 유사도 계산
        coroutineScope {
            // All supported photos go into one bucket keyed "all", so every pair is compared; 100
            // photos give 4,950 comparisons.
            processBucketSimilarities("all", processedPhotos.filterNot { it.isUnsupportedFormat })
        }

        // 저장된 유사도로 유사 그룹 구성
        val similarGroups = mutableListOf<List<PhotoProcessResult>>()
        coroutineScope {
            // Reads every stored similarity row, including rows written by earlier passes or by
            // updateBucketSimilarityMatrices; findSimilarGroups ignores rows whose photos are not
            // in the list it is given.
            val similarities = photoDatabase.photoBucketDao().getAll()
            similarGroups.addAll(findSimilarGroups(processedPhotos.toList(), similarities))
        }

        // 유사 그룹을 Photo 리스트로 변환
        val similarGroupPhotos = similarGroups.map { group -> group.map { it.photo } }

        // 최종 결과 생성
        val finalResults = ScanResults(
            duplicateGroups = duplicateGroupPhotos,
            similarGroups = similarGroupPhotos,
            blackWhitePhotos = blackWhitePhotos,
            isSimilarGroupsComplete = true,
            isInitialResultsReady = true
        )

        // 최종 결과 설정
        scanResults.value = finalResults

        // 유사 그룹 처리 완료
        isBusy.value = false

        // 결과를 DB에 저장
        savePhotoGroups(duplicateGroups, GroupType.DUPLICATE)
        // Both saves replace all stored groups of their type, so groups from earlier passes do not
        // survive.
        savePhotoGroups(similarGroups, GroupType.SIMILAR)

        // isSimilarGroupsComplete is true only on this final result; the earlier one with empty
        // similar groups is an intermediate state.
        return finalResults
    }

    /**
     * Photos with a null MD5 are never grouped. A group needs at least two photos with the same
     * hash, so a hash that appears once gives no group.
     */
    private suspend fun findDuplicateGroups(
        results: List<PhotoProcessResult>
    ): List<List<PhotoProcessResult>> = withContext(Dispatchers.Default) {
        // 같은 MD5 해시를 가진 사진끼리 묶음
        results.filter { it.md5Hash != null }
            .groupBy { it.md5Hash }
            .values
            .filter { it.size > 1 }
    }

    /**
     * Priority is a threshold change first (forces a full scan), then a completed earlier scan
     * (restore). With neither, nothing is started.
     */
    internal suspend fun checkAndStartInitialScan() {
        // 먼저 임계값 변경 여부 확인
        val sharedPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val shouldRescanSimilarities =
            sharedPrefs.getBoolean("threshold_changed", false)

        // The flag is cleared before scanning starts, so a scan that fails does not run again on
        // the next start.
        if (shouldRescanSimilarities) {
            // 플래그 초기화
            context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("threshold_changed", false).apply()

            // 전체 스캔 시작
            startFullScan()
            return
        }

        // 스캔이 완료되었는지 확인 (별도 SharedPreferences 사용)
        if (isScanComplete()) {
            // Only this branch sets CHECKING_STATUS; the threshold branch moves straight to the
            // phases set by the scan.
            scanPhase.value = ScanPhase.CHECKING_STATUS

            // 이전 스캔 결과 복원
            restoreLastScanResultsFromDb()
        }
    }

    /**
     * Builds groups by breadth-first search over a graph whose edges are similarity rows at or
     * above the threshold. A neighbour joins only if it has mutual edges with every photo already
     * in the group apart from the current one. With edges A-B, B-C and A-C the group is {A,B,C}.
     * With only A-B and B-C, starting at A gives {A,B}; C fails the check against A and later
     * forms a one-photo group, which is dropped.
     */
    internal fun findSimilarGroups(
        results: List<PhotoProcessResult>,
        similarities: List<SimilarityMatrixEntity>
    ): List<List<PhotoProcessResult>> {
        // Returns no groups for fewer than two photos or no stored rows.
        if (results.size < 2 || similarities.isEmpty()) return emptyList()

        // The preference is stored as a percentage; the default 96 becomes 0.96, the same scale as
        // the stored similarity values.
        val threshold =
            context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getFloat("similarity_threshold", 96f) / 100f

        // MD5 해시별로 대표 이미지(가장 최근 수정본)만 선택
        val uniqueResults = results.filter { it.md5Hash != null }
            .groupBy { it.md5Hash }
            .values
            .flatMap { group ->
                if (group.size > 1) listOf(group.maxByOrNull { it.photo.dateModified }!!)
                else group
            }

        // Several MD5 copies collapse to one representative, so two identical files alone never
        // form a similar group.
        if (uniqueResults.size < 2) return emptyList()

        // 임계값 이상인 사진 쌍으로 인접 그래프 구성
        val graph = SparseArray<HashSet<Long>>()
        for (entry in similarities) {
            // Rows are stored only at or above the threshold that applied when they were computed;
            // this check also drops rows below a threshold that has since been raised.
            if (entry.similarity >= threshold) {
                val first = uniqueResults.find { it.photo.id == entry.photoId1 }
                val second = uniqueResults.find { it.photo.id == entry.photoId2 }
                // Rows naming a photo outside uniqueResults are skipped, such as deleted photos or
                // non-representative MD5 copies.
                if (first != null && second != null) {
                    // Edges are stored in both directions so the neighbour lookups below work from
                    // either end of a pair.
                    val firstNeighbors = graph.get(entry.photoId1.toInt())
                        ?: HashSet<Long>().also { graph.put(entry.photoId1.toInt(), it) }
                    firstNeighbors.add(entry.photoId2)
                    val secondNeighbors = graph.get(entry.photoId2.toInt())
                        ?: HashSet<Long>().also { graph.put(entry.photoId2.toInt(), it) }
                    secondNeighbors.add(entry.photoId1)
                }
            }
        }

        val visited = HashSet<Long>()
        val similarGroups = ArrayList<List<PhotoProcessResult>>()
        for (result in uniqueResults) {
            // A photo already placed in a group cannot start or join another, so groups never
            // overlap.
            if (visited.contains(result.photo.id)) continue

            val group = HashSet<Long>()
            val queue = ArrayDeque<Long>()
            queue.add(result.photo.id)
            while (queue.isNotEmpty()) {
                val current = queue.removeFirst()
                // A photo can be queued more than once before it is visited; this skip keeps it
                // from being processed twice.
                if (visited.contains(current)) continue
                visited.add(current)
                group.add(current)

                // A photo with no edges ends up in a group of one, which the size check below
                // discards.
                val neighbors = graph.get(current.toInt()) ?: continue
                for (neighbor in neighbors) {
                    if (visited.contains(neighbor)) continue
                    // 그룹의 모든 사진과 서로 연결된 경우에만 그룹에 추가
                    val connectedToAll = group.all { member ->
                        member == current ||
                            (graph.get(neighbor.toInt())?.contains(member) == true &&
                                graph.get(member.toInt())?.contains(neighbor) == true)
                    }
                    if (connectedToAll) {
                        queue.add(neighbor)
                    }
                }
            }

            if (group.size >= 2) {
                val groupResults = group.mapNotNull { id -> uniqueResults.find { it.photo.id == id } }
                if (groupResults.size >= 2) {
                    // Newest modification first, so the first photo of each group is the most
                    // recently changed one.
                    similarGroups.add(groupResults.sortedByDescending { it.photo.dateModified })
                }
            }
        }

        return similarGroups
    }


    /**
     * Compares every pair in the bucket in index order, i < j, and stores only pairs at or above
     * the threshold under bucketKey. Fewer than two photos give no pairs.
     */
    internal suspend fun processBucketSimilarities(
        bucketKey: String,
        bucket: List<PhotoProcessResult>
    ) {
        if (bucket.size < 2) return

        val similarities = Collections.synchronizedList(mutableListOf<SimilarityMatrixEntity>())

        val startTime = System.currentTimeMillis()
        val threshold =
            context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getFloat("similarity_threshold", 96f) / 100f

        var comparedPairs = 0
        var similarPairs = 0
        var totalCompareTime = 0L
        var minCompareTime = Long.MAX_VALUE
        var maxCompareTime = 0L

        // Guards the counters and the progress update that all comparisons share.
        val mutex = Mutex()

        // NonCancellable makes the whole comparison loop and its progress reports run to the end
        // even if the caller is cancelled.
        withContext(NonCancellable + Dispatchers.Default) {
            // n photos give n(n-1)/2 pairs; 4 photos give 6, and each comparison adds 1/6 to the
            // progress.
            val totalPairs = bucket.size * (bucket.size - 1) / 2
            for (i in 0 until bucket.size - 1) {
                for (j in i + 1 until bucket.size) {
                    val pairStart = System.currentTimeMillis()
                    val similarity = photoAnalyzer.calculateSimilarity(bucket[i], bucket[j])
                    val elapsed = System.currentTimeMillis() - pairStart

                    mutex.withLock {
                        comparedPairs++
                        totalCompareTime += elapsed
                        minCompareTime = minOf(minCompareTime, elapsed)
                        maxCompareTime = maxOf(maxCompareTime, elapsed)
                        if (similarity >= threshold) {
                            similarPairs++
                            similarities.add(
                                SimilarityMatrixEntity(
                                    bucketPrefix = bucketKey,
                                    photoId1 = bucket[i].photo.id,
                                    photoId2 = bucket[j].photo.id,
                                    similarity = similarity,
                                    lastUpdated = System.currentTimeMillis()
                                )
                            )
                        }
                        // Progress here counts pairs; with 6 pairs, the third comparison reports
                        // 0.5.
                        reportProgress(comparedPairs, totalPairs, startTime)
                    }
                }
            }
        }

        if (similarities.isNotEmpty()) {
            // All qualifying rows are written in a single insert after the loop; nothing is
            // written if no pair reached the threshold.
            withContext(NonCancellable + Dispatchers.IO) {
                photoDatabase.photoBucketDao().insertSimilarityMatrices(similarities.toList())
            }
        }
    }

    // 전체 스캔 함수
    suspend fun startFullScan(): ScanResults {
        // Returns an empty result at once when a pass is already running; the caller gets no
        // groups and the running pass is unaffected.
        if (isScanning.value) {
            return ScanResults(
                duplicateGroups = emptyList(),
                similarGroups = emptyList(),
                blackWhitePhotos = emptyList()
            )
        }
        isScanning.value = true
        try {
            // 기존 그룹 클리어
            withContext(Dispatchers.IO) {
                // Stored groups of every type are cleared before the pass, so if the scan fails,
                // none remain until the next successful build.
                photoDatabase.photoGroupDao().clearAll()
            }

            val results = startScan()

            // SharedPreferences에 스캔 완료 플래그 저장
            markScanComplete()

            // markScanComplete runs only when startScan returns normally; a failure leaves the
            // completion flag unchanged.
            return results
        } catch (e: Throwable) {
            isScanning.value = false
            throw e
        } finally {
            isScanning.value = false
        }
    }

    // 증분 스캔 함수
    suspend fun startIncrementalScan(): ScanResults {
        scanPhase.value = ScanPhase.CHECKING_STATUS

        // 임계값 변경으로 인한 재스캔인지 확인
        val sharedPrefs =
            context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // A pending threshold change turns this call into a full scan, because stored similarity
        // rows were filtered with the old threshold.
        val shouldRescanSimilarities = sharedPrefs.getBoolean("threshold_changed", false)

        if (shouldRescanSimilarities) {
            // 임계값 변경 플래그 초기화
            sharedPrefs.edit().putBoolean("threshold_changed", false).apply()

            // 전체 스캔 수행
            return startFullScan()
        }

        if (isScanning.value) {
            return ScanResults(
                duplicateGroups = emptyList(),
                similarGroups = emptyList(),
                blackWhitePhotos = emptyList()
            )
        }

        // 백그라운드 작업에 대한 WakeLock 설정
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The wake lock is created before isScanning is set, and the finally block below releases
        // it.
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "PhotoCleaner:ScanWakeLock"
        ).apply {
            // The timed acquire releases the lock after 3,600,000 ms even if releaseWakeLock is
            // never reached.
            acquire(60 * 60 * 1000L) // 1시간 제한
        }

        // 포그라운드 서비스 시작
        withContext(Dispatchers.Main) {
            // Unlike startScan, this start has no retry; an exception here propagates before
            // isScanning is set.
            context.startForegroundService(
                Intent(context, PhotoScanService::class.java)
            )
        }

        isScanning.value = true
        isBusy.value = true

        try {
            // NonCancellable lets loading, analysis and grouping finish even if the calling
            // coroutine is cancelled, so the finally blocks run on a consistent state.
            return withContext(NonCancellable) {
                try {
                    // The fresh MediaStore list is the reference set both for removing stale
                    // analyses and for deciding whether anything changed.
                    val allPhotos = loadPhotosFromMediaStore()
                    // Analyses of photos gone from MediaStore are dropped, or every later start would see a change.
                    photoDatabase.photoAnalysisDao().deleteByPhotoIds(photoDatabase.photoAnalysisDao().getAll().map { it.photoId } - allPhotos.map { it.id }.toSet())
                    // processedPhotos lives in memory and starts empty for each manager, so after
                    // construction every photo counts as unprocessed here.
                    val unprocessedPhotos = allPhotos.filter { photo ->
                        processedPhotos.none { it.photo.id == photo.id }
                    }
                    // If nothing is new or gone, an empty, unsynced result is returned; scanResults
                    // keeps its previous value.
                    if (unprocessedPhotos.isEmpty() && processedPhotos.size == allPhotos.size) {
                        // Both flags are false, marking this as a no-change answer rather than
                        // real results.
                        ScanResults(
                            duplicateGroups = emptyList(),
                            similarGroups = emptyList(),
                            blackWhitePhotos = emptyList(),
                            isSimilarGroupsComplete = false,
                            isInitialResultsReady = false
                        )
                    } else {
                        // All photos are passed, not only the new ones; cached analyses make
                        // previously processed photos cheap. The earlier pass's results are dropped
                        // first so no photo is held twice.
                        processedPhotos.clear()
                        lastProcessedIndex = 0
                        processPhotos(allPhotos)
                    }
                } finally {
                    // Clears isBusy even when processing throws; buildScanResults also sets it, so
                    // it can toggle within one pass.
                    isBusy.value = false
                }
            }
        } finally {
            // Runs after the NonCancellable block: progress is forced to 1, the wake lock and
            // service are stopped, and state is persisted with isScanning already false.
            isScanning.value = false
            scanProgress.value = 1f
            releaseWakeLock()
            context.stopService(Intent(context, PhotoScanService::class.java))
            persistScanState()
            // Runs in finally, so a pass that threw still sets the completion flag.
            markScanComplete() // 스캔 완료 표시
        }
    }

    // 사진 목록 처리
    internal suspend fun processPhotos(photos: List<Photo>): ScanResults {
        val totalPhotos = photos.size
        // processedCount holds the pass total, not a running count; updatePhotoAnalysisAndBuckets
        // uses it as the progress denominator.
        processedCount.value = totalPhotos
        lastProgressUpdateMillis = System.currentTimeMillis()

        // DB에 기존 분석 결과가 있는지 확인
        hasPendingPhotos = photoDatabase.photoAnalysisDao().getAll().isNotEmpty()

        scanPhase.value = ScanPhase.PROCESSING_PHOTOS

        // The returned ScanResults is the final one from buildScanResults, with similar groups
        // filled in.
        return processPhotosInternal(photos, totalPhotos)
    }

    // 개별 사진 분석 후 결과 생성
    private suspend fun processPhotosInternal(
        photos: List<Photo>,
        totalPhotos: Int
    ): ScanResults = coroutineScope {
        val startTime = System.currentTimeMillis()

        // Photos are handled one after another; a fresh analysis is stored through
        // savePhotoAnalysis so the next pass can reuse it.
        photos.forEachIndexed { index, photo ->
            // 캐시된 분석 결과가 있으면 재사용
            val result = getCachedResult(photo)
                ?: photoAnalyzer.processPhoto(photo).also { savePhotoAnalysis(photo, it) }
            // Results accumulate in processedPhotos, which startScan and startIncrementalScan clear
            // before a pass.
            processedPhotos.add(result)
            lastProcessedIndex = index + 1
            // Progress goes from 1/totalPhotos to 1.0 over the loop; with 40 photos, the tenth
            // reports 0.25.
            reportProgress(index + 1, totalPhotos, startTime)
        }

        // Groups are built from a snapshot copy of processedPhotos, not the photos argument.
        buildScanResults(processedPhotos.toList())
    }

    /**
     * Rebuilds a result from the stored analysis, or returns null so the caller analyzes the photo
     * again.
     */
    private suspend fun getCachedResult(photo: Photo): PhotoProcessResult? {
        val entity = photoDatabase.photoAnalysisDao().getById(photo.id) ?: return null

        // 분석 이후 사진이 수정되었으면 캐시를 사용하지 않음
        val isModified = photo.dateModified * 1000 > entity.lastUpdated
        // lastUpdated is written with currentTimeMillis, so dateModified is scaled by 1000 before
        // comparing. A dateModified of 100 becomes 100000, which is newer than a lastUpdated of
        // 99999, so the cache is skipped.
        if (isModified) return null

        return PhotoProcessResult(
            photo,
            entity.hash,
            entity.md5Hash,
            entity.isBlackWhite,
            entity.brightnessAvg,
            entity.brightnessVar
        )
    }

    /**
     * The stored time is the analysis time, not the photo's timestamp; getCachedResult and
     * hasPhotosChanged both compare against it.
     */
    internal suspend fun savePhotoAnalysis(photo: Photo, result: PhotoProcessResult) {
        val analysisEntity = PhotoAnalysisEntity(
            photo.id,
            result.hash,
            result.md5Hash,
            result.isBlackWhite,
            result.brightnessAvg,
            result.brightnessVar,
            result.isUnsupportedFormat,
            System.currentTimeMillis()
        )
        photoDatabase.photoAnalysisDao().insert(analysisEntity)
    }

    /**
     * startTime is accepted but not read; only the fraction and the 2-second save throttle depend
     * on the arguments.
     */
    private fun reportProgress(processedCount: Int, totalPhotos: Int, startTime: Long) {
        val currentTime = System.currentTimeMillis()

        // Plain float division; 3 of 12 gives 0.25.
        scanProgress.value = processedCount.toFloat() / totalPhotos
        // 2초마다 한 번씩만 상태 저장 (너무 자주 저장하지 않도록)
        if (currentTime - lastProgressUpdateMillis >= 2000) {
            lastProgressUpdateMillis = currentTime
            // Throttled to at most one save per 2000 ms, however many photos or pairs finish in
            // that time.
            persistScanState()
        }
    }

    fun isScanComplete(): Boolean {
        val prefs = context.getSharedPreferences(
            SCAN_STATE_PREF,
            Context.MODE_PRIVATE
        )
        // Set only by markScanComplete; missing means no scan has ever finished.
        return prefs.getBoolean(SCAN_COMPLETE_KEY, false)
    }

    private suspend fun deleteInvalidGroups(
        groupType: GroupType,
        resultGroups: List<List<Photo>>
    ) {
        try {
            // Photo ids are passed as strings to the DAO extension.
            val usedPhotoIds = resultGroups.flatten().map { it.id.toString() }
            photoDatabase.photoGroupDao().deleteGroupsByPhotoIds(groupType, usedPhotoIds)
        } catch (e: Exception) {
            // 그룹 삭제 실패는 무시
        }
    }

    /**
     * Runs the MediaStore query on the IO dispatcher; the same list feeds scans, restores and
     * change checks.
     */
    internal suspend fun loadPhotosFromMediaStore(): List<Photo> {
        return withContext(Dispatchers.IO) {
            queryMediaStorePhotos()
        }
    }

    private fun markScanComplete() {
        // The literals match SCAN_STATE_PREF and SCAN_COMPLETE_KEY, which isScanComplete reads, so
        // the two must change together.
        val prefs = context.getSharedPreferences("scan_state_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("scan_complete", true)
        editor.apply()
    }

    /**
     * Removes the photos' analyses, similarity rows and group entries and republishes scanResults
     * before the delete request is built, all on the IO dispatcher.
     */
    suspend fun prepareDeletePhotos(photoIds: Set<Long>): Any {
        return withContext(Dispatchers.IO) {
            updateResultsForDeletedPhotos(photoIds)
            buildDeleteRequest(photoIds)
        }
    }

    /**
     * Fire-and-forget reload in scope; if stored data no longer matches MediaStore, it goes on
     * into an incremental scan.
     */
    fun refreshScanResults() {
        scope.launch {
            restoreLastScanResultsFromDb()
        }
    }

    /**
     * Safe to call repeatedly: a lock that timed out or was already released is skipped, and the
     * field is cleared either way.
     */
    fun releaseWakeLock() {
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }
        wakeLock = null
    }

    /**
     * Rebuilds scanResults from the database without analyzing any photo. When MediaStore no
     * longer matches the stored analyses, it publishes the stored groups as provisional and then
     * runs an incremental scan.
     */
    internal suspend fun restoreLastScanResultsFromDb() {
        try {
            val allPhotos = loadPhotosFromMediaStore()

            // DB에서 분석 결과 조회
            val analyses = photoDatabase.photoAnalysisDao().getAll()

            val duplicateGroups = restorePhotoGroups(allPhotos, GroupType.DUPLICATE)
            val similarGroups = restorePhotoGroups(allPhotos, GroupType.SIMILAR)

            // Black-and-white status comes from stored analyses, limited to photos still present
            // in MediaStore.
            val blackWhitePhotos = allPhotos.filter { photo ->
                analyses.find { it.photoId == photo.id }?.isBlackWhite == true
            }

            // Unchanged data yields a complete result with no scan at all.
            if (!hasPhotosChanged(allPhotos, analyses)) {
                // 결과 저장
                scanResults.value = ScanResults(
                    duplicateGroups = duplicateGroups,
                    similarGroups = similarGroups,
                    blackWhitePhotos = blackWhitePhotos,
                    isSimilarGroupsComplete = true,
                    isInitialResultsReady = true
                )
            } else {
                // 변경된 사진이 있으면 이전 결과를 보여준 뒤 증분 스캔
                scanResults.value = ScanResults(
                    duplicateGroups = duplicateGroups,
                    similarGroups = similarGroups,
                    blackWhitePhotos = blackWhitePhotos,
                    isSimilarGroupsComplete = false,
                    isInitialResultsReady = false
                )
                // Suspends until the incremental pass finishes, whose buildScanResults then
                // replaces the provisional value.
                startIncrementalScan()
            }
        } catch (e: Exception) {
            // Any failure while restoring, including the MediaStore query, falls back to an
            // incremental scan.
            startIncrementalScan()
        }
    }

    // 사진 목록과 분석 결과가 일치하지 않거나 분석 이후 수정된 사진이 있는지 확인
    internal suspend fun hasPhotosChanged(
        photos: List<Photo>,
        analyses: List<PhotoAnalysisEntity>
    ): Boolean {
        // Different counts mean photos were added or removed; 50 photos against 49 analyses is a
        // change.
        if (photos.size != analyses.size) return true

        // Equal counts can still hide a swap of one photo for another, which the id-set comparison
        // catches.
        if (photos.map { it.id }.toSet() != analyses.map { it.photoId }.toSet()) return true

        for (photo in photos) {
            val entity = analyses.find { it.photoId == photo.id }
            // Same scaling as getCachedResult: any photo modified after its analysis was stored
            // counts as a change.
            if (entity == null || photo.dateModified * 1000 > entity.lastUpdated) {
                return true
            }
        }
        return false
    }

    private suspend fun restorePhotoGroups(photos: List<Photo>, groupType: GroupType): List<List<Photo>> {
        try {
            val groups = photoDatabase.photoGroupDao().getByType(groupType)
            val photoGroups = groups.mapNotNull { group ->
                val photoIds = group.photoIds.split(",").map { it.toLong() }
                // Ids no longer in MediaStore are dropped, so a stored group of 3 with one deleted
                // photo comes back with 2.
                val photoList = photoIds.mapNotNull { id -> photos.find { it.id == id } }
                if (photoList.size >= 2) photoList else null
            }

            // 사진이 2장 미만인 그룹은 DB에서 정리
            val invalidGroups = photoGroups.filter { it.size < 2 }
            if (invalidGroups.isNotEmpty()) {
                deleteInvalidGroups(groupType, invalidGroups)
            }

            // Groups that shrink below two photos are left out of the result.
            return photoGroups.filter { it.size >= 2 }
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * Removes deleted photos from the database first, then filters the published groups and saves
     * what is left as the new stored groups.
     */
    internal suspend fun updateResultsForDeletedPhotos(deletedPhotoIds: Set<Long>) {
        // 삭제된 사진의 분석 결과와 유사도 정보 제거
        photoDatabase.photoAnalysisDao().deleteByPhotoIds(deletedPhotoIds.toList())
        photoDatabase.photoBucketDao().deleteByPhotoIdsChunked(deletedPhotoIds.toList())
        photoDatabase.photoBucketDao().deleteByPhotoIds(deletedPhotoIds.toList())

        // With no published results, only the database cleanup happens.
        val currentResults = scanResults.value ?: return

        val updatedDuplicateGroups = currentResults.duplicateGroups.map { group ->
            group.filterNot { deletedPhotoIds.contains(it.id) }
        }.filter { it.size >= 2 }

        // 남은 중복 그룹을 분석 결과로 변환하여 저장
        val duplicateResultGroups = updatedDuplicateGroups.map { group ->
            group.map { photo ->
                photoDatabase.photoAnalysisDao().getById(photo.id)?.let { entity ->
                    PhotoProcessResult(
                        photo,
                        entity.hash,
                        entity.md5Hash,
                        entity.isBlackWhite,
                        entity.brightnessAvg,
                        entity.brightnessVar
                    )
                }
            }.filterNotNull()
        }
        // Replaces all stored duplicate groups; a photo without a stored analysis is left out of
        // the saved group but stays in the published one.
        savePhotoGroups(duplicateResultGroups, GroupType.DUPLICATE)

        val updatedSimilarGroups = currentResults.similarGroups.map { group ->
            group.filterNot { deletedPhotoIds.contains(it.id) }
        }.filter { it.size >= 2 }

        // 남은 유사 그룹을 분석 결과로 변환하여 저장
        val similarResultGroups = updatedSimilarGroups.map { group ->
            group.map { photo ->
                photoDatabase.photoAnalysisDao().getById(photo.id)?.let { entity ->
                    PhotoProcessResult(
                        photo,
                        entity.hash,
                        entity.md5Hash,
                        entity.isBlackWhite,
                        entity.brightnessAvg,
                        entity.brightnessVar
                    )
                }
            }.filterNotNull()
        }
        savePhotoGroups(similarResultGroups, GroupType.SIMILAR)

        val newBlackWhitePhotos = currentResults.blackWhitePhotos.filterNot {
            deletedPhotoIds.contains(it.id)
        }

        // Both completeness flags are set, since this is an edit of finished results, not a new
        // pass.
        val newResults = ScanResults(
            duplicateGroups = updatedDuplicateGroups,
            similarGroups = updatedSimilarGroups,
            blackWhitePhotos = newBlackWhitePhotos,
            isSimilarGroupsComplete = true,
            isInitialResultsReady = true
        )

        // 결과 저장
        scanResults.value = newResults
    }

    /**
     * Replaces every stored group of groupType with groups. A failed write is swallowed, leaving
     * the published results unchanged.
     */
    internal suspend fun savePhotoGroups(
        groups: List<List<PhotoProcessResult>>,
        groupType: GroupType
    ) {
        try {
            // NonCancellable keeps cancellation from interrupting the replacement between deleting
            // and saving.
            withContext(NonCancellable) {
                // 기존 그룹 모두 삭제 후 새로 저장
                photoDatabase.photoGroupDao().replaceGroups(groupType, groups)
            }
        } catch (e: Exception) {
            // 그룹 저장 실패는 무시
        }
    }

    /**
     * Snapshots the scan flags, phase, progress and index under SCAN_STATE_PREF.
     */
    private fun persistScanState() {
        val prefs = context.getSharedPreferences(
            SCAN_STATE_PREF,
            Context.MODE_PRIVATE
        )
        prefs.edit().apply {
            putBoolean(IS_SCANNING_KEY, isScanning.value)
            putString(SCAN_PHASE_KEY, scanPhase.value.name)
            putFloat(SCAN_PROGRESS_KEY, scanProgress.value)
            putInt(LAST_PROCESSED_INDEX_KEY, lastProcessedIndex)
            // apply writes asynchronously, so a read right after may still see the previous
            // values.
            apply()
        }
    }


    /**
     * Tries up to maxAttempts times with 500 ms between attempts and rethrows the last failure;
     * with 3, attempts start at about 0, 500 and 1000 ms.
     */
    private suspend fun startForegroundServiceWithRetry(maxAttempts: Int) {
        var attempts = 0
        while (attempts < maxAttempts) {
            try {
                withContext(Dispatchers.Main) {
                    context.startForegroundService(
                        Intent(context, PhotoScanService::class.java)
                    )
                }
                return
            } catch (e: Exception) {
                attempts++
                if (attempts >= maxAttempts) throw e
                delay(500) // 재시도 간격
            }
        }
    }


    // 자동 스캔 시작
    private suspend fun startScan(): ScanResults {
        // 1. 초기화
        processedPhotos.clear()
        failedPhotos.clear()
        lastProcessedIndex = 0
        scanProgress.value = 0f
        // Publishing null clears earlier results for observers while the full pass runs.
        scanResults.value = null

        // 2. WakeLock 설정
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "PhotoCleaner:ScanWakeLock"
        ).apply {
            acquire(60 * 60 * 1000L) // 1시간 제한
        }

        // 3. 포그라운드 서비스 시작
        startForegroundServiceWithRetry(3)

        try {
            // 4. 이미지 로드 및 전체 처리
            return withContext(NonCancellable) {
                val allPhotos = loadPhotosFromMediaStore()
                // startScan does not mark completion; startFullScan does that after this returns.
                processPhotos(allPhotos)
            }
        } finally {
            scanProgress.value = 1f
            releaseWakeLock()
            context.stopService(Intent(context, PhotoScanService::class.java))
            // Cleanup runs on success and failure alike; isScanning is still true here, so the
            // saved state records a running scan.
            persistScanState()
        }
    }

    /**
     * Updates similarity matrices for each bucket
     */
    internal suspend fun updateBucketSimilarityMatrices(photos: List<Photo>, removedPhotoIds: Set<Long>) {
        withContext(Dispatchers.IO) {
            // First, clean up any similarity matrices that reference removed photos
            if (removedPhotoIds.isNotEmpty()) {
                photoDatabase.photoBucketDao().deleteSimilarityMatricesForPhotos(removedPhotoIds.toList())
            }

            // Keep only photos that have an analysis record in a supported format
            val nonRawPhotos = photos.filter { photo ->
                photoDatabase.photoAnalysisDao().getByPhotoId(photo.id)?.isUnsupportedFormat == false
            }
            // Read the user's current similarity threshold so we only store entries at or above it
            val threshold = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getFloat("similarity_threshold", 96f) / 100f
            // For each remaining photo, read its stored hash, find bucket candidates, and compute similarity
            nonRawPhotos.forEach { photo ->
                supervisorScope {
                    // Each photo runs in its own supervisorScope; a photo whose analysis is
                    // missing is skipped.
                    val analysis = photoDatabase.photoAnalysisDao().getByPhotoId(photo.id) ?: return@supervisorScope
                    val hash = analysis.hash
                    if (hash != null) {
                        val bucketKey = hash.take(8)
                        val bucketDao = photoDatabase.photoBucketDao()
                        // Get all photo IDs in this bucket
                        val bucketPhotoIds = bucketDao.getIdsByPrefix(bucketKey)
                        // Each listed photo writes its own rows, so when both photos of a pair are
                        // in the list, the pair is stored once from each side.
                        for (otherPhotoId in bucketPhotoIds) {
                            if (otherPhotoId == photo.id) continue
                            val otherAnalysis = photoDatabase.photoAnalysisDao().getByPhotoId(otherPhotoId) ?: continue
                            val otherHash = otherAnalysis.hash ?: continue
                            // The hash comparison is converted to Float and compared with the same
                            // percentage-derived threshold as the other paths.
                            val similarity = PhotoAnalyzer.compareHashes(hash, otherHash).toFloat()
                            // Only store if the similarity meets the user's threshold
                            if (similarity >= threshold) {
                                val sim = SimilarityMatrixEntity(
                                    bucketPrefix = bucketKey,
                                    photoId1 = photo.id,
                                    photoId2 = otherPhotoId,
                                    similarity = similarity,
                                    lastUpdated = System.currentTimeMillis()
                                )
                                // Rows are inserted one at a time as soon as they qualify.
                                bucketDao.insertSimilarityMatrices(listOf(sim))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates photo analysis records and buckets in the database
     */
    internal suspend fun updatePhotoAnalysisAndBuckets(photos: List<Photo>, removedPhotoIds: Set<Long>) {
        withContext(Dispatchers.IO) {
            scanPhase.value = ScanPhase.PROCESSING_PHOTOS
            // Clean up analysis entries for photos that no longer exist
            if (removedPhotoIds.isNotEmpty()) {
                // Analysis and bucket rows for removed photos go before any new analysis is
                // written.
                photoDatabase.photoAnalysisDao().deleteByIds(removedPhotoIds.toList())
                photoDatabase.photoBucketDao().deleteBucketsForPhotos(removedPhotoIds.toList())
            }

            var processedInThisBatch = 0

            coroutineScope {
                photos.forEach { photo ->
                    try {
                        // Analyze the photo
                        val analysisResult = photoAnalyzer.processPhoto(photo)

                        // Save the analysis result to DB
                        savePhotoAnalysis(photo, analysisResult)

                        // Progress is measured against processedCount.value, the total recorded by
                        // the last processPhotos call.
                        processedInThisBatch++
                        reportProgress(processedInThisBatch, processedCount.value.toInt(), System.currentTimeMillis())

                    } catch (e: Exception) {
                        // A cancelled scan stops here instead of going on with the next photo.
                        if (e is CancellationException) throw e
                        Log.e("PhotoScanManager", "Error processing ${photo.path}", e)
                        // A failed photo is logged and still counted, so progress can reach 1 even
                        // when some photos fail.
                        processedInThisBatch++
                        reportProgress(processedInThisBatch, processedCount.value.toInt(), System.currentTimeMillis())
                    }
                }
            }
        }
    }

    /**
     * Loads the same MediaStore list used by the scans.
     */
    internal suspend fun loadPhotosForScan(): List<Photo> = loadPhotosFromMediaStore()

    // Similar groups rebuilt from the stored analyses and the similarity rows of their buckets
    internal suspend fun updateSimilarPhotoGroups(photos: List<Photo>, changedPhotos: List<Photo>, removedPhotoIds: Set<Long>): List<List<Photo>> {
        // Photos without a stored analysis or flagged unsupported are left out of grouping.
        val results = photos.mapNotNull { photo ->
            photoDatabase.photoAnalysisDao().getById(photo.id)?.takeIf { !it.isUnsupportedFormat }?.let {
                PhotoProcessResult(photo, it.hash, it.md5Hash, it.isBlackWhite, it.brightnessAvg, it.brightnessVar)
            }
        }
        // Rows are fetched once per distinct hash prefix, so photos sharing a prefix cause a
        // single lookup.
        val similarities = results.mapNotNull { it.hash?.take(8) }.distinct()
            .flatMap { photoDatabase.photoBucketDao().getSimilarityMatrix(it) }
        val groups = findSimilarGroups(results, similarities)
        // Replaces all stored similar groups with this result.
        savePhotoGroups(groups, GroupType.SIMILAR)
        return groups.map { group -> group.map { it.photo } }
    }

    companion object {
        const val SCAN_STATE_PREF = "scan_state_prefs"
        const val IS_SCANNING_KEY = "is_scanning"
        const val SCAN_PHASE_KEY = "scan_phase"
        const val SCAN_PROGRESS_KEY = "scan_progress"

        const val SCAN_COMPLETE_KEY = "scan_complete"
        const val LAST_PROCESSED_INDEX_KEY = "last_processed_index"

        /**
         * Returns a square of side 2 × min(shorter side / 2, 64) centred in the image. For 300×200
         * that is (86,36)-(214,164); for 10×5 the half-size is 2, giving (3,0)-(7,4).
         */
        internal fun createCenterCropRect(width: Int, height: Int): Rect {
            val size = minOf(width, height)
            val centerX = width / 2
            val centerY = height / 2
            // 중심 기준 최대 64픽셀 반경
            val halfSize = minOf(size / 2, 64)

            val rect = Rect(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize)
            // 경계 체크 및 조정
            if (rect.left < 0) rect.offset(-rect.left, 0)
            if (rect.top < 0) rect.offset(0, -rect.top)
            if (rect.right > width) rect.offset(width - rect.right, 0)
            if (rect.bottom > height) rect.offset(0, height - rect.bottom)

            return rect
        }
    }
}

/**
 * Its message is read from the app's string resources through App.getInstance() when it is
 * constructed, so the App instance must already exist.
 */
class EmptyPhotoListException : Exception(App.getInstance().getString(R.string.error_no_valid_photos))
