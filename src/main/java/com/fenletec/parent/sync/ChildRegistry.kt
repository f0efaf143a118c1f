package com.fenletec.parent.sync

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.fenletec.shared.net.ChannelStore
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The parent's registry of paired children.
 *
 * Each record is an independent pairing in its own slot. The selected child is
 * stored in this device's local prefs.
 *
 * The first child is the unsuffixed slot ([CHANNEL_PREFS] / [STATE_PREFS] with an
 * empty suffix), so adding a second child never disturbs the first. Later children
 * use `_2`, `_3`, and so on.
 *
 * A record is KEPT after [archive] (soft-delete: only the channel is cleared), so a
 * re-pair can resume under the same child id.
 */
object ChildRegistry {
    private const val PREFS = "pp_children"
    private const val KEY_PROFILES = "profiles"
    private const val KEY_SELECTED = "selected"
    private const val TAG = "PPChildren"

    /** The unsuffixed first slot. */
    const val CHANNEL_PREFS = "pp_channel"
    const val STATE_PREFS = "pp_parent_state"

    /**
     * The child id used for a pairing that predates the registry. When no registry has
     * been written yet and a channel is paired, that pairing is adopted as the first
     * child under this id.
     */
    const val LEGACY_CHILD_ID = "legacy-child"

    /** One registered pairing. [slotSuffix] is "" for the first slot, "_2", "_3", … after. */
    data class Profile(
        val childId: String,
        val slotSuffix: String,
        val channelId: String? = null,
        val pendingName: String? = null,
        val colorIndex: Int = 0,
        val addedAt: Long = 0L,
        val archived: Boolean = false,
    ) {
        /** The channel-prefs name for this slot — the unsuffixed key for the first child. */
        val channelPrefs: String get() = CHANNEL_PREFS + slotSuffix

        /** The parent-state prefs name for this slot — the unsuffixed key for the first child. */
        val statePrefs: String get() = STATE_PREFS + slotSuffix

        /** True while the slot holds a channel. */
        val isPairedSlot: Boolean get() = !channelId.isNullOrEmpty()

        /** The 0-based slot number: 0 for the unsuffixed slot, n - 1 for "_n". */
        val slotIndex: Int
            get() = if (slotSuffix.isEmpty()) 0 else (slotSuffix.removePrefix("_").toIntOrNull() ?: 1) - 1
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The live children — every non-archived record, oldest first. */
    fun profiles(context: Context): List<Profile> = all(context).filter { !it.archived }

    /**
     * Every record the registry knows, live AND archived. An unreadable registry
     * reads as empty.
     */
    fun all(context: Context): List<Profile> = read(context).orEmpty()

    /**
     * Read the raw store. `null` means the stored text EXISTS but is unreadable — a
     * caller about to write must fail closed rather than overwrite it. Absence means
     * "never written" and falls through to the legacy adoption.
     */
    private fun read(context: Context): List<Profile>? {
        val raw = prefs(context).getString(KEY_PROFILES, null)
        // An empty stored string counts as never written, the same as a missing key.
        if (raw.isNullOrEmpty()) return migrateLegacy(context)
        return try {
            val arr = JSONArray(raw)
            Alloc.ordered((0 until arr.length()).map { fromJson(arr.getJSONObject(it)) })
        } catch (t: Throwable) {
            // Any failure reads as "unreadable"; writers treat null as "refuse to write".
            Log.e(TAG, "child registry unreadable — reading as empty, refusing to write", t)
            // A single record without "childId" makes getString throw, which makes the whole
            // registry unreadable rather than dropping that record.
            null
        }
    }

    /** The child id currently in view in the parent app. */
    fun selectedChildId(context: Context): String {
        val list = profiles(context)
        val stored = prefs(context).getString(KEY_SELECTED, null)
        // A stored selection pointing at an archived or forgotten child is ignored, because only
        // live profiles are checked.
        if (stored != null && list.any { it.childId == stored }) return stored
        // Default to the first live child; fall back to the legacy id.
        return list.firstOrNull()?.childId ?: LEGACY_CHILD_ID
    }

    /** Select the child in view (stored in local prefs). */
    fun select(context: Context, childId: String) {
        // The id is not checked against the registry; selectedChildId falls back when it matches
        // no live child.
        prefs(context).edit().putString(KEY_SELECTED, childId).apply()
    }

    /** The profile for [childId], or null if it was never added (or was forgotten). */
    fun byId(context: Context, childId: String): Profile? =
        all(context).firstOrNull { it.childId == childId }

    /** The profile owning [channelId], or null. */
    fun byChannel(context: Context, channelId: String): Profile? =
        all(context).firstOrNull { it.channelId == channelId }

    /** The pairing-state store for [profile]'s slot. */
    fun store(context: Context, profile: Profile): ChannelStore = ChannelStore(context, profile.channelPrefs)

    /** The first paired child's store, or null if no slot is paired. */
    fun anyStore(context: Context): ChannelStore? =
        profiles(context).map { store(context, it) }.firstOrNull { it.isPaired }

    /**
     * Add a new child slot. [channelId] is null for a not-yet-paired child, whose
     * channel is filled in later with [rePair].
     */
    fun add(
        context: Context,
        channelId: String? = null,
        pendingName: String? = null,
    ): Profile {
        // Refuse to write over a registry that could not be read: it would erase
        // every other child's record.
        val existing = read(context)
            ?: throw IllegalStateException(
                "child registry is unreadable; refusing to allocate a slot over it")
        // Only the adopted legacy pairing has a fixed id; every added child gets a random one.
        val profile = Profile(
            childId = UUID.randomUUID().toString(),
            slotSuffix = Alloc.nextSuffix(existing),
            channelId = channelId,
            pendingName = pendingName?.trim()?.takeIf { it.isNotEmpty() },
            colorIndex = existing.size,
            addedAt = System.currentTimeMillis(),
        )
        save(context, existing + profile)
        // Only the first 8 characters of the id are logged.
        Log.i(TAG, "added child ${profile.childId.take(8)}… on slot '${profile.slotSuffix}'")
        return profile
    }

    /**
     * Set a registered child's channel and mark it active again. Returns whether the
     * id was found.
     */
    fun rePair(context: Context, childId: String, channelId: String): Boolean {
        val rs = read(context) ?: return false
        if (rs.none { it.childId == childId }) return false
        save(context, rs.map {
            // The slot suffix is kept, so the child resumes on the same channel prefs. An archived
            // record becomes live again.
            if (it.childId == childId) it.copy(channelId = channelId, archived = false) else it
        })
        Log.i(TAG, "re-paired child ${childId.take(8)}… onto a new channel")
        return true
    }

    /** Update a registered child's pending display name; a blank name clears it. */
    fun setPendingName(context: Context, childId: String, name: String?) =
        update(context, childId) { it.copy(pendingName = name?.trim()?.takeIf { n -> n.isNotEmpty() }) }

    /** Update a registered child's colour index. */
    fun setColor(context: Context, childId: String, colorIndex: Int) =
        update(context, childId) { it.copy(colorIndex = colorIndex) }

    /** Days of silence after which a child record may be force-removed. */
    const val UNREACHABLE_DAYS = 15L

    /**
     * Archive a child: clear its channel store and mark the record archived, keeping
     * it in the registry. Returns false if the child is unknown.
     */
    fun archive(context: Context, childId: String): Boolean {
        // byId also finds archived records, so archiving the same child twice still returns true.
        val p = byId(context, childId) ?: return false
        // The store is cleared using the slot looked up before the registry is rewritten.
        store(context, p).clear()
        update(context, childId) { it.copy(channelId = null, archived = true) }
        Log.i(TAG, "archived child ${childId.take(8)}… — channel cleared, rows kept")
        return true
    }

    /**
     * Remove a child from the registry entirely. Returns false when the registry is
     * unreadable or the id is unknown.
     */
    internal fun forget(context: Context, childId: String): Boolean {
        val rs = read(context) ?: return false // unreadable → fail closed, never drop
        if (rs.none { it.childId == childId }) return false
        save(context, rs.filter { it.childId != childId })
        Log.i(TAG, "forgot child ${childId.take(8)}… — registry entry removed")
        return true
    }

    private fun update(context: Context, childId: String, f: (Profile) -> Profile) {
        val rs = read(context) ?: return // unreadable → fail closed, never overwrite
        // An unknown id writes nothing and reports nothing to the caller.
        if (rs.none { it.childId == childId }) return
        save(context, rs.map { if (it.childId == childId) f(it) else it })
    }

    /**
     * Adopt a pairing that predates the registry as the first child (childId
     * [LEGACY_CHILD_ID], unsuffixed prefs), in place.
     */
    private fun migrateLegacy(context: Context): List<Profile> {
        val channel = ChannelStore(context, CHANNEL_PREFS)
        // The registered list is always empty here, because this only runs when nothing is stored,
        // so adoption depends only on the legacy channel being paired. When it is not paired,
        // nothing is written and adoption is tried again on the next read.
        if (!Alloc.shouldAdoptLegacy(emptyList(), channel.isPaired)) return emptyList()
        val profile = Profile(
            childId = LEGACY_CHILD_ID,
            slotSuffix = "",
            channelId = channel.channelId,
            colorIndex = 0,
            addedAt = System.currentTimeMillis(),
        )
        // Persisting during a read means later reads parse the stored record instead of adopting
        // again under a new addedAt.
        save(context, listOf(profile))
        Log.i(TAG, "adopted the existing pairing as the first child")
        return listOf(profile)
    }

    private fun save(context: Context, list: List<Profile>) {
        val arr = JSONArray()
        // The list is always stored oldest first. sortedBy is stable, so records with equal
        // addedAt keep their current order.
        Alloc.ordered(list).forEach { arr.put(toJson(it)) }
        // commit() writes synchronously, so a read right after this call in the same method sees
        // the new list.
        prefs(context).edit().putString(KEY_PROFILES, arr.toString()).commit()
    }

    private fun toJson(p: Profile) = JSONObject()
        .put("childId", p.childId)
        .put("slot", p.slotSuffix)
        .put("color", p.colorIndex)
        .put("addedAt", p.addedAt)
        .put("archived", p.archived).also { o ->
            p.channelId?.let { o.put("channel", it) }
            // A null name is left out of the JSON, and fromJson maps a missing field back to null.
            p.pendingName?.let { o.put("pendingName", it) }
        }

    private fun fromJson(o: JSONObject) = Profile(
        childId = o.getString("childId"),
        slotSuffix = o.optString("slot"),
        channelId = o.optString("channel").takeIf { it.isNotEmpty() },
        pendingName = o.optString("pendingName").takeIf { it.isNotEmpty() },
        colorIndex = o.optInt("color", 0),
        addedAt = o.optLong("addedAt"),
        archived = o.optBoolean("archived"), // records without the field read as active
    )

    /**
     * The child's name as the parent app shows it: the device name reported by the
     * child app if present and not blank, else [displayNameFallback], else "Child".
     */
    fun displayName(context: Context, childId: String): String {
        val profile = byId(context, childId)
        // Any failure while reading the child app's info falls through to the fallback name.
        runCatching { ParentSync.childAppInfo(context, childId).deviceName }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        // An archived or unknown child has no position and is treated as index 0, which shows as
        // "Child 1".
        val position = profiles(context).indexOfFirst { it.childId == childId }.coerceAtLeast(0)
        return profile?.let { displayNameFallback(it, position) } ?: "Child"
    }

    /** The pending name if set, otherwise a numbered "Child n" for the 0-based [index]. */
    fun displayNameFallback(profile: Profile, index: Int): String =
        profile.pendingName ?: "Child ${index + 1}"

    /**
     * Whether a child record may be force-removed although the child is silent: only
     * when [strands] holds, the child was seen at least once, and it has been silent
     * for [UNREACHABLE_DAYS].
     */
    fun mayRemoveUnreachable(strands: Boolean, lastSeenAt: Long, now: Long): Boolean =
        strands && lastSeenAt > 0 && now - lastSeenAt >= UNREACHABLE_DAYS * 86_400_000L

    /** Whether removal strands this phone: only when it is paired and is the owner. */
    fun removalStrandsPhone(paired: Boolean, isOwner: Boolean): Boolean = paired && isOwner

    /** The pure allocation rules, separated from the prefs I/O. */
    object Alloc {
        /**
         * The next free slot: no records means the unsuffixed slot "". After that, one
         * past the highest slot in use. Malformed suffixes are ignored.
         */
        fun nextSuffix(existing: List<Profile>): String {
            if (existing.isEmpty()) return ""
            val highest = existing
                .map { if (it.slotSuffix.isEmpty()) 1 else it.slotSuffix.removePrefix("_").toIntOrNull() }
                .filterNotNull()
                .maxOrNull() ?: 1
            return "_" + (highest + 1)
        }

        /**
         * Adopt the legacy pairing only when nothing is registered and the legacy
         * channel is paired.
         */
        fun shouldAdoptLegacy(registered: List<Profile>, legacyPaired: Boolean): Boolean =
            registered.isEmpty() && legacyPaired

        /** Oldest first, by [Profile.addedAt]. */
        fun ordered(all: List<Profile>): List<Profile> = all.sortedBy { it.addedAt }
    }
}
