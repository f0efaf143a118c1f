package com.fenletec.shared.net

/**
 * The result of a child-channel registration: the channel id, the pairing secret and the
 * child's bearer token.
 */
data class ChildRegisterResult(
    val channelId: String, val pairingSecret: String, val childToken: String,
)
