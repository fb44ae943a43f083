// Stand-in for the Mapbox Maps SDK, whose native renderer cannot load here: sources keep their features.
package com.mapbox.mapboxsdk.style.sources

import com.mapbox.geojson.FeatureCollection

abstract class Source(val id: String)

class GeoJsonSource(id: String, var featureCollection: FeatureCollection?) : Source(id) {
    fun setGeoJson(features: FeatureCollection) {
        featureCollection = features
    }
}
