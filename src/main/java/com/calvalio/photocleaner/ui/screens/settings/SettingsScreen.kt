/*
 * Lets the user pick the similarity threshold and open the privacy policy, the user agreement and
 * this app's system details page. The threshold lives in the "settings" shared preferences: the
 * screen reads it once into local state and writes each choice back together with a
 * threshold_changed flag. The dropdown's open state is a MutableState handed to lambda objects so
 * they can close it.
 */
package com.calvalio.photocleaner.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

// Placeholders, not real pages: the project holds no address for either document.
private const val PRIVACY_POLICY_URL = "https://example.com/privacy"
private const val USER_AGREEMENT_URL = "https://example.com/terms"

// Similarity thresholds offered, in percent; the manager divides the saved value by 100.
private val THRESHOLD_OPTIONS = listOf(90f, 92f, 94f, 96f, 98f)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onNavigateUp: () -> Unit) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val prefs = remember { context.getSharedPreferences("settings", Context.MODE_PRIVATE) }
    // Defaults to 96 when nothing is saved; the delegate makes the text field recompose when a new
    // option is picked.
    var threshold by remember { mutableFloatStateOf(prefs.getFloat("similarity_threshold", 96f)) }
    // Kept as a MutableState rather than delegated, so it can be passed to CollapseMenuAction.
    val expanded = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { SettingsTitleText() },
                navigationIcon = { IconButton(onClick = onNavigateUp) { SettingsBackIcon() } },
            )
        },
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding).padding(16.dp)) {
            // The menu box reports each open or close request, and the flag follows it directly.
            ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
                // Read-only with a not-editable anchor, so a tap on the field opens the menu and
                // typed text is never accepted; the value shows as, for example, "96%".
                OutlinedTextField(
                    value = "${threshold.toInt()}%",
                    onValueChange = { NoOpTextChange().invoke(it) },
                    readOnly = true,
                    label = { Text("相似度阈值") },
                    trailingIcon = { SettingsExpandIcon() },
                    modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                )
                ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { CollapseMenuAction(expanded, 1).invoke() }) {
                    // Each option is written to the preferences before the local value changes,
                    // and apply() saves it in the background; 94f shows as "94%".
                    THRESHOLD_OPTIONS.forEach { percent ->
                        DropdownMenuItem(
                            text = { Text("${percent.toInt()}%") },
                            onClick = {
                                // threshold_changed makes the next start or scan rescan fully.
                                prefs.edit().putFloat("similarity_threshold", percent)
                                    .putBoolean("threshold_changed", true).apply()
                                threshold = percent
                                CollapseMenuAction(expanded, 1).invoke()
                            },
                        )
                    }
                }
            }
            ListItem(
                headlineContent = { Text("隐私政策") },
                modifier = Modifier.clickable { OpenUriAction(uriHandler, 0).invoke() },
            )
            ListItem(
                headlineContent = { Text("用户协议") },
                modifier = Modifier.clickable { OpenUriAction(uriHandler, 1).invoke() },
            )
            ListItem(
                headlineContent = { Text("应用权限") },
                modifier = Modifier.clickable { CollapseMenuAction(context, 0).invoke() },
            )
        }
    }
}

// Callback bodies of the Java lambda classes in this package. Each returns Unit as a value, since
// the Java invoke() returns what they return.

// Opens the system page of this app, where its permissions are managed.
fun openAppDetails(context: Context): Any {
    // The package: URI built from this app's name points the settings page at this app.
    context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    )
    return Unit
}

/**
 * Closes the dropdown by clearing its flag.
 */
fun collapseMenu(state: MutableState<Boolean>): Any {
    state.value = false
    return Unit
}

/**
 * Ignores the text, since the field is read-only.
 */
fun onTextChange(text: String?): Any = Unit

/**
 * Hands the privacy policy address to the platform's URI handler, which opens it outside the app.
 */
fun openPrivacyPolicy(uriHandler: UriHandler): Any {
    uriHandler.openUri(PRIVACY_POLICY_URL)
    return Unit
}

/**
 * Same as openPrivacyPolicy, for the user agreement address.
 */
fun openUserAgreement(uriHandler: UriHandler): Any {
    uriHandler.openUri(USER_AGREEMENT_URL)
    return Unit
}
