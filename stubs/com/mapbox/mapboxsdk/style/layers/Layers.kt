// Stand-in for the Mapbox Maps SDK, whose native renderer cannot load here: layers keep their properties and filter.
package com.mapbox.mapboxsdk.style.layers

import com.mapbox.mapboxsdk.style.expressions.Expression

class PropertyValue<T>(val name: String, val value: T)

abstract class Layer(val id: String, val sourceId: String) {
    val properties = HashMap<String, Any?>()
    var filter: Expression? = null

    /**
     * Only stores each value by name; Mapbox hands the values to the native layer.
     */
    fun setProperties(vararg values: PropertyValue<*>) = values.forEach { properties[it.name] = it.value }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId)

class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId) {
    fun withProperties(vararg values: PropertyValue<*>) = apply { setProperties(*values) }
    fun withFilter(expression: Expression) = apply { filter = expression }
}

object Property {
    const val ICON_ANCHOR_BOTTOM = "bottom"
    const val ICON_ANCHOR_BOTTOM_RIGHT = "bottom-right"
}

object PropertyFactory {
    @JvmStatic fun iconImage(value: String) = PropertyValue("icon-image", value)
    @JvmStatic fun iconImage(value: Expression) = PropertyValue("icon-image", value)
    @JvmStatic fun iconAllowOverlap(value: Boolean) = PropertyValue("icon-allow-overlap", value)
    @JvmStatic fun iconAnchor(value: String) = PropertyValue("icon-anchor", value)
    @JvmStatic fun iconOffset(value: Array<Float>) = PropertyValue("icon-offset", value)
    @JvmStatic fun iconSize(value: Expression) = PropertyValue("icon-size", value)
    @JvmStatic fun lineWidth(value: Float) = PropertyValue("line-width", value)
    /**
     * Keeps the int as given, where Mapbox turns it into an rgba string.
     */
    @JvmStatic fun lineColor(value: Int) = PropertyValue("line-color", value)
}
