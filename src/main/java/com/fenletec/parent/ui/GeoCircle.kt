/*
 * Builds a closed ring of latitude/longitude degree pairs around a centre point. It steps the
 * bearing evenly and applies the spherical destination-point formula to each step.
 */
package com.fenletec.parent.ui

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** Approximate a geodesic circle on the sphere — a [steps]+1 ring (first point repeated), using
 *  great-circle math. */
object GeoCircle {
    private const val EARTH_RADIUS_M = 6_371_008.8  // metres

    fun ring(lat: Double, lon: Double, radiusMeters: Double, steps: Int = 72): List<Pair<Double, Double>> {
        // Angular distance in radians; for example, 1000 m gives about 1.57e-4 rad.
        val dr = radiusMeters / EARTH_RADIUS_M
        val latRad = Math.toRadians(lat)
        val lonRad = Math.toRadians(lon)
        // The range includes `steps`, so the last bearing is 2π and repeats the first point; the
        // default of 72 gives 73 points, 5° apart.
        return (0..steps).map { i ->
            val brg = 2.0 * PI * i / steps
            val ptLat = asin(sin(latRad) * cos(dr) + cos(latRad) * sin(dr) * cos(brg))
            val ptLon = lonRad + atan2(
                sin(brg) * sin(dr) * cos(latRad),
                cos(dr) - sin(latRad) * sin(ptLat),
            )
            Pair(Math.toDegrees(ptLat), Math.toDegrees(ptLon))
        }
    }
}
