/*
 * Stand-in for the device and the user around the app (the start's host part): it runs PhotoCleanerApp and
 * MainActivity under Robolectric over the FolderMediaProvider stand-in, starts and stops the services the app asks
 * for as Android would, grants the permissions it asks for, answers the system delete request with OK, prints the
 * other pages the app asks the device to open, performs the taps, swipes and back presses given on the command line
 * (visible text or content description, in order), prints the visible texts after each step and writes a PNG of the
 * last screen under target/. With -Ddata=<folder> the app's storage (databases and shared prefs) is read from that
 * folder before the app starts and written back when the run ends.
 * Run: mvn -B -q test -Pstart -Dphotos=<folder> -Dtaps="同意;开始扫描" [-Ddata=<folder>]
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
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContextImpl
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.job

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHost {

    @Test
    fun start() {
        val folder = File(System.getProperty("photos") ?: error("-Dphotos=<folder> is required"))
        val taps = System.getProperty("taps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        val data = System.getProperty("data")?.takeIf { it.isNotEmpty() }?.let(::File)
        if (data?.exists() == true) println("[device] the app's storage is read from ${data.absolutePath}")
        val device = Device.start(folder, data)
        device.printScreen("start")
        try {
            for ((i, tap) in taps.withIndex()) {
                device.perform(tap, next = taps.getOrNull(i + 1))
                device.printScreen("after \"$tap\"")
                if (device.activity.isFinishing) {
                    println("[device] the app closed its window")
                    break
                }
            }
        } finally {
            val png = File("target/start-screen.png")
            device.screenshot(png)
            println("screen written to ${png.absolutePath}")
            device.close()
            if (data != null) {
                device.save(data)
                println("[device] the app's storage is written to ${data.absolutePath}")
            }
        }
    }
}

/** The device and the user: hosts the app's activity and services and answers its requests. */
class Device(private val folder: File) {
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

    /** The app's next start in this process, over the storage the last one left. */
    fun restart(): Device {
        close()
        return start(folder)
    }

    /** Copies the app's storage (databases and shared prefs) into [data], where the next start reads it. */
    fun save(data: File) {
        app.photoDatabase.close()
        copyStorage(app.dataDir, data)
    }

    companion object {
        private val STORAGE = listOf("databases", "shared_prefs")

        /**
         * Starts the app as the device does after its process ended: the running PhotoCleanerApp stops (its work
         * cancelled, its database closed), its storage is read from [data] when given, and PhotoCleanerApp builds its
         * database and manager anew before MainActivity launches.
         */
        fun start(folder: File, data: File? = null): Device {
            val app = RuntimeEnvironment.getApplication() as PhotoCleanerApp
            val work = app.getPhotoScanManager().scope.coroutineContext.job
            // Android never calls onTerminate on a device; it is called here to end the app's work
            // as a process end would.
            app.onTerminate()
            while (work.children.any { !it.isCompleted }) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            app.photoDatabase.close()
            if (data != null) {
                copyStorage(data, app.dataDir)
                ShadowContextImpl.reset() // the shared prefs are read from their files again
            }
            app.onCreate()
            return Device(folder).launch()
        }

        private fun copyStorage(from: File, to: File) = STORAGE.forEach { dir ->
            File(to, dir).deleteRecursively()
            File(from, dir).takeIf { it.exists() }?.copyRecursively(File(to, dir))
        }
    }

    /**
     * One step of the user: a tap on a label, "back" (the device's back button), or "swipe left|right|up|down"
     * optionally followed by a label or "photo N". The device then settles; while a scan runs, it goes on as soon
     * as [next] can be performed.
     */
    fun perform(step: String, next: String? = null) {
        val swipe = SWIPE.matchEntire(step)
        when {
            step == "back" -> back(settle = false)
            swipe == null -> tap(step, settle = false)
            else -> swipe(swipe.groupValues[1], swipe.groupValues[2].ifEmpty { null })
        }
        settle(next)
    }

    private fun canPerform(step: String): Boolean {
        if (step == "back") return true
        val swipe = SWIPE.matchEntire(step)
        val label = if (swipe == null) step else swipe.groupValues[2].ifEmpty { return true }
        return find(label, exact = true) != null
    }

    /**
     * Runs the main thread and the device's side until the app is quiet and no scan runs; while a scan runs, only
     * until [next] can be performed.
     */
    fun settle(next: String? = null, timeoutMs: Long = 120_000) {
        val manager = app.getPhotoScanManager()
        val end = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            step()
            val busy = answerRequests() or manager.isScanning.value or manager.isBusy.value
            if (next != null && manager.isScanning.value && canPerform(next)) return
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
            // startId is always 1 here; Android gives each start of a running service a new,
            // higher id.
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
            // Every permission asked for is granted; on a device the user may refuse.
            shadowApp.grantPermissions(*request.requestedPermissions)
            println("[device] permission granted: ${request.requestedPermissions.joinToString()}")
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        while (true) {
            val started = shadowOf(activity).nextStartedActivityForResult ?: break
            acted = true
            if (started.intent.action == FolderMediaProvider.ACTION_CONFIRM_DELETE) {
                val deleted = FolderMediaProvider.confirmDelete(activity.contentResolver, started.intent)
                println("[device] system delete request confirmed: $deleted file(s) deleted")
                // The delete request always comes back OK; on a device the user may cancel it.
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
            } else if (started.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) { // answered above
                println("[device] the app opens: ${started.intent.action} ${started.intent.data}")
            }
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

    /** A tap on [label]; where it has no click action but answers touches, a real touch at its centre. */
    fun tap(label: String, settle: Boolean = true) {
        val (view, node) = find(label) ?: error("nothing on screen reads \"$label\"")
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        val action = target?.config?.getOrNull(SemanticsActions.OnClick)?.action
        if (action != null) action() else node.boundsInWindow.center.let { drag(view, it, it) }
        if (settle) settle() else step()
    }

    /** The device's back button, as the system hands it to the activity's back dispatch. */
    fun back(settle: Boolean = true) {
        activity.onBackPressedDispatcher.onBackPressed()
        if (settle) settle() else step()
    }

    /** A finger dragged toward [direction] across the middle of the screen, or of the control [label] names. */
    fun swipe(direction: String, label: String? = null) {
        val (view, bounds) = if (label == null) activity.window.decorView.let { it to Rect(0f, 0f, it.width.toFloat(), it.height.toFloat()) }
            else find(label)?.let { (view, node) -> view to node.boundsInWindow } ?: error("nothing on screen reads \"$label\"")
        val way = when (direction) { "left" -> Offset(-1f, 0f); "right" -> Offset(1f, 0f); "up" -> Offset(0f, -1f); else -> Offset(0f, 1f) }
        val half = Offset(way.x * bounds.width, way.y * bounds.height) * 0.4f
        drag(view, bounds.center - half, bounds.center + half)
    }

    /** Real touch events on [view]'s window: a finger down at [from], moved to [to] in ten short steps as a finger moves, and lifted there. */
    private fun drag(view: View, from: Offset, to: Offset) {
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, at: Offset) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.x, at.y, 0))
            step()
        }
        send(MotionEvent.ACTION_DOWN, from)
        if (to != from) for (i in 1..10) send(MotionEvent.ACTION_MOVE, from + (to - from) * (i / 10f))
        send(MotionEvent.ACTION_UP, to)
    }

    /** The window and node [label] names: its text or description (with [exact], only the whole of it), or an unlabelled control. */
    private fun find(label: String, exact: Boolean = false): Pair<View, SemanticsNode>? {
        val nodes = nodes()
        return nodes.firstOrNull { label in it.second.labels() }
            ?: nodes.firstOrNull { (_, n) -> !exact && n.labels().any { label in it } } ?: unlabelled(nodes, label)
    }

    /** "checkbox N", "switch N" or "photo N" (a tappable photo of the grid): the Nth such control on screen. */
    private fun unlabelled(nodes: List<Pair<View, SemanticsNode>>, label: String): Pair<View, SemanticsNode>? {
        val (kind, n) = Regex("(checkbox|switch|photo) (\\d+)").matchEntire(label)?.destructured ?: return null
        fun SemanticsNode.role() = config.getOrNull(SemanticsProperties.Role)
        val found = when (kind) {
            "checkbox" -> nodes.filter { it.second.role() == Role.Checkbox }
            "switch" -> nodes.filter { it.second.role() == Role.Switch }
            else -> nodes.filter { (_, node) -> node.config.contains(SemanticsActions.OnClick) && node.children.any { it.role() == Role.Checkbox } }
        }
        return found.getOrNull(n.toInt() - 1)
    }

    fun texts(): List<String> = nodes().flatMap { it.second.labels() }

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

    /** The semantics nodes of every window (the activity's and its dialogs'), in drawing order, each with its window. */
    private fun nodes(): List<Pair<View, SemanticsNode>> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        val roots = mutableListOf<ViewRootForTest>()
        views.forEach { findRoots(it, roots) }
        return roots.flatMap { root -> mutableListOf<SemanticsNode>().also { collect(root.semanticsOwner.unmergedRootSemanticsNode, it) }.map { root.view.rootView to it } }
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

private val SWIPE = Regex("swipe (left|right|up|down)(?: (.+))?")
