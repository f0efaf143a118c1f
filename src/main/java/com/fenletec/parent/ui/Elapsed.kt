package com.fenletec.parent.ui

import java.util.concurrent.TimeUnit

/**
 * Renders a millisecond duration as a short human phrase ("12 min",
 * "4 hours", "2 days").
 */
object Elapsed {

    /**
     * Describe an age given in milliseconds ("less than a minute", "12 min",
     * "4 hours"). Under a minute this gives one phrase instead of "0 min".
     */
    fun describe(ms: Long): String = when {
        ms < TimeUnit.MINUTES.toMillis(1) -> "less than a minute"
        // Each unit truncates. So 119 minutes reads "1 hour" and 47 hours reads "1 day".
        TimeUnit.MILLISECONDS.toMinutes(ms) < 60L -> plural(TimeUnit.MILLISECONDS.toMinutes(ms), "min")
        TimeUnit.MILLISECONDS.toHours(ms) < 24L -> plural(TimeUnit.MILLISECONDS.toHours(ms), "hour")
        else -> plural(TimeUnit.MILLISECONDS.toDays(ms), "day")
    }

    /**
     * Freshness-shaped describe: "just now" for the first minute, "X ago" after.
     */
    fun describeFreshness(ms: Long): String =
        if (ms < TimeUnit.MINUTES.toMillis(1)) "just now" else describe(ms) + " ago"

    /**
     * Only a count of exactly 1 stays singular. Any other count adds "s", as in "5 mins".
     */
    private fun plural(n: Long, unit: String): String = if (n == 1L) "1 $unit" else "$n ${unit}s"
}
