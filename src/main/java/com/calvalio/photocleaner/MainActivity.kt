/*
 * Hosts the photo-cleaning screen and carries out the deletions it asks for. onCreate builds the
 * home view model from the application's shared PhotoScanManager, wraps it in a
 * HomeBooleanFunction that receives permission results from the launcher, and sets MainScreen as
 * Compose content. A delete request from the screen runs handleDeletePhotos in a coroutine. On
 * Android 11 and above, deletion goes through a system confirmation whose outcome comes back in
 * onActivityResult. Older versions delete directly, then refresh the scan results if anything was
 * removed.
 */
package com.calvalio.photocleaner

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.res.CrashHandler
import com.calvalio.photocleaner.ui.screens.home.HomeBooleanFunction
import com.calvalio.photocleaner.ui.screens.home.HomeViewModel
import com.calvalio.photocleaner.ui.screens.home.HomeViewModelFactory
import com.calvalio.photocleaner.ui.theme.PhotoCleanerTheme
import kotlinx.coroutines.launch
import java.util.Objects

class MainActivity : ComponentActivity() {

    /**
     * Registered as a property initializer so it exists before the activity is started, which the
     * Activity Result API requires. The grant result goes to the home view model through
     * [homeController].
     */
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        homeController.invoke(it)
    }

    /**
     * Assigned in onCreate. Any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var homeViewModel: HomeViewModel

    /**
     * Read by the permission launcher's callback, so it must be assigned before any permission
     * result is delivered.
     */
    lateinit var homeController: HomeBooleanFunction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val photoScanManager = (application as PhotoCleanerApp).getPhotoScanManager()
        val factory = HomeViewModelFactory(photoScanManager)

        // ViewModelProvider returns the existing HomeViewModel after a configuration change. The
        // factory is only used when none exists yet.
        homeViewModel = ViewModelProvider(
            this,
            factory,
        )[HomeViewModel::class.java]
        homeController = HomeBooleanFunction(homeViewModel)

        // 全局崩溃捕获
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler())

        // The window draws behind the system bars, so the Compose content has to handle insets
        // itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            PhotoCleanerTheme {
                MainScreen(
                    homeViewModel = homeViewModel,
                    permissionLauncher = permissionLauncher,
                    onDeletePhotos = { photosToDelete: Set<Long> ->
                        lifecycleScope.launch {
                            handleDeletePhotos(photosToDelete)
                        }
                    },
                )
            }
        }
    }

    /**
     * 执行照片删除：Android 11 及以上发起系统删除请求，否则直接通过 ContentResolver 删除。
     */
    suspend fun handleDeletePhotos(photos: Set<Long>) {
        val photoScanManager = (application as PhotoCleanerApp).getPhotoScanManager()
        // A result that is neither a List nor a Boolean matches no branch, so nothing is deleted
        // or refreshed.
        when (val result = photoScanManager.prepareDeletePhotos(photos)) {
            is List<*> -> {
                // Only the list type is checked at runtime, so this cast relies on
                // prepareDeletePhotos putting only Uri values in the list.
                @Suppress("UNCHECKED_CAST")
                val uris = result as List<Uri>
                // MediaStore.createDeleteRequest exists only from API 30 (R).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val deleteRequest = MediaStore.createDeleteRequest(
                        contentResolver,
                        uris,
                    )
                    // The user's answer returns through onActivityResult under
                    // REQUEST_CODE_DELETE_PHOTOS, so no refresh happens here.
                    startIntentSenderForResult(
                        deleteRequest.intentSender,
                        REQUEST_CODE_DELETE_PHOTOS,
                        null, 0, 0, 0, null,
                    )
                } else {
                    var deletedCount = 0
                    uris.forEach { uri ->
                        try {
                            // delete returns the number of rows removed. For example, with three
                            // URIs where one throws SecurityException and two succeed, the count
                            // ends at 2 and a refresh follows. If every URI fails, the count stays
                            // 0 and nothing is refreshed.
                            deletedCount += contentResolver.delete(uri, null, null)
                        } catch (e: SecurityException) {
                            // 无权限删除时跳过该文件
                            Objects.toString(uri)
                        }
                    }
                    // 有文件被删除时刷新扫描结果
                    if (deletedCount > 0) {
                        photoScanManager.refreshScanResults()
                    }
                }
            }
            // true 时立即刷新扫描结果（IntentSender 路径由 onActivityResult 处理）
            is Boolean -> if (result == true) photoScanManager.refreshScanResults()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user cancels the system dialog, resultCode is not RESULT_OK and the scan results
        // are left as they are.
        if (requestCode == REQUEST_CODE_DELETE_PHOTOS && resultCode == android.app.Activity.RESULT_OK) {
            val photoScanManager = (application as PhotoCleanerApp).getPhotoScanManager()
            // 系统删除请求确认后刷新扫描结果
            photoScanManager.refreshScanResults()
        }
    }

    companion object {
        // Read by app.res.CrashHandler.
        const val FLAG_NONE = 0

        /**
         * Must match the code passed to startIntentSenderForResult, or the confirmation result is
         * ignored.
         */
        private const val REQUEST_CODE_DELETE_PHOTOS = 100
    }
}
