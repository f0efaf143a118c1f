package com.fenletec.parent

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.fenletec.parent.notify.ParentNotifications
import com.fenletec.parent.report.ConsentLog
import com.fenletec.parent.report.ParentReporter
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.ui.AdvancedActivity
import com.fenletec.parent.ui.AppLock
import com.fenletec.shared.report.CrashCatcher
import com.fenletec.shared.report.CrashUploader
import com.fenletec.shared.report.Report
import kotlin.concurrent.thread

/**
 * The parent app's process: notification channels, the crash catcher, and on start, off the
 * main thread, the consent records and crash reports a previous run left undelivered.
 */
class ParentApp : Application() {

    override fun onCreate() {
        super.onCreate()
        ParentNotifications.ensureChannel(this)
        CrashCatcher.install(this)
        AdvancedActivity.applyTheme(this)
        started = 0
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) { started++ }
            override fun onActivityStopped(activity: Activity) { started-- }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {
                if (activity is FragmentActivity && AppLock.needsUnlock(activity)) unlock(activity)
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        thread(name = "pp-start") {
            ConsentLog.deliverPending(this)
            // Checked first so a start with nothing to send reads no channel.
            if (CrashCatcher.pending(this).isEmpty()) return@thread
            CrashUploader.uploadPending(
                this, Report.Side.PARENT, ChildRegistry.anyStore(this)?.client(),
                ParentReporter.crashFacts(this),
            )
        }
    }

    /** The app lock: the phone's biometrics or screen lock before a screen is used. */
    private fun unlock(activity: FragmentActivity) {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) =
                AppLock.markUnlocked()
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                activity.finishAffinity()
        }
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_lock))
                .setAllowedAuthenticators(AppLock.AUTHENTICATORS)
                .build(),
        )
    }

    companion object {
        /** Started activities, counted on the main thread. */
        @Volatile private var started = 0

        /** True while one of this app's screens is on screen. */
        fun isForeground(): Boolean = started > 0
    }
}
