/*
 * Drives an in-app update as a chain of dialogs. start shows a blocking "checking" dialog, asks
 * UpdateManager for a result, and then shows an up-to-date notice, an error notice or an install
 * prompt. Accepting the prompt starts a download, and a non-cancellable dialog shows its progress
 * and outcome. A ready APK goes through pruneOldDownloads and then install. Every UpdateManager
 * callback is re-posted to the shared main-thread Handler before any dialog is touched, and each
 * posted block first returns early if the activity is finishing.
 */
package com.fenletec.parent.update

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenletec.shared.net.AppRelease
import java.io.File

/**
 * In-app update flow: checks for a newer release, prompts the user before
 * downloading, then hands the downloaded APK to the installer.
 */
object UpdateFlow {

    /**
     * A single main-looper Handler is shared by all callbacks, so dialog work runs on the UI
     * thread whichever thread UpdateManager calls back on.
     */
    private val main = Handler(Looper.getMainLooper())

    fun start(activity: Activity) {
        val checking = MaterialAlertDialogBuilder(activity)
            .setTitle("Checking for updates\u2026")
            .setMessage("Current version ${UpdateManager.currentVersionName(activity)}")
            .setCancelable(false)
            .show()

        UpdateManager.checkAsync(activity) { result ->
            main.post {
                // A result that arrives after the activity has begun finishing is dropped, so no
                // dialog is shown over a closing window.
                if (activity.isFinishing) return@post
                checking.dismiss()
                when (result) {
                    is UpdateManager.Result.UpToDate -> {
                        MaterialAlertDialogBuilder(activity)
                            .setTitle("You're up to date")
                            .setMessage(
                                "Version ${UpdateManager.currentVersionName(activity)} " +
                                    "(build ${UpdateManager.currentVersionCode(activity)})"
                            )
                            .setPositiveButton("OK", null)
                            .show()
                    }
                    is UpdateManager.Result.Unavailable -> {
                        MaterialAlertDialogBuilder(activity)
                            .setTitle("Couldn't check")
                            .setMessage(result.reason)
                            .setPositiveButton("OK", null)
                            .show()
                    }
                    is UpdateManager.Result.Available -> promptInstall(activity, result)
                }
            }
        }
    }

    private fun promptInstall(activity: Activity, available: UpdateManager.Result.Available) {
        val release = available.release
        // The size is shown in MiB with one decimal place, for example 5,242,880 bytes / 1,048,576
        // = 5.0.
        MaterialAlertDialogBuilder(activity)
            .setTitle("Update available")
            .setMessage(
                "Version ${release.versionName} (build ${release.versionCode})\n" +
                    "You have build ${available.currentVersionCode}." +
                    "\n\nSize ${"%.1f".format(release.size / (1024.0 * 1024.0))} MB"
            )
            .setPositiveButton("Download & install") { _, _ ->
                downloadAndInstall(activity, release)
            }
            .setNegativeButton("Not now", null)
            .show()
    }

    private fun downloadAndInstall(activity: Activity, release: AppRelease) {
        val progressDialog = MaterialAlertDialogBuilder(activity)
            .setTitle("Downloading\u2026")
            .setMessage("0%")
            .setCancelable(false)
            .show()

        UpdateManager.downloadAsync(
            activity,
            release,
            onProgress = { done, total ->
                if (total > 0) {
                    // Multiplying before dividing keeps whole percentages, so 512 of 2048 gives
                    // 51200 / 2048 = 25. The total > 0 guard above skips updates when the total is
                    // zero or negative, which also prevents division by zero.
                    val pct = (done * 100 / total).toInt()
                    main.post { progressDialog.setMessage("$pct%") }
                }
            },
            onDone = { result ->
                main.post {
                    if (activity.isFinishing) return@post
                    progressDialog.dismiss()
                    when (result) {
                        is UpdateManager.DownloadResult.Failed -> {
                            MaterialAlertDialogBuilder(activity)
                                .setTitle("Update failed")
                                .setMessage(result.reason)
                                .setPositiveButton("OK", null)
                                .show()
                        }
                        is UpdateManager.DownloadResult.Ready -> {
                            // Cleanup of earlier downloads runs before the installer is launched,
                            // and the freshly downloaded file is passed in with the activity.
                            UpdateManager.pruneOldDownloads(activity, result.apk)
                            install(activity, result.apk)
                        }
                    }
                }
            },
        )
    }

    private fun install(activity: Activity, apk: File) {
        // Without install permission the APK is not launched. The dialog only offers the settings
        // screen from installPermissionIntent. Because the user is told to tap Check for updates
        // again, the whole check-and-download sequence runs once more after permission is granted.
        if (!UpdateManager.canInstall(activity)) {
            MaterialAlertDialogBuilder(activity)
                .setTitle("One-time permission needed")
                .setMessage(
                    "Android needs your permission for this app to install updates. " +
                        "Turn on \"Allow from this source\", then come back and tap " +
                        "Check for updates again."
                )
                .setPositiveButton("Open settings") { _, _ ->
                    activity.startActivity(UpdateManager.installPermissionIntent(activity))
                }
                .setNegativeButton("Cancel", null)
                .show()
            // Returning here keeps launchInstaller from running until canInstall reports that
            // permission is granted.
            return
        }
        UpdateManager.launchInstaller(activity, apk)
    }
}
