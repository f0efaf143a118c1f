package com.fenletec.shared.safety

/**
 * Where a site categorisation comes from.
 *
 * Everything that asks the question asks it through this, so the source can be swapped without
 * touching anything else.
 */
interface CategorySource {

    /** A stable name for this source. */
    val id: String

    /**
     * The categories this site falls under, or why one could not be given.
     */
    fun categorize(domain: String): Verdict

    /**
     * The answer.
     *
     * Unresolved is not the same as UNKNOWN. UNKNOWN is a real answer — we looked and do not recognise
     * the site. Unresolved is the absence of an answer. The caller has to act on these differently,
     * so they are different types rather than one value with a flag beside it.
     */
    sealed interface Verdict {
        /** A judgement. [categories] is never empty. */
        data class Categorized(val categories: Set<WebCategory>) : Verdict {
            init {
                // Fails fast at construction. Every Categorized holds at least one category, and
                // "we don't recognise it" is expressed as UNKNOWN.
                require(categories.isNotEmpty()) { "use UNKNOWN, never an empty set" }
            }
        }

        /** We could not reach an opinion. */
        data object Unresolved : Verdict
    }

    /**
     * noOpinion is a Categorized verdict of UNKNOWN, not Unresolved. Callers act on it as a real
     * answer.
     */
    companion object {
        /** A verdict of exactly one category. */
        fun of(category: WebCategory): Verdict = Verdict.Categorized(setOf(category))

        /**
         * Answers UNKNOWN for everything, without pretending to know anything it does not.
         */
        val noOpinion: Verdict = Verdict.Categorized(setOf(WebCategory.UNKNOWN))
    }
}
