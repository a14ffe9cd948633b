/*
 * Runs the app's user jobs end to end under Robolectric with native graphics, against a temporary
 * folder of photos opened through Device. Each test fills the folder (TestPhotos.make by default),
 * launches, taps on-screen labels, and then checks screen text, the scan manager's state, the Room
 * database, files on disk or shared preferences. Relaunching or restarting Device on the same
 * folder is how tests check what the app keeps between starts. Tests share no state: each gets a
 * fresh folder from the rule.
 */
package com.calvalio.photocleaner

import android.content.Context
import app.res.VersionMigration
import com.calvalio.photocleaner.data.model.GroupType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.Device
import stubs.FolderMediaProvider
import java.io.File
import javax.imageio.ImageIO

/** One test a job of the app, each run from the start as a user runs it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobsTest {
    /**
     * TemporaryFolder gives every test its own empty directory and removes it afterwards, so
     * fixture file names never clash between tests.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Set by start, so start or scanned must run before id or any File(folder, ...) check.
     */
    private lateinit var folder: File
    /**
     * Reassigned by restart in two tests, which is why app and manager below are getters rather
     * than stored values.
     */
    private lateinit var device: Device
    /**
     * Read through the current device on every access, so after a restart they reach the
     * relaunched activity's application.
     */
    private val app get() = device.activity.application as PhotoCleanerApp
    private val manager get() = app.getPhotoScanManager()

    /**
     * The photos lambda fills the new folder before launch, so the app sees the files on its first
     * scan; tests that need other files pass their own lambda.
     */
    private fun start(photos: (File) -> Unit = { TestPhotos.make(it) }): Device {
        folder = tmp.newFolder("photos").also(photos)
        device = Device(folder).launch()
        return device
    }

    /**
     * The results are asserted right after these taps, so these tests rely on tap's default
     * settling to let the scan finish, unlike the settle = false taps in
     * cancelAsksFirstAndStopsTheScan.
     */
    private fun scanned(): Device = start().apply { tap("同意"); tap("开始扫描") }

    /**
     * idOf is a CRC32 of the file name only, so this matches the id the provider reported during
     * the scan even after the file is deleted.
     */
    private fun id(name: String) = FolderMediaProvider.idOf(File(folder, name))

    /**
     * Each expected text only has to appear inside some shown text, so "重复照片 1组" also matches a
     * longer label; a failure prints the whole screen.
     */
    private fun assertShows(vararg texts: String) {
        val screen = device.texts()
        texts.forEach { assertTrue("\"$it\" not in $screen", screen.any { s -> it in s }) }
    }

    @Test
    fun startShowsPrivacyNoticeThenStartButton() {
        start()
        assertShows("隐私政策提醒", "同意", "不同意", "开始扫描", "设置")
        device.tap("同意")
        assertFalse("隐私政策提醒" in device.texts())
        assertShows("开始扫描", "设置")
        device.close()
        // A fresh launch on the same folder must skip the notice, which shows the consent from the
        // first launch was stored.
        assertFalse("the notice is shown once", "隐私政策提醒" in Device(folder).launch().texts())
    }

    /**
     * The default set has seven files: a.png and b.png have equal bytes, c2.jpg re-encodes c.png,
     * gray.png is grey, and bad.jpg does not decode.
     */
    @Test
    fun fullScanFindsDuplicatesSimilarAndBlackWhiteAndSavesThem() {
        scanned()
        assertShows("重复照片 1组", "相似照片 1组", "黑白屏照片 1张")
        assertTrue("the scan service posted its notification", device.notifications.any { "正在扫描照片" in it })
        val results = manager.scanResults.value!!
        assertEquals(listOf(setOf("a.png", "b.png")), results.duplicateGroups.map { g -> g.map { it.name }.toSet() })
        assertEquals(listOf(setOf("c.png", "c2.jpg")), results.similarGroups.map { g -> g.map { it.name }.toSet() })
        assertEquals(listOf("gray.png"), results.blackWhitePhotos.map { it.name })
        runBlocking {
            val db = app.photoDatabase
            // Seven rows means every listed file gets a row, the undecodable bad.jpg included,
            // kept with isUnsupportedFormat.
            assertEquals(7, db.photoAnalysisDao().getAll().size)
            assertTrue(db.photoAnalysisDao().getById(id("bad.jpg"))!!.isUnsupportedFormat)
            assertTrue(db.photoBucketDao().getAll().isNotEmpty())
            assertEquals(1, db.photoGroupDao().getByType(GroupType.DUPLICATE).size)
            assertEquals(1, db.photoGroupDao().getByType(GroupType.SIMILAR).size)
        }
    }

    @Test
    fun cancelAsksFirstAndStopsTheScan() {
        // Sixty photos with colours and a bar that change with i give the scan enough work that
        // its progress and the cancel dialog can be seen before it ends.
        start { dir -> repeat(60) { i -> TestPhotos.write(dir, "p$i.png", 0) { color = java.awt.Color(i * 4, 255 - i * 4, (i * 37) % 256); fillRect(0, 0, 200, 150); color = java.awt.Color.BLACK; fillRect(i * 3, 0, 20 + i, 150 - i * 2) } } }
        device.tap("同意")
        // settle = false returns while the scan is still running, so the progress text can be
        // read.
        device.tap("开始扫描", settle = false)
        device.waitUntil { device.texts().any { "已扫描" in it } }
        assertTrue(device.texts().any { Regex("已扫描\\d+/60张照片").containsMatchIn(it) })
        device.tap("取消扫描", settle = false)
        device.waitUntil { "确认取消" in device.texts() }
        // Dismissing the dialog must leave the scan running, as checked below.
        device.tap("取消", settle = false)
        device.waitUntil { "确认取消" !in device.texts() }
        assertTrue("取消 keeps the scan going", manager.isScanning.value)
        device.tap("取消扫描", settle = false)
        device.waitUntil { "确认取消" in device.texts() }
        device.tap("确认")
        assertFalse(manager.isScanning.value)
        assertShows("开始扫描")
        // Fewer than 60 analysis rows shows the scan stopped before every photo was stored.
        assertTrue(runBlocking { app.photoDatabase.photoAnalysisDao().getAll().size } < 60)
    }

    /**
     * TestPhotos sets a.png older than b.png, so keeping the newest leaves b.png and marks a.png
     * for deletion.
     */
    @Test
    fun duplicatesAutoSelectKeepsNewestAndDeletesTheRest() {
        scanned()
        device.tap("重复照片")
        assertShows("重复照片·1组", "删除 0")
        device.tap("保留")
        assertShows("最新")
        device.tap("switch 1")
        assertShows("删除 1")
        device.tap("删除 1")
        assertShows("删除确认")
        device.tap("确认")
        assertFalse("the older copy is deleted", File(folder, "a.png").exists())
        assertTrue("the newest is kept", File(folder, "b.png").exists())
        assertShows("重复照片·0组")
        // The deleted photo's analysis row must be gone too, not just its file.
        assertNull(runBlocking { app.photoDatabase.photoAnalysisDao().getById(id("a.png")) })
        device.tap("<")
        // Back on the home screen the duplicate count drops while the similar group, which does
        // not include a.png, stays.
        assertShows("重复照片 0组", "相似照片 1组")
    }

    @Test
    fun similarGroupOpensTheComparison() {
        scanned()
        device.tap("相似照片")
        assertShows("相似照片·1组")
        device.tap("checkbox 1")
        assertShows("删除 1")
        device.tap("photo 1")
        assertShows("1/2")
        device.tap("返回")
        device.tap("对比")
        assertShows("·2张", "交换照片")
    }

    @Test
    fun blackWhitePhotosAreSelectedAndDeleted() {
        scanned()
        device.tap("黑白屏照片")
        assertShows("黑白屏照片·1张")
        device.tap("checkbox 1")
        device.tap("删除 1")
        device.tap("确认")
        assertFalse(File(folder, "gray.png").exists())
        assertShows("黑白屏照片·0张")
    }

    @Test
    fun comparisonSwapsSwitchesModeSelectsAndShowsTheGuideOnce() {
        // The JPEG copy of e.png adds a second similar group, needed so the upward swipe below has
        // another group to show.
        start { TestPhotos.make(it); ImageIO.write(ImageIO.read(File(it, "e.png")), "jpg", File(it, "e2.jpg")) }
        device.tap("同意")
        device.tap("开始扫描")
        device.tap("相似照片")
        device.tap("对比")
        device.tap("点击任意处关闭")
        assertFalse("点击任意处关闭" in device.texts())
        // Photos in the comparison are labelled "1. ", "2. " and so on, so this picks out their
        // labels from the rest of the screen.
        fun photos() = device.texts().filter { Regex("^\\d\\. ").containsMatchIn(it) }
        val group = photos()
        device.swipe("up")
        assertTrue("a finger's swipe up shows the next group", photos() != group)
        val first = photos().first()
        device.tap("交换照片")
        assertTrue(photos().first() != first)
        device.swipe("right")
        assertTrue("a finger's swipe right shows another photo above", photos().first().startsWith("1. "))
        device.tap("checkbox 1")
        device.tap("切换对比模式")
        assertShows("按住照片查看另一张，松开返回")
        // Back must return to the list with the selection made in the comparison still counted.
        device.back()
        assertShows("相似照片·2组", "删除 1")
        device.tap("对比")
        assertFalse("the guide is shown once", "点击任意处关闭" in device.texts())
    }

    @Test
    fun viewerPagesSelectsAndZooms() {
        scanned()
        device.tap("重复照片")
        device.tap("photo 2")
        assertShows("2/2")
        device.tap("checkbox 1")
        device.tap("缩放")
        assertShows("退出缩放模式")
        device.tap("退出缩放模式")
        assertShows("缩放")
        device.tap("返回")
        assertShows("重复照片·1组", "删除 1")
    }

    @Test
    fun settingsSavesTheThresholdAndTheNextStartRescans() {
        scanned()
        device.tap("设置")
        // Taps the shown 96% value and then the 90% choice.
        device.tap("96%")
        device.tap("90%")
        val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
        assertEquals(90f, prefs.getFloat("similarity_threshold", 0f))
        assertTrue(prefs.getBoolean("threshold_changed", false))
        device.tap("返回")
        assertShows("重复照片 1组")
        // Restarting must clear threshold_changed and run a full scan, seen through the
        // notification.
        device = device.restart()
        assertFalse(prefs.getBoolean("threshold_changed", true))
        assertTrue("a full scan ran", device.notifications.isNotEmpty())
        assertShows("重复照片 1组", "相似照片 1组")
    }

    @Test
    fun nextStartRestoresThenScansWhatChanged() {
        scanned()
        // Dropping the columns and tables added later and then stamping version 3 makes the
        // restart migrate up from version 3 while keeping the stored analyses.
        app.photoDatabase.openHelper.writableDatabase.run { // the install before: database version 3
            listOf("brightnessAvg", "brightnessVar").forEach { execSQL("ALTER TABLE photo_analyses DROP COLUMN $it") }
            execSQL("DROP TABLE photo_buckets")
            execSQL("DROP TABLE similarity_matrix")
            VersionMigration(2, 3, 1).migrate(this)
            version = 3
        }
        device = device.restart()
        // No notification after the restart means the groups came from the database, not from a
        // new scan.
        assertTrue("restored without a scan", device.notifications.isEmpty())
        assertShows("重复照片 1组", "相似照片 1组", "黑白屏照片 1张")
        File(folder, "c2.jpg").delete()
        // Deleting c2.jpg and adding a fresh f.png between starts means the next start has to drop
        // the one photo and analyse the other, leaving c.png without a similar partner.
        TestPhotos.write(folder, "f.png", System.currentTimeMillis()) { color = java.awt.Color.PINK; fillRect(0, 0, 200, 150); color = java.awt.Color.BLACK; fillOval(50, 30, 100, 90) }
        device = device.restart()
        assertShows("重复照片 1组", "相似照片 0组", "黑白屏照片 1张")
        runBlocking {
            val analyses = app.photoDatabase.photoAnalysisDao()
            assertTrue(analyses.getById(id("f.png")) != null)
            assertNull(analyses.getById(id("c2.jpg")))
        }
    }
}
