package com.fenletec.shared.crypto

import android.util.Base64
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import com.goterl.lazysodium.interfaces.Box
import java.security.SecureRandom

/**
 * Curve25519 box encryption helpers backed by libsodium.
 */
object MomsCrypto {

    private val sodium by lazy { LazySodiumAndroid(SodiumAndroid()) }
    /**
     * The same libsodium instance, typed as Box.Native; lazy, so the native library loads on first
     * use.
     */
    private val box: Box.Native by lazy { sodium }
    private val rng = SecureRandom()

    /** Generate a fresh Curve25519 keypair. */
    fun newKeyPair(): KeyPairB64 {
        val pk = ByteArray(Box.PUBLICKEYBYTES)
        val sk = ByteArray(Box.SECRETKEYBYTES)
        // Throws IllegalArgumentException if libsodium reports failure. The keys are returned
        // base64 with NO_WRAP.
        require(box.cryptoBoxKeypair(pk, sk)) { "keypair generation failed" }
        return KeyPairB64(encode(pk), encode(sk))
    }

    /**
     * Seal [plaintext] so only the holder of [recipientPublicKeyB64] can open it, using
     * the keypair defined by both [senderPrivateKeyB64] & [recipientPublicKeyB64].
     * Output layout: nonce (24 bytes) || ciphertext+MAC.
     */
    fun seal(
        plaintext: ByteArray,
        recipientPublicKeyB64: String,
        senderPrivateKeyB64: String,
    ): ByteArray {
        val recipientPublicKey = decode(recipientPublicKeyB64, Box.PUBLICKEYBYTES, "recipient public key")
        val senderPrivateKey = decode(senderPrivateKeyB64, Box.SECRETKEYBYTES, "sender private key")
        // A fresh random nonce for every call. It travels in the clear at the front of the output,
        // so open needs nothing beyond the two keys.
        val nonce = ByteArray(Box.NONCEBYTES).also(rng::nextBytes)
        // The MAC adds Box.MACBYTES (16). For example, 100 plaintext bytes give 116 here and a
        // 140-byte envelope once the 24-byte nonce is prefixed.
        val ct = ByteArray(plaintext.size + Box.MACBYTES)
        require(box.cryptoBoxEasy(ct, plaintext, plaintext.size.toLong(), nonce, recipientPublicKey, senderPrivateKey)) {
            "encryption failed"
        }
        return nonce + ct
    }

    /** Open a sealed blob produced from [senderPublicKeyB64] to [recipientPrivateKeyB64]. */
    fun open(
        envelope: ByteArray,
        senderPublicKeyB64: String,
        recipientPrivateKeyB64: String,
    ): ByteArray? {
        if (envelope.size < Box.NONCEBYTES + Box.MACBYTES) return null
        // Unlike seal, bad keys yield null here rather than an exception.
        val senderPublicKey = runCatching {
            decode(senderPublicKeyB64, Box.PUBLICKEYBYTES, "sender public key")
        }.getOrNull() ?: return null
        val recipientPrivateKey = runCatching {
            decode(recipientPrivateKeyB64, Box.SECRETKEYBYTES, "recipient private key")
        }.getOrNull() ?: return null
        val nonce = envelope.copyOfRange(0, Box.NONCEBYTES)
        val ct = envelope.copyOfRange(Box.NONCEBYTES, envelope.size)
        val plaintext = ByteArray(ct.size - Box.MACBYTES)
        // An authentication failure or tampered ciphertext also yields null, and the partly filled
        // buffer is dropped.
        val ok = runCatching {
            box.cryptoBoxOpenEasy(plaintext, ct, ct.size.toLong(), nonce, senderPublicKey, recipientPrivateKey)
        }.getOrDefault(false)
        return if (ok) plaintext else null
    }

    /**
     * Anonymously seal [plaintext] (libsodium `crypto_box_seal`) so only the holder of
     * [recipientPublicKeyB64] can open it. No sender key.
     *
     * Output layout: `crypto_box_SEALBYTES` (48) bytes longer than [plaintext].
     */
    fun sealAnonymous(plaintext: ByteArray, recipientPublicKeyB64: String): ByteArray {
        val recipientPublicKey = decode(recipientPublicKeyB64, Box.PUBLICKEYBYTES, "recipient public key")
        val out = ByteArray(plaintext.size + Box.SEALBYTES)
        require(box.cryptoBoxSeal(out, plaintext, plaintext.size.toLong(), recipientPublicKey)) {
            "sealing failed"
        }
        return out
    }

    /**
     * Open an anonymous [sealAnonymous] envelope addressed to the holder of the given
     * keypair. Returns the plaintext, or null if a key is invalid or authentication fails.
     */
    fun openAnonymous(
        envelope: ByteArray,
        recipientPublicKeyB64: String,
        recipientPrivateKeyB64: String,
    ): ByteArray? {
        if (envelope.size < Box.SEALBYTES) return null // smaller than the seal overhead
        val recipientPublicKey = runCatching {
            decode(recipientPublicKeyB64, Box.PUBLICKEYBYTES, "recipient public key")
        }.getOrNull() ?: return null
        val recipientPrivateKey = runCatching {
            decode(recipientPrivateKeyB64, Box.SECRETKEYBYTES, "recipient private key")
        }.getOrNull() ?: return null
        // A 48-byte envelope opens to an empty plaintext.
        val plaintext = ByteArray(envelope.size - Box.SEALBYTES)
        val ok = runCatching {
            box.cryptoBoxSealOpen(
                plaintext, envelope, envelope.size.toLong(), recipientPublicKey, recipientPrivateKey,
            )
        }.getOrDefault(false)
        return if (ok) plaintext else null
    }

    /**
     * NO_WRAP keeps the output on one line, with no newline characters.
     */
    fun encode(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** Decodes base64 without line wrapping. */
    fun decodeB64(value: String): ByteArray =
        Base64.decode(value, Base64.NO_WRAP)

    /**
     * Both malformed base64 and a wrong decoded length throw IllegalArgumentException. The callers
     * in open and openAnonymous turn that into null.
     */
    private fun decode(value: String, expectedLen: Int, what: String): ByteArray {
        val raw = Base64.decode(value, Base64.NO_WRAP)
        require(raw.size == expectedLen) { "$what has wrong length ${raw.size} (expected $expectedLen)" }
        return raw
    }
}
