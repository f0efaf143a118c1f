package com.fenletec.parent.ui

/**
 * Where a web mark (a command type such as "web_block_site" for a site) stands across all the
 * parent's children, seen from the child on screen.
 */
object AllChildrenMarks {

    /**
     * HIDDEN: nothing to say (one child, or this child lacks the mark). OFFER: this child holds it
     * and another child doesn't. PENDING: sent to another child, not yet confirmed there.
     * EVERYWHERE: this child and every other child hold it.
     */
    enum class State { HIDDEN, OFFER, PENDING, EVERYWHERE }

    /** One other child: the marks its phone reported, and those sent to it and not yet confirmed. */
    class Sibling(val marks: Map<String, Set<String>>, val pending: Map<String, Set<String>>)

    /**
     * [siblings] is the number of other children; [everywhere] and [pending] are, per command
     * type, the sites every other child holds and the sites still waiting for another child.
     */
    data class Snapshot(
        val siblings: Int,
        val everywhere: Map<String, Set<String>>,
        val pending: Map<String, Set<String>>,
    ) {
        fun isMultiChild(): Boolean = siblings > 0

        fun stateFor(site: String, type: String, thisChildHas: Boolean): State = when {
            siblings == 0 -> State.HIDDEN
            site in pending[type].orEmpty() -> State.PENDING
            !thisChildHas -> State.HIDDEN
            site in everywhere[type].orEmpty() -> State.EVERYWHERE
            else -> State.OFFER
        }
    }

    fun snapshot(others: List<Sibling>, types: List<String>): Snapshot = Snapshot(
        others.size,
        types.associateWith { t ->
            others.map { it.marks[t].orEmpty() }.reduceOrNull { a, b -> a intersect b }.orEmpty()
        },
        types.associateWith { t -> others.flatMap { it.pending[t].orEmpty() }.toSet() },
    )
}
