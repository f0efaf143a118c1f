package com.fenletec.parent.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.biometric.BiometricManager

/**
 * App-wide unlock policy for the parent app, using biometrics or the
 * phone's own PIN/pattern/password (device credential).
 *
 * Whether the lock is enabled is persisted, but [lastUnlockedAt] is kept
 * in memory only: after a fresh start there is nothing to measure against,
 * so [needsUnlock] asks again.
 */
object AppLock {

    private const val PREFS = "pp_parent_lock"
    private const val KEY_ENABLED = "enabled"

    /** Both classes of authenticator: biometrics plus the handset credential. */
    const val AUTHENTICATORS =
        BiometricManager.Authenticators.BIOMETRIC_WEAK or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL

    /** How long an unlock stays valid. */
    private const val GRACE_MS = 2 * 60 * 1_000L

    /** Deliberately not persisted — see the object-level doc comment above. */
    @Volatile
    private var lastUnlockedAt: Long = 0L

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * This defaults to true, so the lock is on until the parent turns it off.
     */
    fun isEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_ENABLED, true)

    fun setEnabled(context: Context, enabled: Boolean) {
        // apply() writes to disk in the background, but isEnabled sees the new value at once.
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
        // Turning the lock off should never leave a stale "locked" state
        // lying around for the next time something checks [needsUnlock].
        if (!enabled) lastUnlockedAt = System.currentTimeMillis()
    }

    /**
     * Whether a lock prompt can actually be shown on this device right now
     * — false on a device with no screen lock set up at all, in which case
     * [needsUnlock] never demands one regardless of [isEnabled].
     */
    fun canAuthenticate(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) ==
            BiometricManager.BIOMETRIC_SUCCESS

    /** Whether the lock is on, usable, and the last unlock is older than [GRACE_MS]. */
    fun needsUnlock(context: Context): Boolean =
        isEnabled(context) && canAuthenticate(context) &&
            System.currentTimeMillis() - lastUnlockedAt > GRACE_MS

    fun markUnlocked() {
        // This starts a fresh window. needsUnlock stays false until more than 120,000 ms have
        // passed.
        lastUnlockedAt = System.currentTimeMillis()
    }

    /** force the next lock prompt immediately */
    fun relock() {
        // Zero makes the current time minus lastUnlockedAt far larger than GRACE_MS (120,000 ms),
        // so needsUnlock returns true at once.
        lastUnlockedAt = 0L
    }
}
