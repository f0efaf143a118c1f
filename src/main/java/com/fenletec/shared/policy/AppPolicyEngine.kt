package com.fenletec.shared.policy

import com.fenletec.shared.wire.Blob
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Enforcement decision for one app.
 *
 * All wall-clock reasoning (windows, daily-limit day rollover, "how long until next
 * change") is done in the supplied [ZoneId] so behaviour matches the configured
 * local times.
 */
object AppPolicyEngine {

    data class Decision(
        val available: Boolean,
        /** "paused" | "blocked" | "window" | "limit" when revoked; null when available. */
        val stopReason: String?,
        /** Next moment (epoch ms) the decision may change (window edge/limit/grant end); null if none. */
        val nextChangeAt: Long?,
    )

    /**
     * @param usedTodayMin minutes used within the *current local day* (the caller is
     *  responsible for day-scoping). Null counts as 0 used.
     * @param canMeasureUsage when false the daily limit can't be checked, so it is not
     *  enforced.
     */
    fun decide(
        policy: Blob.AppPolicy,
        nowMs: Long,
        zone: ZoneId,
        usedTodayMin: Int? = null,
        canMeasureUsage: Boolean = false,
    ): Decision {
        /**
         * Computed before any early return, so every decision, revoked or not, carries the same
         * next-change instant.
         */
        val nextChange = nextChangeAt(policy, nowMs, zone, usedTodayMin, canMeasureUsage)

        /**
         * Order matters: a block or an active pause wins even over a live grant, and a grant then
         * beats both window and limit.
         */
        if (policy.availability == "blocked") return Decision(false, "blocked", nextChange)
        if (policy.availability == "paused") {
            val until = policy.pausedUntil
            // A null pausedUntil pauses indefinitely; once it has passed, evaluation falls through
            // as if not paused.
            if (until == null || until > nowMs) return Decision(false, "paused", nextChange)
        }

        // An active temporary grant overrides the schedule.
        val grantedUntil = policy.grantedUntil
        if (grantedUntil != null && grantedUntil > nowMs) return Decision(true, null, nextChange)

        if (!insideAWindow(policy, nowMs, zone)) return Decision(false, "window", nextChange)
        val limit = policy.dailyLimitMin
        /**
         * Reaching the cap exactly revokes: limit 60 with 60 used gives "limit".
         */
        if (limit != null && canMeasureUsage && (usedTodayMin ?: 0) >= limit) {
            return Decision(false, "limit", nextChange)
        }
        return Decision(true, null, nextChange)
    }

    /** Stack available time from [grantedUntil] (or now if not granted), never shrinks an active grant. */
    fun extend(grantedUntil: Long?, nowMs: Long, addMs: Long): Long =
        maxOf(nowMs, grantedUntil ?: nowMs) + addMs

    /**
     * Next instant (epoch ms, strictly > [nowMs]) at which this app becomes available
     * again, or null if no candidate (pause end, grant end, day start or window start
     * within the next 9 local days) makes it available.
     */
    fun nextAvailableAt(
        policy: Blob.AppPolicy,
        nowMs: Long,
        zone: ZoneId,
        usedTodayMin: Int? = null,
        canMeasureUsage: Boolean = false,
    ): Long? {
        val today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
        val candidates = sortedSetOf<Long>()
        policy.pausedUntil?.let { candidates.add(it) }
        policy.grantedUntil?.let { candidates.add(it) }
        // Nine local days span more than a week, so every weekday and weekend window start is
        // tried at least once.
        for (i in 0..8) {
            val day = today.plusDays(i.toLong())
            candidates.add(day.atStartOfDay(zone).toInstant().toEpochMilli())
            val w = windowFor(policy, day.dayOfWeek)
            if (w != null) {
                candidates.add(day.atStartOfDay(zone).plusMinutes(w.first.toLong()).toInstant().toEpochMilli())
            }
        }
        // Candidates are ascending, so the first one after now that decides available is
        // the answer. Today's usage only counts for candidates on today's local day; later
        // days start with 0 used.
        return candidates.firstOrNull { c ->
            if (c <= nowMs) return@firstOrNull false
            val cDate = Instant.ofEpochMilli(c).atZone(zone).toLocalDate()
            // Only candidates after now are checked, so cDate is never before today; only later
            // days reset usage to 0.
            val cUsed = if (cDate.isAfter(today)) 0 else usedTodayMin
            decide(policy, c, zone, cUsed, canMeasureUsage).available
        }
    }

    private fun insideAWindow(policy: Blob.AppPolicy, nowMs: Long, zone: ZoneId): Boolean {
        val today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
        val todayWindow = windowFor(policy, today.dayOfWeek) ?: return true // no window -> no restriction

        // A window whose start is after its end crosses midnight (e.g. 21:00-07:00).
        // The current instant may be in *yesterday's* crossing window that spills into
        // today (00:00-07:00), or today's window after midnight (21:00-23:59).
        val yesterday = today.minusDays(1)
        // Only a window from yesterday that crosses midnight can reach into today; a same-day one
        // has already ended.
        val yesterdayWindow = windowFor(policy, yesterday.dayOfWeek)

        val candidates = listOfNotNull(
            interval(today, todayWindow.first, todayWindow.second, zone),
            yesterdayWindow
                ?.takeIf { (s, e) -> e < s }
                ?.let { (s, e) -> interval(yesterday, s, e, zone) },
        )
        // Half-open: the end instant is excluded, and a window whose start equals its end is
        // empty.
        return candidates.any { (from, to) -> nowMs in from until to }
    }

    /** Returns (startMin, endMin) in minutes-from-midnight, or null if no window for this day. */
    private fun windowFor(policy: Blob.AppPolicy, day: DayOfWeek): Pair<Int, Int>? {
        val isWeekend = day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY
        val s = if (isWeekend) policy.weekendStart else policy.weekdayStart
        val e = if (isWeekend) policy.weekendEnd else policy.weekdayEnd
        if (s == null || e == null) return null
        return s to e
    }

    /** Build epoch-ms interval for a local date + minute-of-day range; an end before the start wraps past midnight. */
    private fun interval(date: LocalDate, startMin: Int, endMin: Int, zone: ZoneId): Pair<Long, Long> {
        val start = date.atStartOfDay(zone).plusMinutes(startMin.toLong()).toInstant().toEpochMilli()
        // E.g. 21:00-07:00 is 1260..420, adjusted to 1860, giving 600 minutes.
        val endMinAdjusted = if (endMin < startMin) endMin + MINUTES_IN_DAY else endMin // crossing midnight
        // End is start plus elapsed minutes, so across a clock shift it can differ from the local
        // end time.
        val end = (endMinAdjusted - startMin) * 60_000L + start
        return start to end
    }

    private const val MINUTES_IN_DAY = 24 * 60

    private fun nextChangeAt(
        policy: Blob.AppPolicy,
        nowMs: Long,
        zone: ZoneId,
        usedTodayMin: Int?,
        canMeasureUsage: Boolean,
    ): Long? {
        val today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
        val candidates = mutableListOf<Long>()
        policy.pausedUntil?.let { candidates.add(it) }
        policy.grantedUntil?.let { candidates.add(it) }
        // When the daily cap is still enforceable but exhausted, the next change is local
        // midnight (handled below); only include a future limit-instant if not yet exhausted.
        val limit = policy.dailyLimitMin
        if (limit != null && canMeasureUsage) {
            val remaining = limit - (usedTodayMin ?: 0)
            // Earliest moment the cap can be reached if use continues from now: limit 90 with 30
            // used adds 60 minutes.
            if (remaining > 0) candidates.add(nowMs + remaining * 60_000L)
        }
        // Daily-limit day rollover = local midnight.
        candidates.add(today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli())
        // Window edges for yesterday, today and tomorrow.
        for (d in listOf(today.minusDays(1), today, today.plusDays(1))) {
            // Yesterday is included because its window may cross midnight and end today.
            windowFor(policy, d.dayOfWeek)?.let { (s, e) ->
                val iv = interval(d, s, e, zone)
                candidates.add(iv.first); candidates.add(iv.second)
            }
        }
        // Tomorrow's local midnight is always after now, so this never returns null.
        return candidates.filter { it > nowMs }.minOrNull()
    }
}
