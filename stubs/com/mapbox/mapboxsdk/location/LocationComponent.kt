// Stand-in for the Mapbox Maps SDK, whose native renderer cannot load here: activating only records it.
package com.mapbox.mapboxsdk.location

import android.content.Context
import com.mapbox.mapboxsdk.maps.Style

class LocationComponent {
    var isActivated = false
    var isLocationComponentEnabled = false

    fun activateLocationComponent(context: Context, style: Style) {
        isActivated = true
    }
}
