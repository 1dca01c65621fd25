package com.esri.android.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.Rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x MapView. It draws no tiles; it keeps its layers and
 * the view's centre and resolution (map units per pixel), from which extent and scale follow, and
 * turns screen pixels into map points and back. The map loads from its first layer that initializes
 * (its spatial reference, first extent and, for a tiled layer, its scales). Zooming halves or doubles
 * the resolution, no further in than the max scale. A touch is a single tap where it lifts; nothing
 * pans. An unmeasured view (0x0) counts as 480x800 pixels.
 */
public class MapView extends FrameLayout {
	private static final int FALLBACK_WIDTH = 480;
	private static final int FALLBACK_HEIGHT = 800;
	private static final double METRES_PER_INCH = 0.0254;
	private static final double METRES_PER_DEGREE = 111319.49;

	private final List<Layer> layers = new ArrayList<Layer>();
	private SpatialReference spatialReference;
	private boolean loaded;
	private double centerX, centerY, resolution = Double.NaN;
	/** Scale per unit of resolution: from the base map's levels, else 96 dpi in metres or degrees. */
	private double scalePerResolution;
	private double maxScale;
	private Callout callout;
	private OnSingleTapListener onSingleTapListener;
	private OnZoomListener onZoomListener;

	public MapView(Context context) {
		super(context);
	}

	public int addLayer(Layer layer) {
		if (layer.mapView != null && layer.mapView != this)
			layer.mapView.layers.remove(layer);
		if (!layers.contains(layer))
			layers.add(layer);
		layer.mapView = this;
		// A layer that is ready already is told later, from the message loop, as the runtime does:
		// never while the caller is still setting the map up.
		if (layer.getStatus() != STATUS.UNINITIALIZED)
			Rest.onMain(new Runnable() {
				@Override
				public void run() {
					layerStatusChanged();
				}
			});
		return layers.indexOf(layer);
	}

	public void removeLayer(Layer layer) {
		if (layers.remove(layer))
			layer.mapView = null;
	}

	public void removeAll() {
		for (Layer layer : layers)
			layer.mapView = null;
		layers.clear();
		getCallout().hide();
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public void recycle() {
		removeAll();
	}

	/**
	 * Main thread: a layer's status is final. The map loads from the first layer in order that
	 * initialized (waiting while an earlier one is still pending); then every layer is told.
	 */
	void layerStatusChanged() {
		if (!loaded) {
			boolean pending = false;
			for (Layer layer : layers) {
				if (layer.getStatus() == STATUS.INITIALIZED) {
					loadFrom(layer);
					break;
				}
				if (layer.getStatus() == STATUS.UNINITIALIZED) {
					pending = true;
					break;
				}
			}
			if (pending)
				return;
		}
		for (Layer layer : new ArrayList<Layer>(layers))
			layer.report();
	}

	private void loadFrom(Layer base) {
		loaded = true;
		spatialReference = base.getSpatialReference();
		int wkid = spatialReference == null ? 0 : spatialReference.getID();
		scalePerResolution = 96 / METRES_PER_INCH * (wkid >= 4000 && wkid < 5000 ? METRES_PER_DEGREE : 1);
		if (base instanceof TiledServiceLayer && ((TiledServiceLayer) base).getTileInfo() != null) {
			TiledServiceLayer.TileInfo info = ((TiledServiceLayer) base).getTileInfo();
			double[] scales = info.getScales(), resolutions = info.getResolutions();
			if (scales != null && resolutions != null && scales.length > 0 && resolutions.length == scales.length) {
				scalePerResolution = scales[0] / resolutions[0];
				maxScale = scales[0];
				for (double s : scales)
					maxScale = Math.min(maxScale, s);
			}
		}
		if (Double.isNaN(resolution) && base.getInitialExtent() != null)
			setExtent(base.getInitialExtent());
	}

	public boolean isLoaded() {
		return loaded && !Double.isNaN(resolution);
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	private int width() {
		return getWidth() > 0 ? getWidth() : FALLBACK_WIDTH;
	}

	private int height() {
		return getHeight() > 0 ? getHeight() : FALLBACK_HEIGHT;
	}

	/** Shows the geometry's envelope whole, centred, at the view's aspect. */
	public void setExtent(Geometry geometry) {
		if (geometry == null || geometry.isEmpty())
			return;
		Envelope env = new Envelope();
		geometry.queryEnvelope(env);
		Point c = env.getCenter();
		centerX = c.getX();
		centerY = c.getY();
		double r = Math.max(env.getWidth() / width(), env.getHeight() / height());
		if (r > 0)
			resolution = r;
	}

	public Polygon getExtent() {
		Polygon p = new Polygon();
		if (Double.isNaN(resolution))
			return p;
		double hw = width() * resolution / 2, hh = height() * resolution / 2;
		p.startPath(centerX - hw, centerY - hh);
		p.lineTo(centerX - hw, centerY + hh);
		p.lineTo(centerX + hw, centerY + hh);
		p.lineTo(centerX + hw, centerY - hh);
		p.closeAllPaths();
		return p;
	}

	public Point getCenter() {
		return Double.isNaN(resolution) ? null : new Point(centerX, centerY);
	}

	public void centerAt(Point point, boolean animated) {
		if (point == null || point.isEmpty())
			return;
		centerX = point.getX();
		centerY = point.getY();
	}

	public double getResolution() {
		return resolution;
	}

	public double getScale() {
		return resolution * (scalePerResolution > 0 ? scalePerResolution : 96 / METRES_PER_INCH);
	}

	public double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}

	public void zoomin(boolean animated) {
		zoom(2);
	}

	public void zoomout(boolean animated) {
		zoom(0.5);
	}

	private void zoom(double factor) {
		if (Double.isNaN(resolution))
			return;
		float px = width() / 2f, py = height() / 2f;
		if (onZoomListener != null)
			onZoomListener.preAction(px, py, factor);
		double r = resolution / factor;
		double perRes = scalePerResolution > 0 ? scalePerResolution : 96 / METRES_PER_INCH;
		if (maxScale > 0 && r * perRes < maxScale)
			r = maxScale / perRes;
		resolution = r;
		if (onZoomListener != null)
			onZoomListener.postAction(px, py, factor);
	}

	/** Screen pixel (x right, y down) to map point; null before the map has an extent. */
	public Point toMapPoint(float x, float y) {
		if (Double.isNaN(resolution))
			return null;
		return new Point(centerX + (x - width() / 2.0) * resolution, centerY - (y - height() / 2.0) * resolution);
	}

	/** Map point to screen pixel (as a Point); null before the map has an extent. */
	public Point toScreenPoint(Point mapPoint) {
		if (Double.isNaN(resolution) || mapPoint == null)
			return null;
		return new Point(width() / 2.0 + (mapPoint.getX() - centerX) / resolution,
				height() / 2.0 - (mapPoint.getY() - centerY) / resolution);
	}

	public Callout getCallout() {
		if (callout == null)
			callout = new Callout(this);
		return callout;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		onSingleTapListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		onZoomListener = listener;
	}

	public void setOnPanListener(OnPanListener listener) {
	}

	public void pause() {
	}

	public void unpause() {
	}

	public void setEsriLogoVisible(boolean visible) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && onSingleTapListener != null)
			onSingleTapListener.onSingleTap(event.getX(), event.getY());
		return true;
	}
}
