// Stand-in for the Mapbox Maps SDK, whose native renderer cannot load here: LatLng and LatLngBounds.
package com.mapbox.mapboxsdk.geometry

class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0)

class LatLngBounds(val latNorth: Double, val lonEast: Double, val latSouth: Double, val lonWest: Double) {
    val center get() = LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build() = LatLngBounds(points.maxOf { it.latitude }, points.maxOf { it.longitude },
                points.minOf { it.latitude }, points.minOf { it.longitude })
    }
}
