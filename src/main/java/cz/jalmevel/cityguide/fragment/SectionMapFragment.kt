/*
 * Shows a section's items as tappable markers on a Mapbox map, with an optional GPX track drawn
 * beneath them, and opens an item's detail from its info bubble. newInstance packs items, guids,
 * title, color and a GPX path into arguments; onCreate turns them into MapViewModel data, and
 * initMapbox waits once for both the sections and the path before logic builds the sources, layers
 * and camera. All markers share one featureCollection: taps flip its PROPERTY_SELECTED flags,
 * register a bubble image named by the guid, and then refreshSymbolSource pushes the changed
 * collection back to the map. The camera is saved in onPause and the sections in
 * onSaveInstanceState, so a rebuilt map keeps its view.
 */
package cz.jalmevel.cityguide.fragment

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.utils.TextMaker
import cz.jalmevel.cityguide.viewModel.MapViewModel
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.observeOnce

import de.hdodenhof.circleimageview.CircleImageView
import de.komoot.rother_touren.utils.zip

import java.io.File

class SectionMapFragment : MapBoxMapFragment() {

    /////////////////////////////////////////////////////////////////////////
    // Constants
    /////////////////////////////////////////////////////////////////////////

    companion object {
        const val ITEM_FULL = "ITEM_FULL"
        const val ITEM_GUIDS = "ITEM_GUIDS"
        const val SECTION_TITLE = "SECTION_TITLE"
        const val SECTION_COLOR = "SECTION_COLOR"
        const val SHOW_NAVIGATION = "SHOW_NAVIGATION"
        const val PATH = "PATH"

        /**
         * Returns a new instance of this fragment using the provided parameters.
         *
         * @return A new instance of fragment SectionMapFragment.
         */
        fun newInstance(items: ArrayList<ItemFull>? = null,
                        itemGuids: ArrayList<Long>? = null,
                        sectionTitle: String,
                        sectionColor: Int?,
                        showNavig: Boolean = false,
                        path: String? = null): SectionMapFragment {
            val fragment = SectionMapFragment()
            val args = Bundle()
            // The color falls back to primaryEtColor when none is given, so onCreate's getInt
            // always finds a real color here.
            args.putInt(SECTION_COLOR, sectionColor
                    ?: appContext.getETColor(R.color.primaryEtColor))
            if (items != null) args.putSerializable(ITEM_FULL, items)
            // Explicit guids win; otherwise they are taken from items in order, e.g. items with
            // guids 5 and 7 give [5, 7], and with no items at all an empty array is stored.
            if (itemGuids != null) {
                args.putLongArray(ITEM_GUIDS, itemGuids.toLongArray())
            } else {
                val guids = ArrayList<Long>()
                items?.forEach { guids.add(it.guid) }
                args.putLongArray(ITEM_GUIDS, guids.toLongArray())
            }
            if (path != null) args.putString(PATH, path)
            args.putString(SECTION_TITLE, sectionTitle)
            args.putBoolean(SHOW_NAVIGATION, showNavig)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Keys inside each feature's JSON properties; the layers' expressions and the click handlers
     * read the same keys back.
     */
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"
    private val PROPERTY_TITLE = "PROPERTY_TITLE"
    private val PROPERTY_GUID = "PROPERTY_GUID"
    private val PROPERTY_TEXT = "PROPERTY_TEXT"
    private val PROPERTY_THUMB_IMAGE = "PROPERTY_THUMB_IMAGE"

    private val PROPERTY_IMAGE_ID = "image_id"

    private val SYMBOL_SOURCE_ID = "SYMBOL_SOURCE_ID"
    private val LINE_SOURCE_ID = "LINE_SOURCE_ID"
    private val SYMBOL_LAYER_ID = "SYMBOL_LAYER_ID"
    private val LINE_LAYER_ID = "LINE_LAYER_ID"
    private val BUBBLE_LAYER_ID = "BUBBLE_LAYER_ID"

    /**
     * Prefix of each marker image id, "map-marker-" plus the item guid, which setUpSymbolLayer
     * rebuilds from PROPERTY_GUID.
     */
    private val MAP_MARKER = "map-marker-"

    val mapViewModel: MapViewModel by lazy { ViewModelProviders.of(this).get(MapViewModel::class.java) }

    /**
     * Built by logic and then changed in place by selectFeature and deselectAll; the map sees
     * those changes only after refreshSymbolSource.
     */
    var featureCollection: FeatureCollection? = null
    /**
     * Bubble views keyed by item title; a title that repeats overwrites the earlier view.
     */
    var viewMap: HashMap<String, View>? = null
    var symbolSource: GeoJsonSource? = null

    var showNavig = false

    /**
     * Set in onPause and applied in logic before any bounds-based camera move, so returning to the
     * fragment keeps the user's view.
     */
    var camPos: CameraPosition? = null

    /**
     * Sections last handed to logic; saved under "last" in onSaveInstanceState and read back in
     * onCreate.
     */
    var last: List<SectionFull>? = null

    override fun onPause() {
        camPos = getMapBoxMap()?.cameraPosition
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            arguments?.run {
                // The darker shade is the section color passed through ColorsUtils.darken with 12.
                getInt(SECTION_COLOR).let {
                    setSectionColor(it)
                    setSectionColorDark(ColorsUtils.darken(it, 12))
                }
            }
            arguments?.run {
                getString(SECTION_TITLE)?.run { setSectionTitle(this) }
            }
            arguments?.run {
                showNavig = getBoolean(SHOW_NAVIGATION)
            }
            // Restores the sections saved by onSaveInstanceState; a value of any other type leaves
            // last null.
            savedInstanceState?.run {
                val serializable = getSerializable("last")
                @Suppress("UNCHECKED_CAST")
                last = serializable as? ArrayList<SectionFull>
            }

            // Only this fragment posts to full, and it replaces mapViewModel.filteredSections
            // below, so initMapbox and the navigate action both wait on this data.
            val full = MutableLiveData<List<SectionFull>>()
            var placeholder = false
            val sectionFull = SectionFull().also { sectionFull ->
                arguments?.getSerializable(ITEM_FULL)?.let { items ->
                    (items as? ArrayList<ItemFull>)?.run {
                        // An empty list is set on sectionFull as it is and still posted right
                        // away.
                        if (this.size > 0) {
                            val item = this[0]
                            // A first item with guid -1 marks a placeholder list. The real items
                            // load through the view model from ITEM_GUIDS, and full is posted only
                            // when itemsEager has set them on sectionFull.
                            if (item.guid == -1L) {
                                placeholder = true
                                // take from ITEM_GUIDS
                                arguments?.run {
                                    getLongArray(ITEM_GUIDS)?.let {
                                        mapViewModel.itemGuids.postValue(it.toCollection(ArrayList()))
                                    }
                                }
                                // Each new itemsEager value replaces the items and posts again,
                                // but initMapbox and the navigate action observe only once.
                                mapViewModel.itemsEager.observe(this@SectionMapFragment, {
                                    sectionFull.items = it
                                    full.postValue(listOf(sectionFull))
                                })
                            } else {
                                // normal
                                sectionFull.items = this
                            }
                        } else {
                            sectionFull.items = this
                        }
                    }
                }
            }
            // A placeholder list posts nothing here, so the map waits until itemsEager delivers
            // the real items.
            if (!placeholder) full.postValue(listOf(sectionFull))
            mapViewModel.filteredSections = full

            val gpx = mapViewModel.gpxPath
            // With no PATH argument an empty string is posted, so the zipped observer in
            // initMapbox still gets a path value.
            val path = arguments?.getString(PATH) ?: ""
            gpx.postValue(path)
        } catch (e: Exception) {
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(getSectionColor(), getSectionTitle(), true)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The navigate item exists only when SHOW_NAVIGATION was true in the arguments.
        if (showNavig) {
            createMenuItem(getString(R.string.navigate), Icon("assets://navigate", appContext.getETColor(R.color.toolbarMenuItemTint)).drawable) {
                activity?.let {
                    // Reads the current sections once and navigates to the first item of the first
                    // section, and only if that item has both coordinates.
                    mapViewModel.filteredSections?.observeOnce(Observer<List<SectionFull>> { sections ->
                        // there must be first at the postprocessed list
                        sections.firstOrNull()?.items?.firstOrNull()?.let { item ->
                            if (item.longitude != null && item.latitude != null && activity != null) {
                                navigateFromHeretoB(activity!!, item.latitude!!.toDouble(), item.longitude!!.toDouble(), getSectionTitle())
                            }
                        }
                    })
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // General MapBox
    /////////////////////////////////////////////////////////////////////////

    override fun initMapbox(first: Boolean) {
        // first check, if we are still ok
        if (context == null || getMapBoxMap() == null) return
        // Turns on the location component once the current style has loaded.
        getMapBoxMap()?.getStyle {
            // enable location
            enableLocationComponent(it)
        }
        getMapBoxMap()?.uiSettings?.apply {
            isRotateGesturesEnabled = false
            isAttributionEnabled = false
            isLogoEnabled = false
        }
        // All sources and layers are added only after this style has loaded, because logic needs
        // its Style.
        getMapBoxMap()?.setStyle("mapbox://styles/mapbox/streets-v11") { style ->
            // Init map
            mapViewModel.run {
                // Fires once after both the sections and the GPX path have a value, so each style
                // load runs logic a single time.
                filteredSections?.zip(gpxPath)?.observeOnce(Observer {
                    last = it.first
                    logic(it.first, it.second, style)
                })
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        last?.let { outState.putSerializable("last", ArrayList(it)) }
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds the marker source, the track line and the four layers, then picks the camera; it must
     * run inside the style-loaded callback, because it adds sources and layers to that style.
     */
    fun logic(sections: List<SectionFull>?, gpx: String?, style: Style) {
        val builder = LatLngBounds.Builder()
        var cnt = 0
        // Fallback center, used only when no item has both coordinates and no camera was saved.
        var lastMarker = LatLng().apply {
            latitude = 49.3088
            longitude = 14.1475
        }

        // add features
        val features = mutableListOf<Feature>()
        // Only the first section is drawn; any further sections are ignored.
        sections?.run {
            this.firstOrNull()?.run {
                this.items?.apply {
                    forEach {
                        // 1.add feature
                        val properties = JsonObject()
                        val iconUrl = it.iconUrl
                        // Items that lack a longitude or a latitude get no feature and do not
                        // count towards cnt.
                        lets(it.longitude, it.latitude) { lng, lat ->
                            lastMarker = LatLng(lat.toDouble(), lng.toDouble())
                            builder.include(lastMarker)
                            cnt++
                            properties.addProperty(PROPERTY_TITLE, it.title)
                            properties.addProperty(PROPERTY_GUID, it.guid.toString())
                            properties.addProperty(PROPERTY_TEXT, TextMaker.subtitle(it))
                            // With no thumbnail the icon URL is stored with the prefix "xxx_",
                            // which addBubble checks for and strips to choose an icon instead of
                            // an image.
                            properties.addProperty(PROPERTY_THUMB_IMAGE, it.thumbnailPath?.value
                                    ?: "xxx_$iconUrl")
                            val point = Point.fromLngLat(lng.toDouble(), lat.toDouble())
                            features.add(Feature.fromGeometry(point, properties))
                        }
                        // 2.add marker
                        style.addImage(MAP_MARKER + it.guid, getMarkerBitmap(it, iconUrl))
                    }
                }
            }
        }
        this.featureCollection = FeatureCollection.fromFeatures(features)
        this.symbolSource = GeoJsonSource(SYMBOL_SOURCE_ID, featureCollection)
        this.symbolSource?.apply {
            this@SectionMapFragment.getMapBoxMap()?.style?.addSource(this)
        }

        // line
        var gpxPoints: MutableList<Point> = mutableListOf()
        var all: List<Pair<Double?, Double?>>? = null
        // Only the first segment of the first trek becomes the line; points missing either
        // coordinate are skipped but still widen no bounds.
        PreparatorUtils.getGpxFile(gpx)?.let { file ->
            file.treks?.firstOrNull()?.trekSegments?.firstOrNull()?.run {
                this.trekPoints?.let { list ->
                    all = list.map { it.latitude to it.longitude }
                }
            }
        }
        all?.forEach {
            lets(it.first, it.second) { lat, lng ->
                builder.include(LatLng(lat, lng))
                val point = Point.fromLngLat(lng, lat)
                gpxPoints.add(point)
            }
        }
        style.addSource(GeoJsonSource(LINE_SOURCE_ID, FeatureCollection.fromFeatures(arrayOf(
                Feature.fromGeometry(LineString.fromLngLats(gpxPoints))))))
        // Layers stack in the order they are added, so the track sits beneath the markers and the
        // bubbles sit on top of both.
        setupLineLayer()
        setUpSymbolLayer()
        setupBubbleLayer()
        setupClickListeners()

        // Example: with no saved camera, three located items fit their bounds with 100 of padding;
        // one item is centered at zoom 13; none falls back to the default center. The bounds
        // include track points too, but only located items count in cnt.
        if (camPos != null) {
            getMapBoxMap()?.cameraPosition = camPos
        } else if (cnt > 1) {
            getMapBoxMap()?.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
        } else {
            getMapBoxMap()?.moveCamera(CameraUpdateFactory.newLatLngZoom(lastMarker, 13.0))
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  Markers
    /////////////////////////////////////////////////////////////////////////

    private fun mergeToPin(back: Bitmap, front: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(back.width, back.height, back.config)
        val canvas = Canvas(result)
        val widthBack = back.width
        val widthFront = front.width
        // The front image is offset by a quarter of half the width difference, e.g. a back 100
        // wide and a front 60 wide give move 20, so it is drawn at (5, 5); integer division drops
        // odd remainders.
        val move = (widthBack - widthFront) / 2
        canvas.drawBitmap(back, 0f, 0f, null)
        canvas.drawBitmap(front, (move / 4f), (move / 4f), null)
        return result
    }

    private fun setupLineLayer() {
        val layer = LineLayer(LINE_LAYER_ID, LINE_SOURCE_ID)
        // Track line five wide in a fixed blue, independent of the section color.
        layer.setProperties(lineWidth(5.0f), lineColor(Color.parseColor("#004677")))
        getMapBoxMap()?.style?.addLayer(layer)
    }

    private fun setUpSymbolLayer() {
        val symbolLayer = SymbolLayer(SYMBOL_LAYER_ID, SYMBOL_SOURCE_ID);
        // Each marker shows the image "map-marker-" plus its guid; features start with no
        // PROPERTY_SELECTED, so they match the default size 1.0, and only the string "true" scales
        // a marker to 1.5.
        symbolLayer.withProperties(
                iconImage(Expression.concat(Expression.literal(MAP_MARKER), Expression.get(PROPERTY_GUID))),
                iconAllowOverlap(true),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(
                        Expression.match(
                                Expression.toString(Expression.get(PROPERTY_SELECTED)),
                                Expression.literal(1.0f),
                                Expression.stop("true", 1.5f)
                        )
                )
        )
        getMapBoxMap()?.style?.addLayer(symbolLayer)
    }

    private fun setupBubbleLayer() {
        // The "{PROPERTY_GUID}" token names the image registered by addBubble under the raw guid,
        // and the filter shows a bubble only for the feature whose PROPERTY_SELECTED is true.
        getMapBoxMap()?.style?.addLayer(
                SymbolLayer(BUBBLE_LAYER_ID, SYMBOL_SOURCE_ID)
                        .withProperties(
                                iconImage("{" + PROPERTY_GUID + "}"),
                                iconAnchor(Property.ICON_ANCHOR_BOTTOM_RIGHT),
                                iconOffset(arrayOf(150f, (-12f).getDp()))
                        )
                        .withFilter(Expression.eq(Expression.get(PROPERTY_SELECTED), Expression.literal(true)))
        )
    }

    /**
     * Re-sends the whole collection, since changing feature properties in memory does not update
     * what the map shows.
     */
    private fun refreshSymbolSource() {
        symbolSource?.let {
            featureCollection?.let { collection ->
                it.setGeoJson(collection)
            }
        }
    }

    fun setupClickListeners() {
        getMapBoxMap()?.let { map ->
            map.addOnMapClickListener { point ->
                val screenPoint = map.projection.toScreenLocation(point)
                // The bubble layer is checked first, so a tap on a bubble that covers a marker
                // opens the detail instead of reselecting.
                val list = map.queryRenderedFeatures(screenPoint, BUBBLE_LAYER_ID)
                if (list.isNotEmpty()) {
                    val feature = list[0]
                    handleClickBubble(feature)
                } else {
                    handleClickIcon(screenPoint)
                }
                // Returning true consumes the click, so no other map click listener acts on it.
                true
            }
        }
    }

    private fun handleClickBubble(feature: Feature) {
        // A guid that cannot be parsed becomes 0, and navigation still goes ahead with that value.
        val guid: Long = try {
            feature.getStringProperty(PROPERTY_GUID).toLong()
        } catch (e: Exception) {
            0
        }
        if (activity != null) {
            getNavigator()?.navigateToDetail(guid = guid, sectionColor = getSectionColor())
        }
    }

    private fun handleClickIcon(screenPoint: PointF) {
        val features = getMapBoxMap()?.queryRenderedFeatures(screenPoint, SYMBOL_LAYER_ID)
        // A tap on empty map clears the selection; a tap on stacked markers selects only the first
        // one returned.
        if (!features.isNullOrEmpty()) {
            setSelected(features[0])
        } else {
            deselectAll()
            refreshSymbolSource()
        }
    }

    private fun setSelected(feature: Feature) {
        // The bubble image must be added before refreshSymbolSource, so the bubble layer can find
        // the image named by the guid when the feature turns selected.
        deselectAll()
        addBubble(feature)
        selectFeature(feature)
        val zoom = getMapBoxMap()?.cameraPosition?.zoom
        animateCameraToSelection(feature, zoom)
        refreshSymbolSource()
    }

    private fun selectFeature(feature: Feature) {
        featureCollection?.features()?.forEach {
            // Compares the guid properties as JSON values, so every feature with the same guid is
            // selected together.
            if (it.getProperty(PROPERTY_GUID) == feature.getProperty(PROPERTY_GUID)) {
                it.properties()?.addProperty(PROPERTY_SELECTED, true)
            }
        }
    }

    private fun deselectAll() {
        featureCollection?.features()?.forEach {
            it.properties()?.addProperty(PROPERTY_SELECTED, false)
        }
    }

    /**
     * Renders the info window for a feature into a bitmap and adds it to the style under the
     * feature's guid, the id the bubble layer looks up.
     */
    fun addBubble(feature: Feature) {
        val view = LayoutInflater.from(context).inflate(R.layout.info_window_layout, null)
        val guid = feature.getStringProperty(PROPERTY_GUID)
        val title = feature.getStringProperty(PROPERTY_TITLE)
        val text = feature.getStringProperty(PROPERTY_TEXT)
        val thumb = feature.getStringProperty(PROPERTY_THUMB_IMAGE)
        view.findViewById<TextView>(R.id.titleTextView).text = title
        view.findViewById<TextView>(R.id.textTextView).text = text
        // Is it icon?
        if (thumb == "") {
            view.findViewById<AppCompatImageView>(R.id.thumbAppCompactImageView).visibility = View.GONE
        } else {
            if (thumb.startsWith("xxx_")) {
                // icon
                val icon = thumb.substring(4)
                val item = Icon(icon, getSectionColor())
                view.findViewById<AppCompatImageView>(R.id.thumbAppCompactImageView).setImageDrawable(item.drawable)
            } else {
                // image
                val i = PreparatorUtils.getImageToLoadByGlide(thumb)
                if (i is Bitmap) {
                    view.findViewById<AppCompatImageView>(R.id.thumbAppCompactImageView).setImageBitmap(i)
                } else if (i != null) {
                    val file = i as? File
                    file?.let {
                        view.findViewById<AppCompatImageView>(R.id.thumbAppCompactImageView).setImageBitmap(
                                BitmapFactory.decodeFile(file.absolutePath))
                    }
                }
            }
        }

        // The view is inflated without a parent, then turned into the bubble bitmap by
        // SymbolGenerator.generate.
        getMapBoxMap()?.style?.addImage(guid, SymbolGenerator.generate(view))
        if (viewMap == null) {
            viewMap = hashMapOf()
        }
        viewMap?.put(title, view)
    }

    /**
     * Builds one marker bitmap: the item's thumbnail if it has one, otherwise its icon, inside a
     * frame tinted with the section color.
     */
    private fun getMarkerBitmap(item: Item, iconUrl: String): Bitmap {
        val view = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
        val value = item.thumbnailPath?.value
        if (value != null) {
            // As in addBubble, a Bitmap is used directly and a File is decoded, while any other
            // result leaves the thumbnail empty.
            val i = PreparatorUtils.getImageToLoadByGlide(value)
            if (i is Bitmap) {
                view.findViewById<CircleImageView>(R.id.imageThumb).setImageBitmap(i)
            } else if (i != null) {
                (i as? File)?.let {
                    val decoded = BitmapFactory.decodeFile(it.absolutePath)
                    view.findViewById<CircleImageView>(R.id.imageThumb).setImageBitmap(decoded)
                }
            }
        } else {
            val i = Icon(iconUrl)
            view.findViewById<CircleImageView>(R.id.imageThumb).setImageDrawable(i.drawable)
        }
        ImageViewCompat.setImageTintList(view.findViewById<AppCompatImageView>(R.id.markerFrame), ColorStateList.valueOf(getSectionColor()))
        return SymbolGenerator.generate(view)
    }
}
