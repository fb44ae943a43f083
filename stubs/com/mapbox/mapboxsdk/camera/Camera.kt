// Stand-in for the Mapbox Maps SDK, whose native renderer cannot load here: camera position and updates.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlin.math.log2
import kotlin.math.min

class CameraPosition(val target: LatLng, val zoom: Double)

fun interface CameraUpdate {
    fun getCameraPosition(map: MapboxMap): CameraPosition
}

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double) = CameraUpdate { CameraPosition(latLng, zoom) }

    /** Centre of the bounds, at the largest zoom (max 22) whose linear projection fits them inside the padding on the 512 px screen. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate {
        val size = MapboxMap.SCREEN_SIZE - 2 * padding
        val pxPerDegree = min(size / (bounds.lonEast - bounds.lonWest), size / (bounds.latNorth - bounds.latSouth))
        CameraPosition(bounds.center, min(22.0, log2(pxPerDegree * 360 / 256)))
    }
}
