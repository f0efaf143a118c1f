package com.fenletec.parent.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.databinding.ActivityCallLogBinding
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.ui.EdgeToEdge

/** The selected child's calls, newest first. */
class CallLogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityCallLogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        val adapter = CallLogAdapter()
        binding.callLogList.adapter = adapter
        binding.callLogEmpty.text = "No calls yet."
        PullToRefresh.wire(binding.callLogSwipe)
        ParentDatabase.get(this).callLogDao().all(ParentSync.currentChildId(this)).observe(this) { calls ->
            adapter.submitList(calls)
            binding.callLogEmpty.visibility = if (calls.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
