package com.fenletec.shared.safety

/** What a site is, as a [CategorySource] answers it. */
enum class WebCategory {
    ADULT,
    PROXY_BYPASS,
    GAMBLING,
    DRUGS,
    WEAPONS,
    VIOLENCE,
    DATING,
    QUESTIONABLE,
    SOCIAL_NETWORKING,
    STREAMING,
    GAMING,
    MALWARE,
    PHISHING,
    ILLEGAL,
    /** Looked at, not recognised. */
    UNKNOWN;

    companion object {
        /** Blocked at every [WebAccessLevel]: malware, phishing and illegal content. */
        val floor: Set<WebCategory> = setOf(MALWARE, PHISHING, ILLEGAL)
    }
}
