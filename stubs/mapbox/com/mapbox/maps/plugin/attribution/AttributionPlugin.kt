// Stand-in for Mapbox Maps (com.mapbox.maps.plugin.attribution), which no registry serves: one
// map's telemetry and geofencing-consent flags, as MapPrivacy sets and reads them.
package com.mapbox.maps.plugin.attribution

import com.mapbox.common.TelemetryUtils

class AttributionPlugin {
    val mapAttributionDelegate = MapAttributionDelegate()
}

class MapAttributionDelegate {
    private val telemetry = MapTelemetry()
    private val consent = GeofencingConsent()

    fun telemetry(): MapTelemetry = telemetry
    fun geofencingConsent(): GeofencingConsent = consent
}

class MapTelemetry {
    var userTelemetryRequestState = true
        private set
    var sessionActive = true
        private set

    fun setUserTelemetryRequestState(enabled: Boolean) {
        userTelemetryRequestState = enabled
    }

    fun disableTelemetrySession(): Boolean {
        sessionActive = false
        return true
    }
}

class GeofencingConsent {
    var userConsent = true
        private set

    fun setUserConsent(isConsentGiven: Boolean, callback: (TelemetryUtils.Result) -> Unit) {
        userConsent = isConsentGiven
        callback(TelemetryUtils.Result())
    }
}
