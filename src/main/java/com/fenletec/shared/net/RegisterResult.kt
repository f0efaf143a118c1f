/*
 * Groups a channel id, pairing secret and parent token into one value.
 */
package com.fenletec.shared.net

data class RegisterResult(val channelId: String, val pairingSecret: String, val parentToken: String)
