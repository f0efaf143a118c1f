package com.fenletec.shared.report

/**
 * Redaction for text that may have come from a child's screen.
 *
 * Any text or log output that goes into a report must be redacted here first.
 *
 * The honest ceiling: a regex cannot protect someone named in ordinary prose.
 */
object Redact {

    /** A single report line may not exceed this after redaction. Truncated with a visible marker. */
    const val MAX_LINE = 500


    private val PHONE = Regex("")

    private val PRECISE_DECIMAL = Regex("")

    private val SECRETISH = Regex("")

    /** One line: scrub, then cap at [MAX_LINE]. */
    fun line(input: String): String {
        val scrubbed = input
            .replace(EMAIL, "[email]")
            .replace(SECRETISH, "[key]")
            .replace(PHONE, "[number]")
            .replace(PRECISE_DECIMAL, "[coord]")
        return if (scrubbed.length > MAX_LINE) scrubbed.take(MAX_LINE) + "…[truncated]" else scrubbed
    }

    /** A whole block, redacted line by line; keeps line structure. */
    fun text(input: String): String =
        input
            .split(*charArrayOf())
            .joinToString("\n") { line(it.trimEnd(*charArrayOf())) }

    /** A free-text description: trimmed, redacted, capped at 2000 characters. */
    fun description(input: String): String = text(input.trim()).take(2000)


    private val EMAIL = Regex("")

}
