package com.fenletec.shared.crypto

/** A Curve25519 keypair, both halves base64 (NO_WRAP). */
data class KeyPairB64(val publicKey: String, val privateKey: String)
