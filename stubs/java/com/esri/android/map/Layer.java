package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.Rest;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonNode;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for ArcGIS Runtime for Android 10.x Layer: keeps url, name, spatial reference and extents,
 * and tells its status listener once, on the main thread, that it has initialized (or failed to).
 * Inside a MapView that message waits until the map itself has loaded from its first layer.
 */
public abstract class Layer {
	private static final AtomicLong HANDLES = new AtomicLong();

	protected long nativeHandle;
	private final String url;
	private String name;
	private SpatialReference spatialReference;
	private Envelope fullExtent;
	private Envelope initialExtent;
	private volatile STATUS status = STATUS.UNINITIALIZED;
	private boolean reported;
	private OnStatusChangedListener listener;
	MapView mapView;

	protected Layer(String url) {
		this.url = url;
	}

	public long getID() {
		return nativeHandle;
	}

	protected long create() {
		return HANDLES.incrementAndGet();
	}

	public String getUrl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	protected void setDefaultSpatialReference(SpatialReference sr) {
		spatialReference = sr;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	protected void setFullExtent(Envelope extent) {
		fullExtent = extent;
	}

	public Envelope getFullExtent() {
		return fullExtent;
	}

	protected void setInitialExtent(Envelope extent) {
		initialExtent = extent;
	}

	public Envelope getInitialExtent() {
		return initialExtent != null ? initialExtent : fullExtent;
	}

	public ExecutorService getServiceExecutor() {
		return Rest.EXECUTOR;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.listener = listener;
	}

	public STATUS getStatus() {
		return status;
	}

	/**
	 * Reads the service's {@code ?f=json} in the background: its spatial reference and extents, then
	 * what {@link #readService} takes from it; then reports INITIALIZED, or INITIALIZATION_FAILED.
	 */
	protected void loadService(final UserCredentials credentials) {
		getServiceExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					JsonNode json = Rest.getJson(url, new LinkedHashMap<String, Object>(), credentials);
					setDefaultSpatialReference(Rest.spatialReference(Rest.wkid(json)));
					setFullExtent(Rest.envelope(json.get("fullExtent")));
					setInitialExtent(Rest.envelope(json.get("initialExtent")));
					readService(json);
					initLayer();
				} catch (Exception e) {
					changeStatus(STATUS.INITIALIZATION_FAILED);
				}
			}
		});
	}

	/** What a service layer takes from its description beyond the spatial reference and extents. */
	protected void readService(JsonNode json) {
	}

	/** Marks the layer set up; subclasses call it once their service description is in. */
	protected void initLayer() {
		if (nativeHandle == 0)
			nativeHandle = create();
		changeStatus(STATUS.INITIALIZED);
	}

	protected void changeStatus(STATUS newStatus) {
		status = newStatus;
		if (newStatus == STATUS.UNINITIALIZED)
			return;
		Rest.onMain(new Runnable() {
			@Override
			public void run() {
				if (mapView != null)
					mapView.layerStatusChanged();
				else
					report();
			}
		});
	}

	/** Sets the status without telling anyone (client-side layers are ready when built). */
	void ready() {
		nativeHandle = create();
		status = STATUS.INITIALIZED;
		reported = true;
	}

	/** Tells the listener, once, of an INITIALIZED or failed status. Main thread only. */
	void report() {
		if (reported || status == STATUS.UNINITIALIZED)
			return;
		reported = true;
		if (listener != null)
			listener.onStatusChanged(this, status);
	}
}
