package com.fenletec.shared.net

/**
 * Server-reported channel state: the paired/unpaired flag and both public keys.
 */
data class ChannelInfo(val paired: Boolean, val parentPublicKey: String?, val childPublicKey: String?)
