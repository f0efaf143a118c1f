// Stand-in for Mapbox Maps (com.mapbox.common.TelemetryUtils), which no registry serves. It holds
// the process-wide events-collection switch that MapPrivacy turns off and reads back.
package com.mapbox.common

object TelemetryUtils {
    /** The outcome handed to a callback: an error text, or none on success. */
    class Result(val error: String? = null) {
        val isError: Boolean get() = error != null
    }

    enum class CollectionState { ENABLED, DISABLED }

    // Collection is on until the app turns it off, as in the SDK.
    @Volatile private var collecting = true

    @JvmStatic
    fun setEventsCollectionState(enable: Boolean, callback: (Result) -> Unit) {
        collecting = enable
        callback(Result())
    }

    @JvmStatic
    fun getEventsCollectionState(): Boolean = collecting

    @JvmStatic
    fun getClientServerEventsCollectionState(): CollectionState =
        if (collecting) CollectionState.ENABLED else CollectionState.DISABLED
}
