/*
 * Robolectric tests of SectionMapFragment: markers built from a section's items, selection and the
 * bubble on tap, loading items by guid when the list holds only a placeholder, and a GPX track
 * with the navigation menu item. Map state is read from the Mapbox style sources and from the
 * fragment's featureCollection.
 */
package cz.jalmevel.cityguide.fragment

import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.findText
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.launch
import cz.jalmevel.cityguide.model.ItemFull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private fun MainActivity.map(): SectionMapFragment {
        // Polls until the container shows the map fragment and its features have been set.
        assertTrue(idleUntil { (supportFragmentManager.findFragmentById(R.id.container) as? SectionMapFragment)?.featureCollection != null })
        return supportFragmentManager.findFragmentById(R.id.container) as SectionMapFragment
    }

    @Test
    fun sectionMapMarkersSelectionAndBubble() {
        val activity = launch("cityguide://mapbox?guid=1")
        val fragment = activity.map()
        val map = fragment.getMapBoxMap()!!
        val symbols = map.style!!.getSource("SYMBOL_SOURCE_ID") as GeoJsonSource
        // Item 105 has no coordinates and gets no marker.
        assertEquals(setOf("101", "104"), symbols.featureCollection!!.features()!!.map { it.getStringProperty("PROPERTY_GUID") }.toSet())

        // Clicks go straight to the first map click listener, at a point that hits item 101's
        // marker.
        val tap = { map.onMapClickListeners.first().onMapClick(LatLng(49.2610, 13.8990)) }
        tap()
        val selected = symbols.featureCollection!!.features()!!.filter { it.getBooleanProperty("PROPERTY_SELECTED") }
        assertEquals(listOf("101"), selected.map { it.getStringProperty("PROPERTY_GUID") })
        // Selection adds a style image keyed by the item's guid.
        assertNotNull(map.style!!.getImage("101"))
        // A tap on the bubble opens the item.
        tap()
        // A second tap at the same point hits the bubble and opens the detail with ITEM_GUID 101.
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentById(R.id.container)?.arguments?.getLong(DetailFragment.ITEM_GUID) == 101L })
    }

    @Test
    fun placeholderListGetsItsItemsByGuid() {
        val activity = launch()
        // A first item with guid -1 stands for items still to load from ITEM_GUIDS.
        activity.navigator.show(SectionMapFragment.newInstance(items = arrayListOf(ItemFull().apply { guid = -1 }),
            itemGuids = arrayListOf(101L, 104L), sectionTitle = "Památky", sectionColor = null))
        // The placeholder is replaced by the items loaded for ITEM_GUIDS 101 and 104.
        val features = activity.map().featureCollection!!.features()!!
        assertEquals(setOf("101", "104"), features.map { it.getStringProperty("PROPERTY_GUID") }.toSet())
    }

    @Test
    fun gpxTrackFromTheDetailAndNavigation() {
        val activity = launch("cityguide://link?guid=101")
        assertTrue(idleUntil { findText(activity.findViewById(R.id.container), "Zobrazit na mapě") != null })
        // The detail's map row opens the map for this item.
        findText(activity.findViewById(R.id.container), "Zobrazit na mapě")!!.performClick()
        val fragment = activity.map()
        val line = fragment.getMapBoxMap()!!.style!!.getSource("LINE_SOURCE_ID") as GeoJsonSource
        // The item's track becomes one line feature with five points.
        assertEquals(5, (line.featureCollection!!.features()!![0].geometry() as LineString).coordinates().size)
        // POIs of the item are its markers; "Navigovat" heads for the first one.
        assertEquals(2, fragment.featureCollection!!.features()!!.size)
        val menu = shadowOf(activity).optionsMenu
        // Menu items are found by title and clicked through the activity shadow.
        shadowOf(activity).clickMenuItem((0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Navigovat" }.itemId)
        // Runs the looper for one second so the menu action can start its intent.
        idleUntil(1) { false }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString!!.startsWith("geo:"))
    }
}
