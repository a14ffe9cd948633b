/*
 * Checks, under Robolectric and mostly without the UI, the rules the jobs in JobsTest rest on:
 * hash similarity and its threshold, how similar groups are built, what the analyser reports for
 * grey, colour and unreadable files, deletion through the scan manager, the route codec and DAO
 * deletes of long id lists. Grouping tests build PhotoProcessResult values by hand with equal
 * hashes, so the groups follow only from the similarity rows passed in.
 */
package com.calvalio.photocleaner

import android.net.Uri
import com.calvalio.photocleaner.data.db.entity.PhotoAnalysisEntity
import com.calvalio.photocleaner.data.db.entity.SimilarityMatrixEntity
import com.calvalio.photocleaner.data.model.GroupType
import com.calvalio.photocleaner.data.model.Photo
import com.calvalio.photocleaner.data.model.PhotoProcessResult
import com.calvalio.photocleaner.util.PhotoAnalyzer
import codec.PhotoListCodec
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import serialization.SerializerAdapter
import stubs.Device
import stubs.FolderMediaProvider
import java.io.File

/** The rules the jobs rest on: analysis, grouping, deleting, the route codec and the DAO's limits. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The application Robolectric created, so the scan manager and database are used directly.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PhotoCleanerApp
    private val manager get() = app.getPhotoScanManager()

    /**
     * Without a file the path is empty and the name is "p$id.png"; modified fills both timestamp
     * arguments.
     */
    private fun photo(id: Long, modified: Long = id, file: File? = null) = Photo(
        id, Uri.parse("content://media/external/images/media/$id"), file?.path ?: "", file?.name ?: "p$id.png",
        "image/png", 200, 150, modified, modified, file?.length() ?: 0,
    )

    /**
     * The md5 defaults to one per id, so results count as copies of each other only when a test
     * passes the same md5.
     */
    private fun result(id: Long, md5: String = "md5-$id", modified: Long = id) = PhotoProcessResult(photo(id, modified), "0".repeat(16), md5)

    private fun row(a: Long, b: Long, similarity: Float) = SimilarityMatrixEntity("all", a, b, similarity, 0)

    /**
     * Every file is analysed as photo id 1 with its real path, so PhotoAnalyzer.open reads it from
     * disk, not through the provider.
     */
    private fun analyse(file: File) = runBlocking { PhotoAnalyzer().processPhoto(photo(1, file = file)) }

    @Test
    fun similarityIsOneLessTheHammingShareAndTheThresholdIsInclusive() {
        assertEquals(1.0, PhotoAnalyzer.compareHashes("ffffffffffffffff", "ffffffffffffffff"), 1e-9)
        // "c" is 1100 in binary, so the hashes differ in the two lowest bits: 1 - 2/64 = 62/64.
        assertEquals(62 / 64.0, PhotoAnalyzer.compareHashes("ffffffffffffffff", "fffffffffffffffc"), 1e-9)
        assertEquals(0.0, PhotoAnalyzer.hashSimilarity(null, "ffffffffffffffff"), 1e-9)
        val dir = TestPhotos.make(tmp.root)
        val c = analyse(File(dir, "c.png"))
        assertTrue(PhotoAnalyzer().calculateSimilarity(c, analyse(File(dir, "c2.jpg"))) >= 0.96f)
        assertTrue(PhotoAnalyzer().calculateSimilarity(c, analyse(File(dir, "e.png"))) < 0.96f)
        val results = listOf(result(1), result(2))
        // A row at exactly 0.96 groups the pair and 0.95 does not, so the threshold is inclusive
        // at 0.96.
        assertEquals(1, manager.findSimilarGroups(results, listOf(row(1, 2, 0.96f))).size)
        assertTrue(manager.findSimilarGroups(results, listOf(row(1, 2, 0.95f))).isEmpty())
    }

    @Test
    fun oneCopyPerMd5TakesPartAndChainsDoNotMerge() {
        val older = result(1, md5 = "same", modified = 10)
        val newer = result(2, md5 = "same", modified = 20)
        // Ids 1 and 2 share an md5, so only one takes part; the expected group holds 2, the copy
        // with the later modified time of 20, together with 3.
        val groups = manager.findSimilarGroups(listOf(older, newer, result(3)), listOf(row(1, 3, 1f), row(2, 3, 1f)))
        assertEquals(listOf(listOf(2L, 3L)), groups.map { g -> g.map { it.photo.id }.sorted() })
        val chain = manager.findSimilarGroups(listOf(result(4), result(5), result(6)), listOf(row(4, 5, 1f), row(5, 6, 1f)))
        // Rows 4-5 and 5-6 do not merge into one group through 5; only 4 and 5 are grouped.
        assertEquals(listOf(listOf(4L, 5L)), chain.map { g -> g.map { it.photo.id }.sorted() })
    }

    @Test
    fun analysisTellsBlackWhiteColourAndUnreadableFiles() {
        val dir = TestPhotos.make(tmp.root)
        val gray = analyse(File(dir, "gray.png"))
        assertTrue(gray.isBlackWhite)
        assertEquals(16, gray.hash!!.length)
        // gray.png has a 50-level background and a 200-level triangle, so the mean lies between
        // the two and the variance is above zero.
        assertTrue(gray.brightnessAvg in 50.0..200.0 && gray.brightnessVar > 0)
        val colour = analyse(File(dir, "e.png"))
        // At 200 x 150 the white background counts as grey, but the two coloured bars cover 4400 +
        // 3600 = 8000 of 30000 pixels, leaving about 73% grey, below the share needed.
        assertFalse(colour.isBlackWhite)
        assertEquals(analyse(File(dir, "a.png")).md5Hash, analyse(File(dir, "b.png")).md5Hash)
        val bad = analyse(File(dir, "bad.jpg"))
        assertTrue(bad.isUnsupportedFormat)
        assertNull(bad.hash)
    }

    @Test
    fun deletingPhotosUpdatesGroupsAndRows() {
        val dir = TestPhotos.make(tmp.root)
        Device(dir).launch().apply { tap("同意"); tap("开始扫描") }
        val a = FolderMediaProvider.idOf(File(dir, "a.png"))
        val c = FolderMediaProvider.idOf(File(dir, "c.png"))
        // Removing a.png breaks the a/b duplicate pair and removing c.png breaks the c/c2 similar
        // pair.
        val request = runBlocking { manager.prepareDeletePhotos(setOf(a, c)) }
        // The returned request names both photos.
        assertEquals(2, (request as List<*>).size)
        val results = manager.scanResults.value!!
        assertTrue("groups left with one photo are dropped", results.duplicateGroups.isEmpty() && results.similarGroups.isEmpty())
        runBlocking {
            val db = app.photoDatabase
            assertNull(db.photoAnalysisDao().getById(a))
            assertTrue(db.photoBucketDao().getAll().none { it.photoId1 in setOf(a, c) || it.photoId2 in setOf(a, c) })
            assertTrue(db.photoGroupDao().getByType(GroupType.DUPLICATE).isEmpty())
        }
    }

    @Test
    fun routeCodecRoundTripsPhotos() {
        val photos = listOf(photo(3), photo(7, file = File("/sdcard/DCIM/x y.jpg")))
        val text = PhotoListCodec.encode(SerializerAdapter(Photo.serializer()), photos)
        assertEquals(photos, PhotoListCodec.decode(SerializerAdapter(Photo.serializer()), text))
        // The encoded text also decodes as a plain JSON list of Photo.
        assertEquals(photos, Json.decodeFromString(ListSerializer(Photo.serializer()), text))
    }

    @Test
    fun deletesByIdsPassSqliteVariableLimit() = runBlocking {
        val db = app.photoDatabase
        (1L..1500L).forEach { db.photoAnalysisDao().insert(PhotoAnalysisEntity(it, "h", "m", lastUpdated = 0)) }
        db.photoBucketDao().insertSimilarityMatrices((1L..1500L).map { row(it, it + 1, 1f) })
        db.photoAnalysisDao().deleteByPhotoIds((1L..1400L).toList())
        db.photoBucketDao().deleteByPhotoIds((1L..1400L).toList())
        assertEquals((1401L..1500L).toList(), db.photoAnalysisDao().getAll().map { it.photoId }.sorted())
        // Rows run from id to id + 1, so the rows left after the delete start at 1401 through
        // 1500.
        assertEquals((1401L..1500L).toList(), db.photoBucketDao().getAll().map { it.photoId1 }.sorted())
    }
}
