package com.fenletec.shared.safety

/**
 * Wraps another [CategorySource] with a cache.
 *
 * A category is a property of a site rather than of a visit, so the same domain is asked about a
 * great deal.
 *
 * Only **opinions** are cached. An [CategorySource.Verdict.Unresolved] result is never stored: a site
 * that could not be decided this time must be decided again the next time.
 */
class CachingCategorySource(
    private val upstream: CategorySource,
    private val store: Store,
) : CategorySource {

    /** Where opinions are kept between visits. */
    interface Store {
        fun get(domain: String): Set<WebCategory>?
        fun put(domain: String, categories: Set<WebCategory>)
    }

    /**
     * Prefixed, so a cached source never reports the same id as the source it wraps.
     */
    override val id: String get() = "cached:${upstream.id}"

    /** How many lookups were answered from the cache rather than by asking the source. */
    @Volatile
    var hits: Long = 0L
        private set

    /** How many lookups had to go to the source. */
    @Volatile
    var misses: Long = 0L
        private set

    override fun categorize(domain: String): CategorySource.Verdict {
        // A stored set comes back as Categorized, whose init rejects an empty set. Only upstream
        // Categorized sets are ever put, so a stored set is never empty.
        store.get(domain)?.let {
            // Locked, since ++ on a volatile is not atomic and threads share one cache.
            synchronized(this) { hits++ }
            return CategorySource.Verdict.Categorized(it)
        }
        // Counted before asking upstream, so an Unresolved lookup still counts as a miss.
        synchronized(this) { misses++ }
        return when (val verdict = upstream.categorize(domain)) {
            is CategorySource.Verdict.Categorized -> {
                // Only reached for a Categorized verdict, so Unresolved never enters the store.
                store.put(domain, verdict.categories)
                verdict
            }
            // Never cache a non-result: a site that could not be decided now must be decided later.
            CategorySource.Verdict.Unresolved -> verdict
        }
    }
}
