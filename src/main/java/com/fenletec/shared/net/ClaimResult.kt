/*
 * Pairs a parent token with a child public key as one immutable value.
 */
package com.fenletec.shared.net

data class ClaimResult(val parentToken: String, val childPublicKey: String)
