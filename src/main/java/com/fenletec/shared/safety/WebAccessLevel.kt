package com.fenletec.shared.safety

/**
 * How much of the web this device will open.
 *
 * Parents choose a level rather than ticking categories.
 *
 * Every level starts from the same floor ([SECURITY_FLOOR]) and then adds to it, so no level can turn
 * off protection from malware.
 */
enum class WebAccessLevel(
    val key: String,
    val position: Int,
    val label: String,
    val summary: String,
    val blocks: Set<WebCategory>,
) {
    /**
     * Blocks nothing of its own. effectiveBlocks still adds SECURITY_FLOOR.
     */
    MONITOR_ONLY(
        "monitor_only", 0, "Monitor only",
        "Nothing is blocked by category, but you see the sites they visit and can block any of them. " +
            "Malware, phishing and illegal content are still refused.",
        blocks = emptySet(),
    ),
    /**
     * ADULT is listed here and also added by effectiveBlocks for every level but MONITOR_ONLY. Set
     * union keeps one copy. Effective blocks: floor plus ADULT and PROXY_BYPASS.
     */
    MINIMAL(
        "minimal", 1, "Minimal",
        "Blocks pornography, and sites used to get around filtering.",
        blocks = setOf(WebCategory.ADULT, WebCategory.PROXY_BYPASS),
    ),
    MODERATE(
        "moderate", 2, "Moderate",
        "Adds gambling, drugs and alcohol, and weapons.",
        blocks = setOf(
            WebCategory.ADULT,
            WebCategory.PROXY_BYPASS,
            WebCategory.GAMBLING,
            WebCategory.DRUGS,
            WebCategory.WEAPONS,
        ),
    ),
    /**
     * Each level lists the categories of the one below it. effectiveBlocks uses only this level's
     * own set, so dropping one here unblocks it at this level.
     */
    STRICT(
        "strict", 3, "Strict",
        "Adds social networking, streaming, games, dating, and graphic violence.",
        blocks = setOf(
            WebCategory.ADULT,
            WebCategory.PROXY_BYPASS,
            WebCategory.GAMBLING,
            WebCategory.DRUGS,
            WebCategory.WEAPONS,
            WebCategory.VIOLENCE,
            WebCategory.DATING,
            WebCategory.QUESTIONABLE,
            WebCategory.SOCIAL_NETWORKING,
            WebCategory.STREAMING,
            WebCategory.GAMING,
        ),
    );

    /** Whether a level blocks pornography at all — only [MONITOR_ONLY] does not. */
    val blocksContent: Boolean get() = this != MONITOR_ONLY

    companion object {
        /**
         * fromPosition falls back to this, so an unknown stored position gives STRICT.
         */
        val DEFAULT: WebAccessLevel = STRICT

        /**
         * The floor itself, as [WebCategory.floor] defines it.
         */
        val SECURITY_FLOOR: Set<WebCategory> = WebCategory.floor

        /**
         * Uncategorised sites default to *allowed*.
         */
        const val BLOCK_UNCATEGORISED_DEFAULT = false

        /**
         * What blocking [level] really stops, once the floor is added. Computing it here means no caller
         * can build a level that leaves security out.
         */
        fun effectiveBlocks(level: WebAccessLevel): Set<WebCategory> =
            SECURITY_FLOOR + level.blocks + if (level.blocksContent) setOf(WebCategory.ADULT) else emptySet()

        /**
         * Null or an unrecognised key gives null. No default is chosen here, unlike fromPosition.
         */
        fun fromKey(key: String?): WebAccessLevel? = entries.firstOrNull { it.key == key }

        /** The level a stored position means. An unknown one folds to the default. */
        fun fromPosition(position: Int): WebAccessLevel =
            entries.firstOrNull { it.position == position } ?: DEFAULT

        /**
         * Built once when the companion object is first initialised, from each level's label and
         * summary.
         */
        val EXPLANATION: String = buildString {
            append(
                "This controls which websites this phone will open. It works at the network level, so it " +
                    "applies in every app and browser, and it cannot be switched off on the phone itself.\n\n",
            )
            // Sorted by position so the text follows the slider's order, whatever the declaration
            // order.
            for (level in entries.sortedBy { it.position }) {
                append("${level.label}: ${level.summary}\n")
            }
            append(
                "\nMalware, phishing and illegal content are blocked at every setting — that part is not a " +
                    "choice. Pornography is blocked at every setting except Monitor only.\n\n" +
                    "You can also allow or block an individual site yourself, from the browsing history, " +
                    "whatever the setting above. A blocked site simply won't load.",
            )
        }
    }
}
