package com.fenletec.shared.report

/**
 * The provider's public report key, compiled into both apps.
 *
 * It is *public*: the companion apps encrypt reports with it and can never read one.
 */
object ReportKey {
    /** Base64 of the raw 32-byte public key. */
    const val PUBLIC: String = "yt6WtecrkQJnCRVkuq5P8dx9Tpz7gKRMDCAvKOuPWxU="
    /**
     * Keep in step with PUBLIC; change it whenever the key changes.
     */
    const val KEY_VERSION: Int = 1
}
