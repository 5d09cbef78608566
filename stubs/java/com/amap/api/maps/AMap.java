// Stand-in for the AMap map controller (outside SDK): keeps the camera, the markers and the my-location point
// in memory; camera, location-source and click listeners are called on the main Looper.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 20f;
	private static final int TAP_RADIUS = 40;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = 1;
	private Location myLocation;
	private boolean trafficEnabled;

	// Type 1 centres the map on the first fix, the other types follow every fix.
	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			boolean first = myLocation == null;
			myLocation = location;
			if (first || myLocationType != 1) {
				moveCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), Float.NaN, null, 0));
			}
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
		if (myLocationEnabled) {
			activateLocationSource();
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (myLocationEnabled && !enabled && locationSource != null) {
			locationSource.deactivate();
		}
		boolean activate = enabled && !myLocationEnabled;
		myLocationEnabled = enabled;
		if (activate) {
			activateLocationSource();
		}
	}

	private void activateLocationSource() {
		handler.post(() -> {
			if (myLocationEnabled && locationSource != null) {
				locationSource.activate(locationListener);
			}
		});
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public Location getMyLocation() {
		return myLocation;
	}

	/**
	 * Only the flag is kept; the SDK's map draws a live traffic layer while it is on.
	 */
	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition moved = update.apply(camera, view.getWidth(), view.getHeight());
		final CameraPosition position = new CameraPosition(moved.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom)));
		camera = position;
		handler.post(() -> {
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(position);
				cameraChangeListener.onCameraChangeFinish(position);
			}
		});
	}

	// Nothing is drawn, so the camera moves at once.
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	// A tap on the map view: the top visible marker near it is clicked (a second tap on a marker whose info
	// window is shown clicks the info window), otherwise the map is clicked at the tapped point.
	void tap(float x, float y) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			if (marker.isVisible() && Math.hypot(p.x - x, p.y - y) <= TAP_RADIUS) {
				clickMarker(marker);
				return;
			}
		}
		hideInfoWindows();
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
		}
	}

	private void clickMarker(Marker marker) {
		if (marker.isInfoWindowShown()) {
			if (infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick(marker);
			}
		} else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			hideInfoWindows();
			marker.showInfoWindow();
			// The adapter's views are only asked for and then dropped, whereas the SDK draws the
			// returned view as the info window.
			if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
				infoWindowAdapter.getInfoContents(marker);
			}
		}
	}

	private void hideInfoWindows() {
		for (Marker marker : markers) {
			marker.hideInfoWindow();
		}
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
