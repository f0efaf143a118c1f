package com.fenletec.shared.crypto

import android.content.Context

/**
 * This device's own keypair: made once, on first use, and kept in its own preferences file, so
 * the public key other phones hold for it stays the same.
 */
object Identity {
    private const val PREFS = "pp_identity"
    private const val KEY_PUBLIC = "public_key"
    private const val KEY_PRIVATE = "private_key"

    @Synchronized
    fun ensure(context: Context): KeyPairB64 {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val pub = prefs.getString(KEY_PUBLIC, null)
        val priv = prefs.getString(KEY_PRIVATE, null)
        if (pub != null && priv != null) return KeyPairB64(pub, priv)
        val made = MomsCrypto.newKeyPair()
        // commit(), not apply(): a key handed out must be the one stored.
        prefs.edit().putString(KEY_PUBLIC, made.publicKey).putString(KEY_PRIVATE, made.privateKey).commit()
        return made
    }
}
