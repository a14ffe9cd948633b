/*
 * Stand-in for the device and the user around the app (the start's host part): it runs PhotoCleanerApp and
 * MainActivity under Robolectric over the FolderMediaProvider stand-in, starts and stops the services the app asks
 * for as Android would, grants the permissions it asks for, answers the system delete request with OK, performs the
 * taps given on the command line (visible text or content description, in order), prints the visible texts after
 * each step and writes a PNG of the last screen under target/.
 * Run: mvn -B -q test -Pstart -Dphotos=<folder> -Dtaps="同意;开始扫描"
 */
package stubs

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.calvalio.photocleaner.MainActivity
import com.calvalio.photocleaner.PhotoCleanerApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHost {

    @Test
    fun start() {
        val folder = File(System.getProperty("photos") ?: error("-Dphotos=<folder> is required"))
        val taps = System.getProperty("taps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        val device = Device(folder)
        device.launch()
        device.printScreen("start")
        for (tap in taps) {
            device.tap(tap)
            device.printScreen("after tap \"$tap\"")
        }
        val png = File("target/start-screen.png")
        device.screenshot(png)
        println("screen written to ${png.absolutePath}")
        device.close()
    }
}

/** The device and the user: hosts the app's activity and services and answers its requests. */
class Device(folder: File) {
    init {
        FolderMediaProvider.folder = folder
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    private lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    private val app get() = activity.application as PhotoCleanerApp
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var handledPermissionRequest: Any? = null

    /** Every notification the services posted, as "title: text". */
    val notifications = mutableListOf<String>()

    fun launch(): Device {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return this
    }

    fun close() {
        services.values.forEach { it.destroy() }
        controller.pause().stop().destroy()
    }

    /** Runs the main thread and the device's side until the app is quiet and no scan runs. */
    fun settle(timeoutMs: Long = 120_000) {
        val manager = app.getPhotoScanManager()
        val end = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            step()
            val busy = answerRequests() or manager.isScanning.value or manager.isBusy.value
            if (busy) quietSince = System.currentTimeMillis()
            if (System.currentTimeMillis() - quietSince > 1500) return
            Thread.sleep(20)
        }
        error("the app did not settle in $timeoutMs ms")
    }

    /**
     * One slice of the main thread: the clock moves on 50 ms and the work due runs, for at most 200 ms of real time,
     * so an endless animation (a focused text field's cursor) cannot hold the device.
     */
    private fun step() {
        val looper = shadowOf(Looper.getMainLooper())
        SystemClock.sleep(50)
        val end = System.currentTimeMillis() + 200
        while (!looper.isIdle && System.currentTimeMillis() < end) looper.runOneTask()
    }

    /** The system's side: services, permission requests and the delete request. True when something happened. */
    private fun answerRequests(): Boolean {
        var acted = false
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            acted = true
            val type = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            val service = services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }
            service.withIntent(intent).startCommand(0, 1)
            val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            shadowOf(nm).allNotifications.forEach {
                val text = "${it.extras.getCharSequence("android.title")}: ${it.extras.getCharSequence("android.text")}"
                notifications += text
                println("[device] ${type.simpleName} runs in the foreground; notification posted: $text")
            }
        }
        while (true) {
            val intent = shadowApp.nextStoppedService ?: break
            acted = true
            services.remove(intent.component!!.className)?.destroy()
            println("[device] ${intent.component!!.shortClassName} stopped")
        }
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null && request !== handledPermissionRequest) {
            handledPermissionRequest = request
            acted = true
            shadowApp.grantPermissions(*request.requestedPermissions)
            println("[device] permission granted: ${request.requestedPermissions.joinToString()}")
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        val started = shadowOf(activity).nextStartedActivityForResult
        if (started != null && started.intent.action == FolderMediaProvider.ACTION_CONFIRM_DELETE) {
            acted = true
            val deleted = FolderMediaProvider.confirmDelete(activity.contentResolver, started.intent)
            println("[device] system delete request confirmed: $deleted file(s) deleted")
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        }
        return acted
    }

    /** Runs the main thread and the device's side until [done] holds. */
    fun waitUntil(timeoutMs: Long = 60_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; the screen reads ${texts()}" }
            step()
            answerRequests()
            Thread.sleep(20)
        }
    }

    fun tap(label: String, settle: Boolean = true) {
        val nodes = nodes()
        val node = nodes.firstOrNull { label in it.labels() } ?: nodes.firstOrNull { n -> n.labels().any { label in it } }
            ?: unlabelled(nodes, label) ?: error("nothing on screen reads \"$label\"")
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        val action = target?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: error("\"$label\" cannot be tapped")
        action()
        if (settle) settle() else step()
    }

    /** "checkbox N", "switch N" or "photo N" (a tappable photo of the grid): the Nth such control on screen. */
    private fun unlabelled(nodes: List<SemanticsNode>, label: String): SemanticsNode? {
        val (kind, n) = Regex("(checkbox|switch|photo) (\\d+)").matchEntire(label)?.destructured ?: return null
        fun SemanticsNode.role() = config.getOrNull(SemanticsProperties.Role)
        val found = when (kind) {
            "checkbox" -> nodes.filter { it.role() == Role.Checkbox }
            "switch" -> nodes.filter { it.role() == Role.Switch }
            else -> nodes.filter { node -> node.config.contains(SemanticsActions.OnClick) && node.children.any { it.role() == Role.Checkbox } }
        }
        return found.getOrNull(n.toInt() - 1)
    }

    fun texts(): List<String> = nodes().flatMap { it.labels() }

    fun printScreen(step: String) {
        println("== $step ==")
        texts().forEach { println("  $it") }
    }

    fun screenshot(file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The semantics nodes of every window (the activity's and its dialogs'), in drawing order. */
    private fun nodes(): List<SemanticsNode> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        val roots = mutableListOf<ViewRootForTest>()
        views.forEach { findRoots(it, roots) }
        val out = mutableListOf<SemanticsNode>()
        roots.forEach { collect(it.semanticsOwner.unmergedRootSemanticsNode, out) }
        return out
    }

    private fun findRoots(v: View, out: MutableList<ViewRootForTest>) {
        if (v is ViewRootForTest) out += v
        if (v is ViewGroup) for (i in 0 until v.childCount) findRoots(v.getChildAt(i), out)
    }

    private fun collect(node: SemanticsNode, out: MutableList<SemanticsNode>) {
        out += node
        node.children.forEach { collect(it, out) }
    }

    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
}
