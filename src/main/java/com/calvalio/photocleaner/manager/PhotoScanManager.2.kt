package com.calvalio.photocleaner.manager

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.PowerManager
import android.provider.MediaStore
import android.util.SparseArray
import com.calvalio.photocleaner.data.db.PhotoDatabase
import com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity
import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity
import com.calvalio.photocleaner.data.model.GroupType
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import com.calvalio.photocleaner.data.model.ScanResults
import com.calvalio.photocleaner.service.PhotoScanService
import com.calvalio.photocleaner.util.ThumbnailCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.ArrayDeque
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.locks.ReentrantLock

/**
 * PhotoScanManager - 사진 스캔 및 분석을 담당하는 매니저 클래스
 */
class PhotoScanManager(
    private val context: Context,
    private val photoDatabase: PhotoDatabase,
    private val photoAnalyzer: ThumbnailCache
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _isScanning = MutableStateFlow(false)
    val isScanning = _isScanning.asStateFlow()

    private val _scanProgress = MutableStateFlow(0f)
    val scanProgress = _scanProgress.asStateFlow()

    private val _scanPhase = MutableStateFlow(ScanPhase.DEFAULT)
    val scanPhase = _scanPhase.asStateFlow()

    private val _scanResults = MutableStateFlow<ScanResults?>(null)
    val scanResults = _scanResults.asStateFlow()

    private val processedPhotos = Collections.synchronizedList(mutableListOf<PhotoProcessResult>())
    private var lastProcessedIndex = 0

    private val failedPhotos = Collections.synchronizedList(mutableListOf<Photo>())
    private val concurrencyLimiter = Semaphore(2)

    private val stateLock = ReentrantLock()
    private var hasPendingPhotos = false

    private val maxConcurrentTasks = 3
    private val resultCache = Collections.synchronizedMap(LinkedHashMap<Long, PhotoProcessResult>())

    private val _processedCount = MutableStateFlow(0)
    val processedCount = _processedCount.asStateFlow()

    // 처리 상태를 관리하는 StateFlow
    private val _isProcessing = MutableStateFlow(false)
    val isProcessing = _isProcessing.asStateFlow()

    // 오류 상태를 관리하는 StateFlow
    private val _processingError = MutableStateFlow<Throwable?>(null)
    val processingError = _processingError.asStateFlow()

    // 스캔 중 CPU 유지를 위한 WakeLock
    private var wakeLock: PowerManager.WakeLock? = null

    // 재시도 횟수
    private var retryCount = 0
    private var lastProgressUpdateMillis = 0L

    init {
        // 매니저 초기화 시 현재 상태 확인
        scope.launch {
            checkAndStartInitialScan()
        }
    }

    private suspend fun buildScanResults(
        results: List<PhotoProcessResult>
    ): ScanResults {
        // Unsupported formats are left out of duplicate and black-and-white results.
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
            isComplete = false,
            isSynced = true
        )

        // 유사 그룹 처리 중으로 설정
        _isProcessing.value = true

        // 초기 결과 설정
        _scanResults.value = initialResults

        // 유사 그룹 스캔 시작 상태로 변경
        _scanPhase.value = ScanPhase.CALCULATING_SIMILARITIES
        // Progress restarts at 0 for the similarity phase.
        _scanProgress.value = 0f

        // 사진 간 유사도 계산
        coroutineScope {
            // Uses processedPhotos directly rather than the results argument; both currently hold
            // the same list when called from processPhotosInternal.
            processBucketSimilarities("all", processedPhotos.filterNot { it.isUnsupportedFormat })
        }

        // 저장된 유사도로 유사 그룹 구성
        val similarGroups = mutableListOf<List<PhotoProcessResult>>()
        // Groups are built from every stored similarity row, including rows written by earlier
        // scans, filtered against the current threshold.
        coroutineScope {
            val similarities = photoDatabase.similarityMatrixDao().getAll()
            similarGroups.addAll(findSimilarGroups(processedPhotos.toList(), similarities))
        }

        // 유사 그룹을 Photo 리스트로 변환
        val similarGroupPhotos = similarGroups.map { group -> group.map { it.photo } }

        // 최종 결과 생성
        val finalResults = ScanResults(
            duplicateGroups = duplicateGroupPhotos,
            similarGroups = similarGroupPhotos,
            blackWhitePhotos = blackWhitePhotos,
            isComplete = true,
            isSynced = true
        )

        // 최종 결과 설정
        _scanResults.value = finalResults

        // 유사 그룹 처리 완료
        _isProcessing.value = false

        // 결과를 DB에 저장
        savePhotoGroups(duplicateGroups, GroupType.DUPLICATE)
        // Saved after the results are published, so observers see final groups even if persisting
        // fails; savePhotoGroups swallows its errors.
        savePhotoGroups(similarGroups, GroupType.SIMILAR)

        // isComplete is true only on this final result; the earlier one with empty similar groups
        // is an intermediate state.
        return finalResults
    }

    private suspend fun findDuplicateGroups(
        results: List<PhotoProcessResult>
    ): List<List<PhotoProcessResult>> = withContext(Dispatchers.Default) {
        // 같은 MD5 해시를 가진 사진끼리 묶음
        results.filter { it.md5Hash != null }
            .groupBy { it.md5Hash }
            .values
            .filter { it.size > 1 }
    }

    private suspend fun checkAndStartInitialScan() {
        // 먼저 임계값 변경 여부 확인
        val sharedPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val shouldRescanSimilarities =
            sharedPrefs.getBoolean("threshold_changed", false)

        // The flag is cleared before scanning, so a scan that fails is not retried on the next
        // start.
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
            _scanPhase.value = ScanPhase.CHECKING_STATUS

            // 이전 스캔 결과 복원
            restoreLastScanResultsFromDb()
        }
    }

    private fun createCenterCropRect(width: Int, height: Int): Rect {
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

    private fun findSimilarGroups(
        results: List<PhotoProcessResult>,
        similarities: List<SimilarityMatrixEntity>
    ): List<List<PhotoProcessResult>> {
        if (results.size < 2 || similarities.isEmpty()) return emptyList()

        // Stored as a percentage and scaled to 0..1; the default 96 becomes 0.96, the same scaling
        // used when pairs are written.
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

        if (uniqueResults.size < 2) return emptyList()

        // 임계값 이상인 사진 쌍으로 인접 그래프 구성
        val graph = SparseArray<HashSet<Long>>()
        for (entry in similarities) {
            if (entry.similarity >= threshold) {
                // Both endpoints must be in the current representative set; rows for deleted or
                // non-representative photos add no edges.
                val first = uniqueResults.find { it.photo.id == entry.photoId1 }
                val second = uniqueResults.find { it.photo.id == entry.photoId2 }
                if (first != null && second != null) {
                    // SparseArray is keyed by Int, so ids are narrowed with toInt(); two ids that
                    // differ only above 32 bits would share one adjacency set.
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
            if (visited.contains(result.photo.id)) continue

            val group = HashSet<Long>()
            val queue = ArrayDeque<Long>()
            queue.add(result.photo.id)
            while (queue.isNotEmpty()) {
                val current = queue.removeFirst()
                // The same id can be queued twice from different members before it is visited;
                // this skip keeps it from being counted or expanded again.
                if (visited.contains(current)) continue
                visited.add(current)
                group.add(current)

                val neighbors = graph.get(current.toInt()) ?: continue
                for (neighbor in neighbors) {
                    // Admission test is stricter than plain reachability: a neighbour joins only
                    // if it is linked both ways to every member already in the group, so a chain
                    // A-B-C with no A-C edge does not merge A and C.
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

            // A photo with no qualifying neighbours forms a group of one and is discarded here.
            if (group.size >= 2) {
                val groupResults = group.mapNotNull { id -> uniqueResults.find { it.photo.id == id } }
                if (groupResults.size >= 2) {
                    // Newest first, matching the representative choice above.
                    similarGroups.add(groupResults.sortedByDescending { it.photo.dateModified })
                }
            }
        }

        return similarGroups
    }


    private suspend fun processBucketSimilarities(
        bucketKey: String,
        bucket: List<PhotoProcessResult>
    ) {
        // Fewer than two photos means no pairs; also avoids totalPairs of zero in the progress
        // division.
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

        val mutex = Mutex()

        // NonCancellable lets the whole pairwise pass finish and reach the insert below even if
        // the caller is cancelled midway.
        withContext(NonCancellable + Dispatchers.Default) {
            // Every unordered pair is compared once: 50 photos give 50*49/2 = 1225 comparisons, so
            // cost grows with the square of the photo count.
            val totalPairs = bucket.size * (bucket.size - 1) / 2
            for (i in 0 until bucket.size - 1) {
                for (j in i + 1 until bucket.size) {
                    val pairStart = System.currentTimeMillis()
                    val similarity = photoAnalyzer.calculateSimilarity(bucket[i], bucket[j])
                    val elapsed = System.currentTimeMillis() - pairStart

                    // The counters and the progress report share one mutex so the tally and the
                    // progress value move together.
                    mutex.withLock {
                        comparedPairs++
                        totalCompareTime += elapsed
                        minCompareTime = minOf(minCompareTime, elapsed)
                        maxCompareTime = maxOf(maxCompareTime, elapsed)
                        if (similarity >= threshold) {
                            similarPairs++
                            similarities.add(
                                SimilarityMatrixEntity(
                                    photoId1 = bucket[i].photo.id,
                                    photoId2 = bucket[j].photo.id,
                                    similarity = similarity
                                )
                            )
                        }
                        // Progress is reset to 0 before this phase, so the bar restarts for
                        // similarity calculation rather than continuing from photo processing.
                        reportProgress(comparedPairs, totalPairs, startTime)
                    }
                }
            }
        }

        // Only pairs at or above the threshold are stored; an all-dissimilar bucket writes
        // nothing.
        if (similarities.isNotEmpty()) {
            withContext(NonCancellable + Dispatchers.IO) {
                photoDatabase.similarityMatrixDao().insertAll(similarities.toList())
            }
        }
    }

    // 전체 스캔 함수
    private suspend fun startFullScan(): ScanResults {
        // Re-entry guard; a concurrent call gets empty results instead of a second scan.
        if (_isScanning.value) {
            return ScanResults(
                duplicateGroups = emptyList(),
                similarGroups = emptyList(),
                blackWhitePhotos = emptyList()
            )
        }
        _isScanning.value = true
        try {
            // 기존 그룹 클리어
            withContext(Dispatchers.IO) {
                // Stored groups are cleared before scanning so stale groups are not restored if
                // the scan fails.
                photoDatabase.photoGroupDao().clearAll()
            }

            val results = startScan()

            // SharedPreferences에 스캔 완료 플래그 저장
            markScanComplete()

            return results
        } catch (e: Throwable) {
            // Duplicates the finally block; the flag is reset either way before rethrowing.
            _isScanning.value = false
            throw e
        } finally {
            _isScanning.value = false
        }
    }

    // 증분 스캔 함수
    private suspend fun startIncrementalScan(): ScanResults {
        _scanPhase.value = ScanPhase.CHECKING_STATUS

        // 임계값 변경으로 인한 재스캔인지 확인
        val sharedPrefs =
            context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val shouldRescanSimilarities = sharedPrefs.getBoolean("threshold_changed", false)

        if (shouldRescanSimilarities) {
            // 임계값 변경 플래그 초기화
            sharedPrefs.edit().putBoolean("threshold_changed", false).apply()

            // 전체 스캔 수행
            return startFullScan()
        }

        // Checked after the threshold branch, so a threshold change triggers startFullScan, which
        // has its own running check.
        if (_isScanning.value) {
            return ScanResults(
                duplicateGroups = emptyList(),
                similarGroups = emptyList(),
                blackWhitePhotos = emptyList()
            )
        }

        // 백그라운드 작업에 대한 WakeLock 설정
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "PhotoCleaner:ScanWakeLock"
        ).apply {
            // Timeout of one hour (60*60*1000 ms) releases the lock even if release is never
            // reached.
            acquire(60 * 60 * 1000L) // 1시간 제한
        }

        // 포그라운드 서비스 시작
        withContext(Dispatchers.Main) {
            context.startForegroundService(
                Intent(context, PhotoScanService::class.java)
            )
        }

        _isScanning.value = true
        _isProcessing.value = true

        try {
            // NonCancellable keeps the scan running to completion, so the finally block releases
            // the wake lock and stops the service only after real work ends.
            return withContext(NonCancellable) {
                try {
                    val allPhotos = loadPhotosFromMediaStore()
                    val unprocessedPhotos = allPhotos.filter { photo ->
                        processedPhotos.none { it.photo.id == photo.id }
                    }
                    // If nothing is new, an empty, unsynced result is returned; _scanResults keeps
                    // its previous value.
                    if (unprocessedPhotos.isEmpty()) {
                        ScanResults(
                            duplicateGroups = emptyList(),
                            similarGroups = emptyList(),
                            blackWhitePhotos = emptyList(),
                            isComplete = false,
                            isSynced = false
                        )
                    } else {
                        // All photos are passed, not only the new ones; cached analyses make
                        // previously processed photos cheap.
                        processPhotos(allPhotos)
                    }
                } finally {
                    _isProcessing.value = false
                }
            }
        } finally {
            _isScanning.value = false
            _scanProgress.value = 1f
            releaseWakeLock()
            context.stopService(Intent(context, PhotoScanService::class.java))
            persistScanState()
            markScanComplete() // 스캔 완료 표시
        }
    }

    // 사진 목록 처리
    private suspend fun processPhotos(photos: List<Photo>): ScanResults {
        val totalPhotos = photos.size
        lastProgressUpdateMillis = System.currentTimeMillis()

        // DB에 기존 분석 결과가 있는지 확인
        hasPendingPhotos = photoDatabase.photoAnalysisDao().getAll().isNotEmpty()

        _scanPhase.value = ScanPhase.PROCESSING_PHOTOS

        return processPhotosInternal(photos, totalPhotos)
    }

    // 개별 사진 분석 후 결과 생성
    private suspend fun processPhotosInternal(
        photos: List<Photo>,
        totalPhotos: Int
    ): ScanResults = coroutineScope {
        val startTime = System.currentTimeMillis()

        photos.forEachIndexed { index, photo ->
            // 캐시된 분석 결과가 있으면 재사용
            val result = getCachedResult(photo)
                ?: photoAnalyzer.processPhoto(photo).also { savePhotoAnalysis(photo, it) }
            // Results accumulate in processedPhotos, which startScan clears; incremental runs
            // append to whatever it already holds.
            processedPhotos.add(result)
            lastProcessedIndex = index + 1
            _processedCount.value = processedPhotos.size
            // Progress counts photos handled in this call, including cache hits.
            reportProgress(index + 1, totalPhotos, startTime)
        }

        buildScanResults(processedPhotos.toList())
    }

    private suspend fun getCachedResult(photo: Photo): PhotoProcessResult? {
        val entity = photoDatabase.photoAnalysisDao().getById(photo.id) ?: return null

        // 분석 이후 사진이 수정되었으면 캐시를 사용하지 않음
        val isModified = photo.dateModified * 1000 > entity.lastUpdated
        // A photo edited after its analysis was saved is re-analysed instead of reusing stale
        // hashes.
        if (isModified) return null

        // isUnsupportedFormat is not restored here, so cached results take the constructor default
        // for that field.
        return PhotoProcessResult(
            photo,
            entity.hash,
            entity.md5Hash,
            entity.isBlackWhite,
            entity.brightnessAvg,
            entity.brightnessVar
        )
    }

    private suspend fun savePhotoAnalysis(photo: Photo, result: PhotoProcessResult) {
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

    private fun reportProgress(processedCount: Int, totalPhotos: Int, startTime: Long) {
        val currentTime = System.currentTimeMillis()

        // A totalPhotos of zero makes this NaN or infinity; callers reaching here with an empty
        // list would publish such a value.
        _scanProgress.value = processedCount.toFloat() / totalPhotos
        // 2초마다 한 번씩만 상태 저장 (너무 자주 저장하지 않도록)
        if (currentTime - lastProgressUpdateMillis >= 2000) {
            lastProgressUpdateMillis = currentTime
            persistScanState()
        }
    }

    private fun isScanComplete(): Boolean {
        val prefs = context.getSharedPreferences(
            SCAN_STATE_PREF,
            Context.MODE_PRIVATE
        )
        return prefs.getBoolean(SCAN_COMPLETE_KEY, false)
    }

    private suspend fun deleteInvalidGroups(
        groupType: GroupType,
        resultGroups: List<List<Photo>>
    ) {
        try {
            val usedPhotoIds = resultGroups.flatten().map { it.id.toString() }
            // Failures are ignored so group cleanup never aborts restoring results.
            photoDatabase.photoGroupDao().deleteGroupsByPhotoIds(groupType, usedPhotoIds)
        } catch (e: Exception) {
            // 그룹 삭제 실패는 무시
        }
    }

    private suspend fun loadPhotosFromMediaStore(): List<Photo> {
        return withContext(Dispatchers.IO) {
            val photos = mutableListOf<Photo>()
            val projection = arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE
            )
            // Restricts rows to MIME types starting with "image/".
            val selection = "${MediaStore.Images.Media.MIME_TYPE} LIKE ?"
            val selectionArgs = arrayOf("image/%")

            // MediaStore에서 이미지 파일 정보 조회
            context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                // 각 컬럼의 인덱스 가져오기
                val columns = listOf(
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_MODIFIED,
                    MediaStore.MediaColumns.MIME_TYPE
                ).map { columnName ->
                    columnName to cursor.getColumnIndexOrThrow(columnName)
                }.associate { it }

                // 커서를 순회하며 사진 정보 수집
                while (cursor.moveToNext()) {
                    // The !! cannot fail: every key was looked up with getColumnIndexOrThrow
                    // above.
                    val id = cursor.getLong(columns[MediaStore.MediaColumns._ID]!!)
                    photos.add(
                        Photo(
                            id = id,
                            displayName = cursor.getString(columns[MediaStore.MediaColumns.DISPLAY_NAME]!!),
                            size = cursor.getLong(columns[MediaStore.MediaColumns.SIZE]!!),
                            dateModified = cursor.getLong(columns[MediaStore.MediaColumns.DATE_MODIFIED]!!),
                            mimeType = cursor.getString(columns[MediaStore.MediaColumns.MIME_TYPE]!!),
                            uri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                id
                            )
                        )
                    )
                }
            }

            photos
        }
    }

    private fun markScanComplete() {
        // Same file and key as SCAN_STATE_PREF and SCAN_COMPLETE_KEY read by isScanComplete.
        val prefs = context.getSharedPreferences("scan_state_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("scan_complete", true)
        editor.apply()
    }

    suspend fun prepareDeletePhotos(photoIds: Set<Long>) {
        withContext(Dispatchers.IO) {
            updateResultsForDeletedPhotos(photoIds)
        }
    }

    fun refreshScanResults() {
        scope.launch {
            restoreLastScanResultsFromDb()
        }
    }

    private fun releaseWakeLock() {
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }
        wakeLock = null
    }

    private suspend fun restoreLastScanResultsFromDb() {
        try {
            val allPhotos = loadPhotosFromMediaStore()

            // DB에서 분석 결과 조회
            val analyses = photoDatabase.photoAnalysisDao().getAll()

            val duplicateGroups = restorePhotoGroups(allPhotos, GroupType.DUPLICATE)
            val similarGroups = restorePhotoGroups(allPhotos, GroupType.SIMILAR)

            val blackWhitePhotos = allPhotos.filter { photo ->
                analyses.find { it.photoId == photo.id }?.isBlackWhite == true
            }

            // Unchanged library: the stored groups are shown as final. Otherwise they are shown as
            // stale and a rescan starts.
            if (!hasPhotosChanged(allPhotos, analyses)) {
                // 결과 저장
                _scanResults.value = ScanResults(
                    duplicateGroups = duplicateGroups,
                    similarGroups = similarGroups,
                    blackWhitePhotos = blackWhitePhotos,
                    isComplete = true,
                    isSynced = true
                )
            } else {
                // 변경된 사진이 있으면 이전 결과를 보여준 뒤 증분 스캔
                _scanResults.value = ScanResults(
                    duplicateGroups = duplicateGroups,
                    similarGroups = similarGroups,
                    blackWhitePhotos = blackWhitePhotos,
                    isComplete = false,
                    isSynced = false
                )
                startIncrementalScan()
            }
        } catch (e: Exception) {
            // Any failure while restoring falls back to rescanning new photos.
            startIncrementalScan()
        }
    }

    // 사진 목록과 분석 결과가 일치하지 않거나 분석 이후 수정된 사진이 있는지 확인
    private suspend fun hasPhotosChanged(
        photos: List<Photo>,
        analyses: List<PhotoAnalysisEntity>
    ): Boolean {
        // Quick size check first; the id-set comparison below catches equal sizes with different
        // members.
        if (photos.size != analyses.size) return true

        if (photos.map { it.id }.toSet() != analyses.map { it.photoId }.toSet()) return true

        for (photo in photos) {
            val entity = analyses.find { it.photoId == photo.id }
            // Same seconds-to-milliseconds scaling as in getCachedResult.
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
                val photoList = photoIds.mapNotNull { id -> photos.find { it.id == id } }
                // Groups whose photos mostly vanished from MediaStore are dropped when fewer than
                // two remain.
                if (photoList.size >= 2) photoList else null
            }

            // 사진이 2장 미만인 그룹은 DB에서 정리
            val invalidGroups = photoGroups.filter { it.size < 2 }
            if (invalidGroups.isNotEmpty()) {
                deleteInvalidGroups(groupType, invalidGroups)
            }

            return photoGroups.filter { it.size >= 2 }
        } catch (e: Exception) {
            return emptyList()
        }
    }

    private suspend fun updateResultsForDeletedPhotos(deletedPhotoIds: Set<Long>) {
        // 삭제된 사진의 분석 결과와 유사도 정보 제거
        photoDatabase.photoAnalysisDao().deleteByPhotoIds(deletedPhotoIds.toList())
        // Both delete variants run on the same ids; the second removes nothing the first already
        // removed.
        photoDatabase.similarityMatrixDao().deleteByPhotoIdsChunked(deletedPhotoIds.toList())
        photoDatabase.similarityMatrixDao().deleteByPhotoIds(deletedPhotoIds.toList())

        // With no results in memory, only the database rows are removed.
        val currentResults = _scanResults.value ?: return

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
        // Photos without a stored analysis are left out of what is saved but stay in the in-memory
        // group.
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

        val newResults = ScanResults(
            duplicateGroups = updatedDuplicateGroups,
            similarGroups = updatedSimilarGroups,
            blackWhitePhotos = newBlackWhitePhotos,
            isComplete = true,
            isSynced = true
        )

        // 결과 저장
        _scanResults.value = newResults
    }

    private suspend fun savePhotoGroups(
        groups: List<List<PhotoProcessResult>>,
        groupType: GroupType
    ) {
        try {
            // NonCancellable keeps the replace from stopping half-way through when the caller is
            // cancelled.
            withContext(NonCancellable) {
                // 기존 그룹 모두 삭제 후 새로 저장
                photoDatabase.photoGroupDao().replaceGroups(groupType, groups)
            }
        } catch (e: Exception) {
            // 그룹 저장 실패는 무시
        }
    }

    private fun persistScanState() {
        val prefs = context.getSharedPreferences(
            SCAN_STATE_PREF,
            Context.MODE_PRIVATE
        )
        prefs.edit().apply {
            // Written from the public flows so a later process can read the last known phase and
            // progress.
            putBoolean(IS_SCANNING_KEY, isScanning.value)
            putString(SCAN_PHASE_KEY, scanPhase.value.name)
            putFloat(SCAN_PROGRESS_KEY, scanProgress.value)
            putInt(LAST_PROCESSED_INDEX_KEY, lastProcessedIndex)
            apply()
        }
    }


    private suspend fun startForegroundServiceWithRetry(maxAttempts: Int) {
        var attempts = 0
        // Tries up to maxAttempts times, 500 ms apart, and rethrows the last error.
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
        _scanProgress.value = 0f
        // Clearing results shows observers that no result is available while the full scan runs.
        _scanResults.value = null

        // 2. WakeLock 설정
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "PhotoCleaner:ScanWakeLock"
        ).apply {
            // Same one-hour cap as the incremental scan.
            acquire(60 * 60 * 1000L) // 1시간 제한
        }

        // 3. 포그라운드 서비스 시작
        startForegroundServiceWithRetry(3)

        try {
            // 4. 이미지 로드 및 전체 처리
            return withContext(NonCancellable) {
                // Photo loading and processing ignore cancellation so the finally block always
                // runs after real work ends.
                val allPhotos = loadPhotosFromMediaStore()
                processPhotos(allPhotos)
            }
        } finally {
            _scanProgress.value = 1f
            releaseWakeLock()
            context.stopService(Intent(context, PhotoScanService::class.java))
            persistScanState()
        }
    }

    companion object {
        const val SCAN_STATE_PREF = "scan_state_prefs"
        const val IS_SCANNING_KEY = "is_scanning"
        const val SCAN_PHASE_KEY = "scan_phase"
        const val SCAN_PROGRESS_KEY = "scan_progress"

        const val SCAN_COMPLETE_KEY = "scan_complete"
        const val LAST_PROCESSED_INDEX_KEY = "last_processed_index"
    }
}
