/*
 * Draws the home screen from the view model's state flows. Depending on the state it shows a
 * spinner, a start button, scan progress with a cancel button, result rows, or an error with a
 * retry button. Two dialogs can sit on top: a cancel-scan confirmation held in local state, and a
 * privacy notice whose acceptance is kept in the "settings" shared preferences. Clicks are routed
 * through numbered lambda objects that reach the small top-level functions at the end.
 */
package com.calvalio.photocleaner.ui.screens.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.res.DrawableIds

// The one key of the privacy-notice flag in the "settings" prefs; Home reads and writes it.
private const val PRIVACY_AGREED_KEY = "privacy_agreed"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    permissionLauncher: ActivityResultLauncher<String>,
    onNavigateToSettings: () -> Unit,
    onNavigateToDuplicatePhotos: () -> Unit,
    onNavigateToSimilarPhotos: () -> Unit,
    onNavigateToBlackWhitePhotos: () -> Unit,
) {
    val context = LocalContext.current
    // collectAsState turns each flow into Compose state, so every new emission recomposes the
    // screen.
    val uiState by viewModel.uiState.collectAsState()
    val needPermission by viewModel.needPermission.collectAsState()
    val isSimilarGroupsCalculating by viewModel.isSimilarGroupsCalculating.collectAsState()
    // remember keeps the flag across recompositions but not across a configuration change, since
    // it is not saveable.
    val showCancelDialog = remember { mutableStateOf(false) }
    val prefs = remember { context.getSharedPreferences("settings", Context.MODE_PRIVATE) }
    // Read when the screen enters composition. On a fresh install the key is missing, getBoolean
    // returns false and the notice shows; after the user agrees, it reads true and the notice
    // stays hidden.
    val showPrivacyDialog = remember { mutableStateOf(!prefs.getBoolean(PRIVACY_AGREED_KEY, false)) }

    // Leaving Home turns auto-complete off (HomeNavAction); showing it turns it back on.
    LaunchedEffect(Unit) { HomeActionFunction0(viewModel, 2).invoke() }
    // startScan only asks for the permission; its result reaches onPermissionGranted.
    LaunchedEffect(needPermission) {
        // The effect restarts whenever needPermission changes but launches the request only on
        // true. From Android 13 the image permission is READ_MEDIA_IMAGES; before that it is
        // READ_EXTERNAL_STORAGE.
        if (needPermission) {
            permissionLauncher.launch(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
                else Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = homeTitleText,
                actions = { IconButton(onClick = onNavigateToSettings, content = homeSettingsIcon) },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // uiState is a delegated property, so it is copied into state to let the is-checks
            // smart-cast it.
            when (val state = uiState) {
                HomeUiState.Initial -> CircularProgressIndicator()
                HomeUiState.ReadyToScan ->
                    Button(onClick = { HomeActionFunction0(viewModel, 0).invoke() }, content = startScanButtonLabel)
                is HomeUiState.Scanning -> {
                    // Progress is passed as a lambda, so the bar reads the value when it draws.
                    LinearProgressIndicator(progress = { state.progress }, modifier = Modifier.fillMaxWidth())
                    Text(state.progressText, modifier = Modifier.padding(vertical = 16.dp))
                    Button(onClick = { HomeStateFunction0(showCancelDialog, 0).invoke() }, content = cancelScanButtonLabel)
                }
                is HomeUiState.ScanComplete -> {
                    // Duplicate and similar results are counted in groups, black-and-white ones in
                    // photos. Only the similar row shows a spinner, and only while
                    // isSimilarGroupsCalculating is true.
                    HomeResultRow("重复照片 ${state.results.duplicateGroups.size}组", false, onNavigateToDuplicatePhotos)
                    HomeResultRow("相似照片 ${state.results.similarGroups.size}组", isSimilarGroupsCalculating, onNavigateToSimilarPhotos)
                    HomeResultRow("黑白屏照片 ${state.results.blackWhitePhotos.size}张", false, onNavigateToBlackWhitePhotos)
                }
                is HomeUiState.Error -> {
                    Text(state.message, modifier = Modifier.padding(bottom = 16.dp))
                    Button(onClick = { HomeActionFunction0(viewModel, 1).invoke() }, content = retryButtonLabel)
                }
            }
        }
    }

    if (showCancelDialog.value) {
        AlertDialog(
            onDismissRequest = { HomeStateFunction0(showCancelDialog, 2).invoke() },
            confirmButton = {
                TextButton(onClick = { HomeStateActionFunction0(viewModel, showCancelDialog, 0).invoke() }, content = confirmButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = { HomeStateFunction0(showCancelDialog, 1).invoke() }, content = cancelButtonLabel)
            },
            title = cancelScanDialogTitle,
            text = cancelScanDialogText,
        )
    }

    if (showPrivacyDialog.value) {
        // onDismissRequest does nothing, so back or a tap outside leaves the notice open; only its
        // two buttons act.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = { HomeStateActionFunction0(prefs, showPrivacyDialog, 1).invoke() }, content = agreeButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = { HomeContextFunction0(context, 0).invoke() }, content = disagreeButtonLabel)
            },
            title = privacyNoticeTitle,
            text = { Text("本应用需要读取您的照片，仅在本机分析，用于查找重复、相似和黑白屏照片。请阅读并同意隐私政策后继续使用。") },
        )
    }
}

@Composable
private fun HomeResultRow(text: String, isCalculating: Boolean, onClick: () -> Unit) {
    // The whole row stays clickable while its spinner shows, so the similar-photo list can be
    // opened before its groups are complete.
    ListItem(
        headlineContent = { Text(text) },
        trailingContent = {
            if (isCalculating) CircularProgressIndicator(modifier = Modifier.size(20.dp))
            else Icon(painterResource(DrawableIds.ic_arrow_right), contentDescription = null)
        },
        modifier = Modifier.clickable { HomeContextFunction0(onClick, 1).invoke() },
    )
}

// Callback bodies of the Java lambda classes in this package. Each returns Unit as a value, since
// the Java invoke() returns what they return.

fun onPermissionResult(viewModel: HomeViewModel, granted: Boolean): Any {
    viewModel.onPermissionGranted(granted)
    return Unit
}

fun startScan(viewModel: HomeViewModel): Any {
    viewModel.startScan()
    return Unit
}

/**
 * startScan and retryScan share one body, so a retry starts a fresh scan through the same view
 * model call.
 */
fun retryScan(viewModel: HomeViewModel): Any {
    viewModel.startScan()
    return Unit
}

fun allowAutoComplete(viewModel: HomeViewModel): Any {
    viewModel.setAllowAutoComplete(true)
    return Unit
}

fun openCancelDialog(state: MutableState<Boolean>): Any {
    state.value = true
    return Unit
}

fun confirmCancelScan(viewModel: HomeViewModel, state: MutableState<Boolean>): Any {
    // The view model is asked to cancel before the flag is cleared, so the dialog closes only if
    // cancelScan returns without throwing.
    viewModel.cancelScan()
    state.value = false
    return Unit
}

fun closeCancelDialog(state: MutableState<Boolean>): Any {
    state.value = false
    return Unit
}

fun agreeToPrivacyNotice(prefs: SharedPreferences, state: MutableState<Boolean>): Any {
    // apply() writes the flag to disk in the background, while clearing the state hides the dialog
    // in this composition at once.
    prefs.edit().putBoolean(PRIVACY_AGREED_KEY, true).apply()
    state.value = false
    return Unit
}

// Declining the privacy notice closes the app.
fun closeApp(context: Context): Any {
    (context as? Activity)?.finish()
    // If the context is not an Activity, the safe cast gives null and nothing closes; Unit is
    // still returned.
    return Unit
}

fun runIfNotNull(action: (() -> Any?)?): Any {
    // A null action is skipped, and the action's own result is dropped in favour of Unit.
    action?.invoke()
    return Unit
}

