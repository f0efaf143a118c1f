/*
 * Holds the default base URL constant and a fixed set of other base URLs.
 */
package com.fenletec.shared.net

object Servers {
    const val DEFAULT_BASE_URL = "https://relay.example"

    // Previously used base URLs.
    val LEGACY_BASE_URLS = setOf(
        "https://legacy-one.example",
        "https://legacy-two.example",
    )
}
