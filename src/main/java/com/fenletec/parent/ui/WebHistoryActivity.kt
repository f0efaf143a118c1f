package com.fenletec.parent.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.data.WebHistorySite
import com.fenletec.parent.databinding.ActivityWebHistoryBinding
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import com.fenletec.parent.ui.WebHistoryAdapter.MarkAction
import com.fenletec.shared.ui.EdgeToEdge
import com.fenletec.shared.wire.Blob

/**
 * The selected child's web history: each site with its lookups, and "always allow" / "always
 * block" marks for this child or for every child. A sent mark shows as pending until the child's
 * reported state holds it.
 */
class WebHistoryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWebHistoryBinding
    private lateinit var adapter: WebHistoryAdapter

    /** Pending marks, "childId|site" -> MarkAction name; kept across recreation. */
    private val pending: PendingState by viewModels()
    private var sites: List<WebHistorySite>? = null
    private var childId = ""

    // Held here: SharedPreferences keeps its listeners only weakly.
    private val stateListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> render() }
    private val watched = mutableListOf<SharedPreferences>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        childId = ParentSync.currentChildId(this)
        adapter = WebHistoryAdapter(
            onMark = { site, action -> mark(listOf(childId), site, action) },
            onMarkAll = { site, action -> mark(children(), site, action) },
        )
        binding.webHistoryList.adapter = adapter
        PullToRefresh.wire(binding.webHistorySwipe)

        // A pull writes each child's reported state into its state prefs: re-render on a change.
        ChildRegistry.profiles(this).forEach {
            val prefs = getSharedPreferences(it.statePrefs, MODE_PRIVATE)
            prefs.registerOnSharedPreferenceChangeListener(stateListener)
            watched += prefs
        }
        ParentDatabase.get(this).webHistoryDao()
            .sites(childId, System.currentTimeMillis() - WINDOW_MS)
            .observe(this) { sites = it; render() }
    }

    override fun onDestroy() {
        watched.forEach { it.unregisterOnSharedPreferenceChangeListener(stateListener) }
        super.onDestroy()
    }

    /** The child on screen first, then every other live child. */
    private fun children(): List<String> =
        (listOf(childId) + ChildRegistry.profiles(this).map { it.childId }).distinct()

    private fun render() {
        val list = sites ?: return
        val states = children().associateWith { ParentSync.childAppInfo(this, it) }
        // A mark the child's phone now reports is no longer pending; nor is one for a child gone.
        val marks = pending.marks.filter { (key, action) ->
            val state = states[key.substringBefore('|')] ?: return@filter false
            !confirmed(state, key.substringAfter('|'), MarkAction.valueOf(action))
        }
        if (marks != pending.marks) pending.marks = marks
        fun pendingOf(child: String) = marks.filterKeys { it.startsWith("$child|") }
            .map { (k, v) -> k.substringAfter('|') to MarkAction.valueOf(v) }.toMap()

        val siblings = states.keys.filter { it != childId }
        val snapshot = AllChildrenMarks.snapshot(siblings.map { id ->
            val s = states.getValue(id)
            val held = mapOf(ALLOW to s.webAllowedSites.toSet(), BLOCK to s.webBlockedSites.toSet())
            // A pending reset waits on the side the child still holds.
            val waiting = pendingOf(id).entries.groupBy({ (site, action) ->
                when (action) {
                    MarkAction.ALLOW -> ALLOW
                    MarkAction.BLOCK -> BLOCK
                    MarkAction.RESET -> if (site in held.getValue(ALLOW)) ALLOW else BLOCK
                }
            }, { it.key }).mapValues { it.value.toSet() }
            AllChildrenMarks.Sibling(held, waiting)
        }, listOf(ALLOW, BLOCK))
        val label = when (siblings.size) {
            0 -> null
            1 -> ChildRegistry.displayName(this, siblings[0])
            else -> getString(R.string.web_all_siblings)
        }
        val mine = states.getValue(childId)
        adapter.setState(mine.webAllowedSites.toSet(), mine.webBlockedSites.toSet(), pendingOf(childId), snapshot, label)
        adapter.submitList(list)
        binding.webHistoryEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        binding.webHistoryStatus.text = if (pendingOf(childId).isEmpty()) getString(R.string.web_history_hint)
        else "Waiting for ${ChildRegistry.displayName(this, childId)} to confirm."
    }

    /** Marks [site] for each of [targets] and sends each its command; pending until confirmed. */
    private fun mark(targets: List<String>, site: String, action: MarkAction) {
        val marks = pending.marks.toMutableMap()
        val commands = targets.associateWith { child ->
            val type = when (action) {
                MarkAction.ALLOW -> ALLOW
                MarkAction.BLOCK -> BLOCK
                // A reset clears the side the child holds, or the side still pending for it.
                MarkAction.RESET -> when (marks["$child|$site"]) {
                    MarkAction.ALLOW.name -> ALLOW
                    MarkAction.BLOCK.name -> BLOCK
                    else -> if (site in ParentSync.childAppInfo(this, child).webAllowedSites) ALLOW else BLOCK
                }
            }
            Blob.Command(type, value = site, action = if (action == MarkAction.RESET) "remove" else null)
        }
        targets.forEach { marks["$it|$site"] = action.name }
        pending.marks = marks
        render()
        commands.forEach { (child, command) ->
            ParentSync.commandAsync(this, command, child) { result ->
                // Not sent: the row goes back to what the child's phone reports.
                if (result.isFailure && pending.marks["$child|$site"] == action.name) {
                    pending.marks = pending.marks - "$child|$site"
                    render()
                    Toast.makeText(this, "Couldn't reach ${ChildRegistry.displayName(this, child)}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun confirmed(state: Blob.State, site: String, action: MarkAction): Boolean = when (action) {
        MarkAction.ALLOW -> site in state.webAllowedSites
        MarkAction.BLOCK -> site in state.webBlockedSites
        MarkAction.RESET -> site !in state.webAllowedSites && site !in state.webBlockedSites
    }

    private companion object {
        const val ALLOW = "web_allow_site"
        const val BLOCK = "web_block_site"
        // The pull keeps 30 days of web history.
        const val WINDOW_MS = 30L * 24 * 60 * 60 * 1000
    }
}
