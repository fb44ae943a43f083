package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.EtMenu
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor

/**
 * Base of the map screens: the map view of its layout (handed to initMapbox once ready), the
 * section's colours and title for the toolbar, and the options menu. The colours, title and
 * navigator are get/set methods, as the subclasses call them.
 */
abstract class MapBoxMapFragment : Fragment() {

    private var mapView: MapView? = null
    private var mapboxMap: MapboxMap? = null
    private var color = etColor(R.color.defaultSectionColor)
    private var colorDark: Int? = null
    private var title = appContext.getString(R.string.app_name)
    private var menu: Menu? = null
    private val etMenu = EtMenu()

    fun getMapBoxMap(): MapboxMap? = mapboxMap
    fun getSectionColor(): Int = color
    fun setSectionColor(color: Int) { this.color = color }
    fun setSectionColorDark(color: Int) { colorDark = color }
    fun getSectionTitle(): String = title
    fun setSectionTitle(title: String) { this.title = title }
    fun getNavigator(): NavigationController? = (activity as? MainActivity)?.navigator

    /** Called once the map is ready. */
    abstract fun initMapbox(first: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_map, container, false)
        mapView = view.findViewById<MapView>(R.id.mapView).apply {
            onCreate(savedInstanceState)
            getMapAsync { map ->
                mapboxMap = map
                initMapbox(true)
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let { prepareNavigation(it) }
    }

    open fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.showToolbar(color, title, true)
        colorDark?.let { activity.window.statusBarColor = it }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun createMenuItem(title: String, drawable: Drawable?, onClick: () -> Unit): MenuItem? =
            menu?.let { etMenu.createMenuItem(it, title, drawable, onClick) }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        etMenu.onItemClicked(item.itemId)
        return super.onOptionsItemSelected(item)
    }

    /** Shows the user's position, when the location permission is granted. */
    fun enableLocationComponent(style: Style) {
        val granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (granted) {
            mapboxMap?.locationComponent?.apply {
                activateLocationComponent(requireContext(), style)
                isLocationComponentEnabled = true
            }
        }
    }

    /** Centres the camera on the feature's point, keeping the zoom. */
    fun animateCameraToSelection(feature: Feature, zoom: Double?) {
        val point = feature.geometry() as? Point ?: return
        mapboxMap?.let { it.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(point.latitude(), point.longitude()), zoom ?: it.cameraPosition.zoom)) }
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        mapView?.onDestroy()
        mapView = null
        mapboxMap = null
        super.onDestroyView()
    }
}
