package com.fenletec.parent.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentAppEntry
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.databinding.ActivityAllAppsBinding
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.ui.EdgeToEdge
import com.fenletec.shared.wire.Blob

/**
 * Every app on the current child's phone, by section ([AppEntryAdapter]); "Manage" opens one
 * app's controls. Opening the page asks the child for a fresh inventory.
 */
class AllAppsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAllAppsBinding
    private val adapter = AppEntryAdapter(
        onManage = { AppDetailActivity.open(this, it.packageName) },
        onToggleSection = { key ->
            expanded = if (key in expanded) expanded - key else expanded + key
            show()
        },
    )
    private var expanded = AppEntryAdapter.DEFAULT_EXPANDED
    private var entries: List<ParentAppEntry> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllAppsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.allAppsList.adapter = adapter
        PullToRefresh.wire(binding.allAppsSwipe)

        val childId = ParentSync.currentChildId(this)
        ParentDatabase.get(this).appEntryDao().all(childId).observe(this) {
            entries = it
            show()
        }
        // The child answers with its inventory; the pull after it (or a later one) brings it in.
        ParentSync.commandAsync(this, Blob.Command("request_inventory"), childId)
        ParentSync.pullAsync(this)
    }

    private fun show() {
        val rows = AppEntryAdapter.rows(entries, expanded) { key -> getString(titleOf(key)) }
        adapter.submitList(rows)
        // Until the child's inventory arrives the "loading" line stands in for the list.
        binding.allAppsEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun titleOf(key: String) = when (key) {
        AppEntryAdapter.SECTION_PAUSED -> R.string.all_apps_section_paused
        AppEntryAdapter.SECTION_PREINSTALLED -> R.string.all_apps_section_preinstalled
        AppEntryAdapter.SECTION_HIDDEN -> R.string.all_apps_section_hidden
        else -> R.string.all_apps_section_child
    }
}
