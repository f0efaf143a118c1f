package com.fenletec.parent.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.shared.net.AppRelease
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * Parent-side self-update, pulled from the paired sync server.
 *
 * The guard this ships with is a **signature** guard: whatever we're about to install
 * must be the same package and sign with the *same* certificate as the app that's
 * already installed. This runs that check explicitly before handing the APK to the
 * system installer, rather than leaving the rejection to an opaque
 * `INSTALL_FAILED_*` later.
 */
object UpdateManager {
    private const val TAG = "PPUpdate"

    /** What `checkAsync` can come back with. */
    sealed interface Result {
        data class Available(val release: AppRelease, val currentVersionCode: Long) : Result
        data object UpToDate : Result
        data class Unavailable(val reason: String) : Result
    }

    /** What `downloadAsync` can come back with. */
    sealed interface DownloadResult {
        data class Ready(val apk: File) : DownloadResult
        data class Failed(val reason: String) : DownloadResult
    }

    /**
     * One worker thread, so checks and downloads run one at a time in submission order. Callbacks
     * are invoked on this thread, not the main thread.
     */
    private val io = Executors.newSingleThreadExecutor()

    /** The running build's own versionCode — what `checkAsync` compares against. */
    fun currentVersionCode(context: Context): Long {
        val info = packageInfo(context, context.packageName, 0)
        // Falls back to 0 if our own package info can't be read, so any published build with a
        // positive versionCode then counts as newer.
        return info?.longVersionCode ?: 0L
    }

    fun currentVersionName(context: Context): String =
        packageInfo(context, context.packageName, 0)?.versionName ?: "?"

    fun checkAsync(context: Context, onResult: (Result) -> Unit) {
        // Uses the application context, not the caller's.
        val appContext = context.applicationContext
        io.execute {
            val result: Result = try {
                val client = ChildRegistry.anyStore(appContext)?.client()
                if (client == null) {
                    Result.Unavailable("Not paired — no sync server configured.")
                } else {
                    val release = client.parentRelease()
                    if (release == null) {
                        Result.Unavailable("No build published on the sync server.")
                    } else {
                        // Strictly "newer", never "different": never offer to downgrade.
                        val current = currentVersionCode(appContext)
                        // For example, a release at 42 against an installed 41 is Available, while
                        // a release at 41 or 40 is UpToDate.
                        if (release.versionCode > current) Result.Available(release, current) else Result.UpToDate
                    }
                }
            } catch (t: Throwable) {
                Log.w(TAG, "update check failed", t)
                Result.Unavailable("Couldn't reach the sync server: ${t.message}")
            }
            onResult(result)
        }
    }

    /**
     * Downloads [release]'s APK into the app's cache dir and verifies it before
     * handing back the file. Reports byte-level `onProgress(read, total)` while
     * streaming; a file that doesn't end up `Ready` is deleted.
     */
    fun downloadAsync(
        context: Context,
        release: AppRelease,
        onProgress: (read: Long, total: Long) -> Unit,
        onDone: (DownloadResult) -> Unit,
    ) {
        val appContext = context.applicationContext
        io.execute {
            val dir = File(appContext.cacheDir, "updates").apply { mkdirs() }
            // The name is keyed by versionCode, so downloading the same release again overwrites
            // the earlier file.
            val out = File(dir, "parentapp-${release.versionCode}.apk")
            val result: DownloadResult = try {
                val client = ChildRegistry.anyStore(appContext)?.client()
                    ?: error("no sync server configured")
                // The stream must be closed here before hashing, so sha256 reads the complete,
                // flushed file.
                out.outputStream().use { os ->
                    client.downloadApk("parent-app", os) { read -> onProgress(read, release.size) }
                }
                // The cheap hash check runs first; only a file matching the advertised digest gets
                // parsed as a package.
                if (!sha256(out).equals(release.sha256, ignoreCase = true)) {
                    DownloadResult.Failed("Download is corrupt — checksum doesn't match what the server advertised.")
                } else {
                    val sigError = verifySignature(appContext, out)
                    if (sigError != null) DownloadResult.Failed(sigError) else DownloadResult.Ready(out)
                }
            } catch (t: Throwable) {
                Log.w(TAG, "update download failed", t)
                DownloadResult.Failed("Download failed: ${t.message}")
            }
            // Every outcome except Ready removes the partial or rejected APK, including a thrown
            // exception.
            if (result !is DownloadResult.Ready) out.delete()
            onDone(result)
        }
    }

    /**
     * Compares the downloaded APK's signing-certificate digests against this app's
     * own installed signers. Null means the APKs agree (safe to offer install);
     * a non-null string is a human-readable refusal reason. Fails *closed* (returns an
     * error, doesn't guess) if either side can't be read, because the alternative
     * is offering an install we couldn't actually verify was signed by us.
     */
    private fun verifySignature(context: Context, apk: File): String? {
        val installedInfo = packageInfo(context, context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            ?: return "Couldn't read this app's own signature."
        val candidateInfo = context.packageManager
            .getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
            ?: return "Downloaded file isn't a readable Android package."

        if (candidateInfo.packageName != context.packageName) {
            return "Downloaded package is ${candidateInfo.packageName}, not ${context.packageName}."
        }

        val installedSigs = signatureDigests(installedInfo)
        val candidateSigs = signatureDigests(candidateInfo)
        // Without this check, two empty sets would compare equal and let an unverifiable APK pass.
        if (installedSigs.isEmpty() || candidateSigs.isEmpty()) {
            return "Couldn't read signing certificates."
        }
        // Set equality requires the exact same signer certificates on both sides, in any order. A
        // subset or superset is refused.
        if (installedSigs != candidateSigs) {
            Log.w(TAG, "signature mismatch: installed=$installedSigs candidate=$candidateSigs")
            return "This build is signed with a different key, so it isn't yours. Refusing to install it."
        }
        return null
    }

    private fun signatureDigests(info: PackageInfo): Set<String> {
        val signing = info.signingInfo ?: return emptySet()
        val signers = signing.apkContentsSigners ?: return emptySet()
        return signers.map { sig: Signature ->
            val md = MessageDigest.getInstance("SHA-256")
            // Negative bytes format as two hex digits, for example -1 becomes "ff", so each digest
            // is 64 lowercase characters.
            md.digest(sig.toByteArray()).joinToString("") { "%02x".format(it) }
        }.toSet()
    }

    private fun sha256(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /** True once this app is allowed to request package installs. */
    fun canInstall(context: Context): Boolean = context.packageManager.canRequestPackageInstalls()

    /** Opens the system "Install unknown apps" grant screen for this app. */
    fun installPermissionIntent(context: Context): Intent =
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))

    /**
     * Hands the verified APK to the system installer. Callers should check
     * [canInstall] first and send the user through [installPermissionIntent] if not.
     */
    fun launchInstaller(context: Context, apk: File) {
        // This authority must match the one declared for the FileProvider that serves the cache
        // "updates" directory.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", apk)
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Without the read grant, the installer can't open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Needed when the context isn't an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.let { context.startActivity(it) }
    }

    /** Drops every downloaded APK except [keep]. */
    fun pruneOldDownloads(context: Context, keep: File? = null) {
        val cacheDir = File(context.cacheDir, "updates")
        // listFiles returns null when the directory doesn't exist, in which case nothing happens.
        // keep is matched by File equality, which compares paths.
        cacheDir.listFiles()?.forEach { if (it != keep) it.delete() }
    }

    private fun packageInfo(context: Context, pkg: String, flags: Int): PackageInfo? =
        try {
            context.packageManager.getPackageInfo(pkg, flags)
        } catch (_: Throwable) {
            null
        }
}
