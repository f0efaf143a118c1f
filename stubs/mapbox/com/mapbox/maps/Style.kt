// Stand-in for Mapbox Maps (com.mapbox.maps.Style), which no registry serves: the style URIs the
// map screen switches between.
package com.mapbox.maps

object Style {
    const val MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v12"
    const val SATELLITE_STREETS = "mapbox://styles/mapbox/satellite-streets-v12"
}
