/*
 * Shows and installs a package file given by a content uri. ApkxContent creates one ApkFile per
 * uri, runs its load on the IO dispatcher when the uri first appears, and renders the name,
 * package and version from the Compose state that load fills in. The Install button runs install
 * on the IO dispatcher. The outcome is read from the installer's results for the session id that
 * install returns, or from the failed flag when the call throws.
 */
package com.velvonor.file.explorer.apkx

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvonor.file.explorer.R
import com.velvonor.module.apkx.installer.impl.rootless.PiInstaller
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** A package file opened for install: copied from its uri into the cache, read, then installed. */
class ApkFile(private val context: Context, val uri: Uri) {
    val name: String = uri.lastPathSegment?.substringAfterLast('/') ?: "base.apk"
    /**
     * This is one fixed cache path, so each load overwrites the copy left by any earlier one.
     */
    val file = File(File(context.cacheDir, "apkx"), "install.apk")
    /**
     * These are Compose state, so writes made on the background thread by load and install
     * recompose the screen.
     */
    var loaded by mutableStateOf(false)
    var info by mutableStateOf<PackageInfo?>(null)
    var label by mutableStateOf<String?>(null)
    /**
     * Holds -1 until install returns a session.
     */
    var sessionId by mutableStateOf(-1)
    var failed by mutableStateOf(false)

    /** Copies and reads the file (on a background thread). */
    fun load() {
        try {
            file.parentFile?.mkdirs()
            // A null stream copies nothing and leaves info null, which the screen shows as not a
            // package.
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
                val pm = context.packageManager
                // The archive's applicationInfo does not point at the file, so sourceDir and
                // publicSourceDir are set before loadLabel can read the label from it.
                info = pm.getPackageArchiveInfo(file.path, 0)?.also { pi ->
                    pi.applicationInfo?.let {
                        // The label and icon are read from the file itself.
                        it.sourceDir = file.path
                        it.publicSourceDir = file.path
                        label = it.loadLabel(pm).toString()
                    }
                }
            }
        } catch (e: Exception) {
            info = null
        }
        // This is set after both success and failure, so the reading message is replaced either
        // way.
        loaded = true
    }

    /** Hands the file to a new installer session (on a background thread). */
    fun install() {
        try {
            sessionId = PiInstaller.install(context, file)
        } catch (e: Exception) {
            failed = true
        }
    }
}

/** The install screen of the package file at uri: what it is, an Install button, then the outcome. */
@Composable
fun ApkxContent(uri: Uri) {
    val context = LocalContext.current
    // The ApkFile is keyed on the uri, so a new uri gets a fresh one; passing the application
    // context keeps it from holding the activity.
    val apk = remember(uri) { ApkFile(context.applicationContext, uri) }
    val scope = rememberCoroutineScope()
    var installing by remember { mutableStateOf(false) }
    LaunchedEffect(uri) {
        withContext(Dispatchers.IO) { apk.load() }
    }
    val info = apk.info
    val status = PiInstaller.results[apk.sessionId]
    Column(Modifier.fillMaxSize().background(Color.White).padding(24.dp)) {
        BasicText(apk.label ?: apk.name, Modifier.padding(bottom = 8.dp), TextStyle(fontSize = 22.sp))
        if (info != null) {
            BasicText(info.packageName)
            BasicText(stringResource(R.string.apkx_version, info.versionName ?: "", info.longVersionCode))
        }
        // The first matching case wins. For example, a loaded package whose install threw shows
        // the failure with STATUS_FAILURE, ahead of any stored status.
        val message = when {
            !apk.loaded -> stringResource(R.string.apkx_reading)
            info == null -> stringResource(R.string.apkx_not_a_package)
            apk.failed -> stringResource(R.string.apkx_install_failed, PackageInstaller.STATUS_FAILURE)
            status == PackageInstaller.STATUS_SUCCESS -> stringResource(R.string.apkx_installed)
            status != null -> stringResource(R.string.apkx_install_failed, status)
            installing -> stringResource(R.string.apkx_installing)
            else -> null
        }
        if (message != null) {
            BasicText(message, Modifier.padding(top = 16.dp))
        }
        // installing is never set back to false, so after one tap the button stays hidden for the
        // life of this screen.
        if (info != null && !installing) {
            BasicText(
                stringResource(R.string.apkx_install),
                Modifier
                    .padding(top = 16.dp)
                    .background(Color(0xFF1E88E5))
                    .clickable {
                        installing = true
                        scope.launch { withContext(Dispatchers.IO) { apk.install() } }
                    }
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                TextStyle(color = Color.White, fontSize = 16.sp)
            )
        }
    }
}
