package com.fenletec.shared.safety

/**
 * The severity scale, from benign (0) to urgent (4).
 */
object Severity {
    const val BENIGN = 0
    const val LOW = 1
    const val MODERATE = 2
    const val HIGH = 3
    const val URGENT = 4

    /**
     * How a severity is named to a parent.
     */
    fun label(severity: Int): String = when (severity) {
        // Any value outside 1..4, including BENIGN and out-of-range numbers, is named "None".
        URGENT -> "Urgent"
        HIGH -> "High"
        MODERATE -> "Moderate"
        LOW -> "Low"
        else -> "None"
    }
}
