// Stand-in for the Mapbox Maps SDK, whose native renderer cannot load here: the map keeps style, camera and click listeners.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    private Style style;
    private final List<Style.OnStyleLoaded> styleCallbacks = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final Projection projection = new Projection(this);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(), 0.0);
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();

    /** The stand-in's screen, whatever the view's size: 512 x 512 px, the camera target at its centre. */
    public static final int SCREEN_SIZE = 512;

    public Style getStyle() { return style; }
    public UiSettings getUiSettings() { return uiSettings; }
    public LocationComponent getLocationComponent() { return locationComponent; }
    public Projection getProjection() { return projection; }
    public CameraPosition getCameraPosition() { return cameraPosition; }
    public void setCameraPosition(CameraPosition cameraPosition) { this.cameraPosition = cameraPosition; }
    public List<OnMapClickListener> getOnMapClickListeners() { return onMapClickListeners; }

    /** Runs the callback now if a style is loaded, else once setStyle has loaded one. */
    public void getStyle(Style.OnStyleLoaded callback) {
        if (style != null) callback.onStyleLoaded(style);
        else styleCallbacks.add(callback);
    }

    /** The style "loads" at once: a new empty Style with that uri. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        style = new Style(uri);
        callback.onStyleLoaded(style);
        for (Style.OnStyleLoaded waiting : styleCallbacks) waiting.onStyleLoaded(style);
        styleCallbacks.clear();
    }

    public void moveCamera(CameraUpdate update) { cameraPosition = update.getCameraPosition(this); }
    public void animateCamera(CameraUpdate update) { moveCamera(update); }
    public void addOnMapClickListener(OnMapClickListener listener) { onMapClickListeners.add(listener); }

    /** Features of each layer's GeoJSON source whose Point lies within 5 px of the screen point, layer filter applied. */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> result = new ArrayList<>();
        for (String id : layerIds) {
            Layer layer = style == null ? null : style.getLayer(id);
            Source source = layer == null ? null : style.getSource(layer.getSourceId());
            if (!(source instanceof GeoJsonSource) || ((GeoJsonSource) source).getFeatureCollection() == null) continue;
            for (Feature feature : ((GeoJsonSource) source).getFeatureCollection().features()) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point p = (Point) feature.geometry();
                PointF screen = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                boolean near = Math.abs(screen.x - point.x) <= 5 && Math.abs(screen.y - point.y) <= 5;
                if (near && (layer.getFilter() == null || Boolean.TRUE.equals(layer.getFilter().evaluate(feature)))) result.add(feature);
            }
        }
        return result;
    }
}
