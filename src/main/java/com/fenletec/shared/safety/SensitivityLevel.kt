package com.fenletec.shared.safety

/**
 * How far the content model reaches for problems.
 *
 * Higher levels flag more and send more alerts; lower levels flag fewer. The default is the highest
 * level rather than the lowest.
 *
 * ## Keys and position are stored
 *
 * [key] is what is written to storage, and [position] is the slider's location. They are not the same
 * thing, and must never be treated as if they were: a saved level is found by its **key**, the slider
 * by its **position**.
 */
enum class SensitivityLevel(val key: String, val position: Int, val label: String, val summary: String) {
    /**
     * Positions 0..4 are each used once. fromPosition takes the first match, so a repeated
     * position would hide the later level.
     */
    FEWER_ALERTS("fewer_alerts", 0, "Fewer alerts", "Only the clearest problems. Fewest routine alerts."),
    BALANCED("balanced", 1, "Balanced", "The default. Catches most problems with few routine alerts."),
    MORE_CAUTIOUS("more_cautious", 2, "More cautious", "Catches more possible problems; some extra alerts."),
    HIGH_PROTECTION("high_protection", 3, "High protection", "Flags borderline messages too. More alerts."),
    MAXIMUM_PROTECTION("maximum_protection", 4, "Maximum protection", "Flags anything that could be a problem. Expect many alerts.");

    companion object {
        /**
         * fromPosition returns this for any position outside 0..4, for example -1 or 5.
         */
        val DEFAULT: SensitivityLevel = MAXIMUM_PROTECTION

        /**
         * Null or an unrecognised key gives null, so the caller picks the fallback. fromPosition
         * instead falls back to DEFAULT itself.
         */
        fun fromKey(key: String?): SensitivityLevel? = entries.firstOrNull { it.key == key }

        /**
         * Where the slider should sit for a stored position. An unknown one folds to the default rather
         * than to the end of the scale.
         */
        fun fromPosition(position: Int): SensitivityLevel = entries.firstOrNull { it.position == position } ?: DEFAULT

        const val EXPLANATION =
            "This reads what a message means, not just the words in it.\n\n" +
                "Higher settings catch more possible problems and send more alerts; lower settings stay quieter " +
                "and only raise the clearest ones.\n\n" +
                "This applies to everything it looks for, including the most serious categories — a lower " +
                "setting means fewer alerts of every kind, not just routine ones."
    }
}
