package com.fenletec.parent.ui

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.fenletec.parent.R
import com.fenletec.parent.data.ParentDatabase
import com.fenletec.parent.data.ParentLocation
import com.fenletec.parent.databinding.ActivityLocationBinding
import com.fenletec.parent.notify.ParentNotifications
import com.fenletec.parent.sync.ChildRegistry
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.ui.EdgeToEdge
import com.fenletec.shared.wire.Blob
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import java.util.UUID

/**
 * The selected child's latest location on a map, and the child's places: alerts on/off, edit,
 * move, remove, add. Every change goes to the child's phone as a command; the list shows what the
 * phone last reported.
 */
class LocationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLocationBinding
    private lateinit var map: MapView
    private lateinit var fences: FenceAdapter
    private var childId = ""
    private var latest: LiveData<ParentLocation?>? = null
    private var fix: ParentLocation? = null
    /** The place being placed with the move bar; null while the bar is hidden. */
    private var moving: Blob.State.Fence? = null
    private val main = Handler(Looper.getMainLooper())

    // Held here: SharedPreferences keeps its listeners only weakly.
    private val stateListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> renderFences() }
    private var statePrefs: SharedPreferences? = null

    /** Re-renders the fix every minute so its age stays true. */
    private val tick = object : Runnable {
        override fun run() {
            renderFix()
            main.postDelayed(this, 60_000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLocationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdge.padSystemBars(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { finish() }

        MapPrivacy.disableProcessWide()
        map = MapView(this)
        binding.mapSlot.addView(map, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        MapPrivacy.applyToMap(map)
        binding.mapStyleButton.setOnClickListener {
            val satellite = map.styleUri != Style.SATELLITE_STREETS
            map.loadStyleUri(if (satellite) Style.SATELLITE_STREETS else Style.MAPBOX_STREETS)
            binding.mapStyleButton.setText(if (satellite) R.string.map_show_streets else R.string.map_show_satellite)
        }
        binding.locateButton.setOnClickListener {
            binding.locationStatus.setText(R.string.location_asking)
            send(Blob.Command("request_location"))
        }

        fences = FenceAdapter(
            onToggle = { fence, on -> send(Blob.Command("set_fence", fence = fence.copy(alertsOn = on))) },
            onTap = { edit(it, isNew = false) },
            onLongPress = { confirmRemove(it) },
        )
        binding.fencesList.adapter = fences
        binding.addFenceButton.setOnClickListener { startMove(null) }
        binding.moveCancel.setOnClickListener { endMove() }
        binding.moveConfirm.setOnClickListener { confirmMove() }

        selectFrom(intent)
        bindChild()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        selectFrom(intent)
        bindChild()
    }

    override fun onResume() {
        super.onResume()
        main.removeCallbacks(tick)
        main.post(tick)
    }

    override fun onPause() {
        main.removeCallbacks(tick)
        super.onPause()
    }

    override fun onDestroy() {
        statePrefs?.unregisterOnSharedPreferenceChangeListener(stateListener)
        super.onDestroy()
    }

    /** A notification names the child it is about; that child becomes the selected one. */
    private fun selectFrom(intent: Intent?) {
        intent?.getStringExtra(ParentNotifications.EXTRA_CHILD_ID)?.let { ChildRegistry.select(this, it) }
    }

    private fun bindChild() {
        childId = ParentSync.currentChildId(this)
        ChildSwitcher.bindBanner(this, binding.toolbar)
        endMove()
        fix = null
        latest?.removeObservers(this)
        latest = ParentDatabase.get(this).locationDao().latest(childId).also {
            it.observe(this) { loc ->
                fix = loc
                renderFix()
                loc?.let { l -> if (moving == null) map.setCamera(l.latitude, l.longitude) }
            }
        }
        statePrefs?.unregisterOnSharedPreferenceChangeListener(stateListener)
        statePrefs = ChildRegistry.byId(this, childId)?.let { getSharedPreferences(it.statePrefs, MODE_PRIVATE) }
        statePrefs?.registerOnSharedPreferenceChangeListener(stateListener)
        renderFix()
        renderFences()
    }

    private fun renderFix() {
        val loc = fix
        if (loc == null) {
            binding.locationStatus.setText(R.string.location_never)
            return
        }
        binding.locationStatus.text = when (loc.status) {
            "disabled" -> getString(R.string.location_disabled)
            "no_permission" -> getString(R.string.location_no_permission)
            "timeout" -> getString(R.string.location_timeout)
            "error" -> getString(R.string.location_error)
            else -> getString(
                R.string.location_fix,
                Elapsed.describeFreshness(System.currentTimeMillis() - loc.fixedAt),
                Measure.describe(loc.accuracyMeters),
            )
        }
        map.setMarker(loc.latitude, loc.longitude)
    }

    private fun places(): List<Blob.State.Fence> = ParentSync.childAppInfo(this, childId).fences

    private fun renderFences() {
        val state = ParentSync.childAppInfo(this, childId)
        fences.health = state.fenceHealth
        fences.submitList(state.fences)
        binding.fencesEmpty.visibility = if (state.fences.isEmpty()) View.VISIBLE else View.GONE
        map.setRings(state.fences.map { GeoCircle.ring(it.latitude, it.longitude, it.radiusMeters.toDouble()) })
    }

    /** Shows the move bar for [fence], or for a new place at the latest fix when null. */
    private fun startMove(fence: Blob.State.Fence?) {
        val loc = fix
        if (fence == null && loc == null) {
            Toast.makeText(this, R.string.fences_need_fix, Toast.LENGTH_SHORT).show()
            return
        }
        moving = fence ?: Blob.State.Fence(
            UUID.randomUUID().toString(), "", loc!!.latitude, loc.longitude, DEFAULT_RADIUS, true,
        )
        if (fence != null) map.setCamera(fence.latitude, fence.longitude)
        binding.moveLabel.setText(if (fence == null) R.string.fences_place_prompt else R.string.fences_move_prompt)
        binding.moveConfirm.setText(if (fence == null) R.string.fences_place_here else R.string.fences_move_here)
        binding.moveBar.visibility = View.VISIBLE
        binding.addFenceButton.isEnabled = false
    }

    private fun endMove() {
        moving = null
        binding.moveBar.visibility = View.GONE
        binding.addFenceButton.isEnabled = true
    }

    /** The place goes where the map's centre is now: a new one then gets its name and radius. */
    private fun confirmMove() {
        val fence = moving ?: return
        val placed = fence.copy(latitude = map.centerLatitude, longitude = map.centerLongitude)
        endMove()
        if (places().none { it.id == fence.id }) edit(placed, isNew = true)
        else send(Blob.Command("set_fence", fence = placed))
    }

    /** Name, radius and alerts of [fence]; an existing place can also be moved from here. */
    private fun edit(fence: Blob.State.Fence, isNew: Boolean) {
        val pad = (resources.displayMetrics.density * 20).toInt()
        val name = EditText(this).apply {
            setHint(R.string.fences_name_hint)
            setText(fence.name)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        }
        val radius = EditText(this).apply {
            hint = getString(R.string.fences_radius_hint, Measure.unitName())
            setText(Measure.fromMetres(fence.radiusMeters).toString())
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val range = TextView(this).apply {
            text = getString(R.string.fences_radius_range, Measure.describeRange(MIN_RADIUS, MAX_RADIUS))
        }
        val alerts = MaterialSwitch(this).apply {
            setText(R.string.fences_notify_me)
            isChecked = fence.alertsOn
        }
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
            listOf(name, radius, range, alerts).forEach { addView(it) }
        }
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(if (isNew) R.string.fences_add_title else R.string.fences_edit_title)
            .setView(form)
            .setPositiveButton(if (isNew) R.string.fences_add else R.string.fences_edit) { _, _ ->
                val label = name.text.toString().trim().ifEmpty { fence.name }
                if (label.isEmpty()) {
                    Toast.makeText(this, R.string.fences_name_hint, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                val metres = radius.text.toString().toDoubleOrNull()?.let { Measure.toMetres(it) } ?: fence.radiusMeters
                send(Blob.Command("set_fence", fence = fence.copy(
                    name = label, radiusMeters = metres.coerceIn(MIN_RADIUS, MAX_RADIUS), alertsOn = alerts.isChecked,
                )))
            }
            .setNegativeButton(android.R.string.cancel, null)
        if (!isNew) dialog.setNeutralButton(R.string.fences_move) { _, _ -> startMove(fence) }
        dialog.show()
    }

    private fun confirmRemove(fence: Blob.State.Fence) {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.fences_remove_title, fence.name))
            .setMessage(R.string.fences_remove_body)
            .setPositiveButton(R.string.remove) { _, _ -> send(Blob.Command("remove_fence", value = fence.id)) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun send(command: Blob.Command) {
        ParentSync.commandAsync(this, command, childId) { result ->
            if (result.isFailure) {
                Toast.makeText(this, "Couldn't reach ${ChildRegistry.displayName(this, childId)}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private companion object {
        const val DEFAULT_RADIUS = 200f
        const val MIN_RADIUS = 100f
        const val MAX_RADIUS = 2000f
    }
}
