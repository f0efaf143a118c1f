/*
 * Bundles a child token with a parent public key as one immutable value.
 */
package com.fenletec.shared.net

data class PairResult(val childToken: String, val parentPublicKey: String)
