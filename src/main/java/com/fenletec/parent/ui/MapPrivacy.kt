package com.fenletec.parent.ui

import android.util.Log
import com.mapbox.common.TelemetryUtils
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.attribution.AttributionPlugin

/**
 * Turns off Mapbox SDK telemetry: events collection for the whole process,
 * and the telemetry and geofencing-consent flags of a single map.
 */
object MapPrivacy {

    private const val TAG = "PPMapPrivacy"

    /**
     * Turn off SDK events collection for the whole process. The outcome is
     * logged; a throwing SDK call is caught and logged too.
     */
    fun disableProcessWide() {
        // A throw from the call and an error reported to the callback are logged separately.
        // Neither one propagates.
        runCatching {
            TelemetryUtils.setEventsCollectionState(false) { result ->
                if (result.isError) {
                    Log.e(TAG, "events collection could NOT be disabled: ${result.error}")
                } else {
                    Log.i(TAG, "events collection disabled (process-wide)")
                }
            }
        }.onFailure { Log.e(TAG, "setEventsCollectionState threw", it) }
    }

    /** True if events collection is off; false if it is on or the state can't be read. */
    fun eventsCollectionDisabled(): Boolean = runCatching {
        // The SDK state is true while collection is on, so it is negated to mean "disabled".
        TelemetryUtils.getEventsCollectionState().not()
    }.onFailure { Log.e(TAG, "getEventsCollectionState threw", it) }.getOrDefault(false)

    /** The client/server events-collection mode, or "UNKNOWN" if it can't be read. */
    fun collectionMode(): String = runCatching {
        TelemetryUtils.getClientServerEventsCollectionState().toString()
    }.onFailure { Log.w(TAG, "could not read collection mode", it) }.getOrDefault("UNKNOWN")

    /**
     * Turn off Mapbox telemetry and Mapbox's vendor geofencing consent on
     * this map, then return whether events collection is off process-wide.
     */
    fun applyToMap(mapView: MapView): Boolean {
        // A missing plugin and a throwing lookup both give null. The map-level steps are then
        // skipped with a warning.
        val delegate = runCatching {
            val plugin = mapView.getPlugin<AttributionPlugin>("MAPBOX_ATTRIBUTION_PLUGIN_ID")
            plugin?.mapAttributionDelegate
        }.getOrNull()
        if (delegate != null) {
            runCatching {
                delegate.telemetry().apply {
                    setUserTelemetryRequestState(false)
                    disableTelemetrySession()
                }
            }.onFailure { Log.w(TAG, "map-level telemetry flags failed", it) }
            // Consent is handled in its own runCatching, so it is still attempted if the telemetry
            // flags failed.
            runCatching {
                delegate.geofencingConsent().apply {
                    setUserConsent(false) {}
                    // This reads the flag right after the request is made, so the log shows what
                    // it holds at that moment.
                    if (userConsent) {
                        Log.e(TAG, "Mapbox geofencing consent is STILL granted")
                    } else {
                        Log.i(TAG, "Mapbox vendor geofencing consent withdrawn")
                    }
                }
            }.onFailure { Log.e(TAG, "geofencing consent withdrawal threw", it) }
        } else {
            Log.w(TAG, "no attribution delegate — map-level flags not applied")
        }

        // Report the process-wide events-collection state.
        val disabled = eventsCollectionDisabled()
        if (disabled) Log.i(TAG, "events collection is OFF, mode=${collectionMode()}")
        else Log.e(TAG, "EVENTS COLLECTION IS STILL ON — telemetry may be leaving the device")
        return disabled
    }
}
