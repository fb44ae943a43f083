// Stand-in for the Mapbox Maps SDK, whose native renderer cannot load here: map view, map, style, projection.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source
import kotlin.math.pow

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapboxMap)
}

/** Draws nothing; the map is ready at once. */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = MapboxMap()

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onSaveInstanceState(outState: Bundle) {}
}

class UiSettings {
    var isRotateGesturesEnabled = true
    var isAttributionEnabled = true
    var isLogoEnabled = true
}

/** Linear: 256 * 2^zoom / 360 px per degree on both axes, the camera target at the centre of the 512 px screen. */
class Projection(private val map: MapboxMap) {
    fun toScreenLocation(latLng: LatLng): PointF {
        val camera = map.cameraPosition
        val scale = 256 * 2.0.pow(camera.zoom) / 360
        return PointF((MapboxMap.SCREEN_SIZE / 2 + (latLng.longitude - camera.target.longitude) * scale).toFloat(),
                (MapboxMap.SCREEN_SIZE / 2 - (latLng.latitude - camera.target.latitude) * scale).toFloat())
    }
}

/** Keeps the images, sources and layers that the code adds. */
class Style(val uri: String) {
    val images = HashMap<String, Bitmap>()
    val sources = LinkedHashMap<String, Source>()
    val layers = LinkedHashMap<String, Layer>()

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    fun addImage(id: String, image: Bitmap) {
        images[id] = image
    }

    fun addSource(source: Source) {
        sources[source.id] = source
    }

    fun addLayer(layer: Layer) {
        layers[layer.id] = layer
    }

    fun getImage(id: String) = images[id]
    fun getSource(id: String) = sources[id]
    fun getLayer(id: String) = layers[id]
}
