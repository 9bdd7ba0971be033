package ru.alleno.apwnd.controls;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.StrictMode;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;

import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.MarkerInfoWindow;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.bonuspack.routing.MapQuestRoadManager;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.bonuspack.routing.RoadNode;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import ru.alleno.apgps.utils.Utils;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.utils.Navigation;

/**
 * Используется для отображения карт. Добавляет формам дополнительные
 * возможности отображения информации <br>
 * 
 */

@TargetApi(11)
public class MapBox extends MapView {

	private static final String TAG = "agentp2";

	private ViewMeasures _measures = new ViewMeasures(this);

	public MapBox(Context context) {
		super(context);
		setTileSource(TileSourceFactory.MAPNIK);
		setClickable(true);
		setBuiltInZoomControls(true);
		// Starts at zoom level 20.
		getController().setZoom(20);
		setUseDataConnection(true);
		setMultiTouchControls(true);

		// This thread policy allows everything. setRoute and routeBetweenPositions request roads
		// synchronously on whichever thread calls them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	public MapBox(Context context, int leftVal, int topVal, int width,
			int height) {
		this(context);
		_measures.setMeasures(leftVal, topVal, width, height);
	}

	private boolean _isSelected = false;

	/**
	 * Возвращает true, если элемент выбран.
	 * 
	 * @return Значение, указывающее, выбран ли элемент.
	 * 
	 */
	public boolean getSelected() {
		return _isSelected;
	}

	/**
	 * Устанавливает значение, указывающее, выбран ли элемент.
	 * 
	 * @param value
	 *            Значение, указывающее, выбран ли элемент.
	 * 
	 */
	@Override
	public void setSelected(boolean value) {
		_isSelected = value;
		super.setSelected(_isSelected);
	}

	public ViewMeasures getMeasures() {
		return _measures;
	}

	private ProgressDialog _dialog = null;
	/**
	 * Field initializers run after the MapView constructor, so getContext already returns the
	 * context here.
	 */
	private Navigation _navi = new Navigation(getContext(), this);

	public boolean getUsingGPS() {
		return _navi.getGPSUsage();
	}

	public void useGPS(boolean value) {
		if (value)
			_navi.connectToGPS();
		else
			_navi.disconnectFromGPS();
	}

	private Polyline _marketPlacesLineOverlay = null;
	private RadiusMarkerClusterer _marketPlacesMarkersOverlay = null;
	private Polyline _routeLineOverlay = null;
	private RadiusMarkerClusterer _routeOverlayMarkers = null;

	private boolean _isMarketsOverlayShowing = true;
	private boolean _isMarketsOverlayMarkersShowing = true;
	private boolean _isRouteOverlayShowing = true;
	private boolean _isRouteOverlayMarkersShowing = true;

	/*
	 * Скрывает/показывает слои
	 */
	private void overlayHider(boolean val, Overlay overlay) {
		// Only the given overlay instance is toggled. An overlay that is not in the list, such as
		// one not built yet, changes nothing, but the view still redraws.
		for (Overlay o : getOverlays()) {
			if (o == overlay) {
				o.setEnabled(val);
			}
		}
		invalidate();
	}

	/**
	 * Возвращает текущее положение слоя маршрутов
	 * 
	 * @return {@code true}
	 * если слой отображается, {@code false} иначе.
	 */
	public boolean getShowMarketsOverlay() {
		return _isMarketsOverlayShowing;
	}

	/**
	 * Задает положение слоя маршрутов на карте
	 * 
	 * @param value
	 *            {@code true} если слой необходимо отобразить, {@code false}
	 *            иначе
	 */
	public void showMarketsOverlay(boolean value) {
		_isMarketsOverlayShowing = value;
		overlayHider(value, _marketPlacesLineOverlay);
	}

	/**
	 * Возвращает текущее положение слоя маркеров на маршруте
	 * 
	 * @return {@code true}
	 * если слой отображается, {@code false} иначе.
	 */
	public boolean getShowMarketsOverlayMarkers() {
		return _isMarketsOverlayMarkersShowing;
	}

	/**
	 * Задает положение слоя маркеров на карте
	 * 
	 * @param value
	 *            {@code true} если слой необходимо отобразить, {@code false}
	 *            иначе
	 */
	public void showMarketsOverlayMarkers(boolean value) {
		_isMarketsOverlayMarkersShowing = value;
		overlayHider(value, _marketPlacesMarkersOverlay);
	}

	/**
	 * Возвращает текущее положение слоя маршрута
	 * 
	 * @return {@code true}
	 * если слой отображается, {@code false} иначе.
	 */
	public boolean getShowRouteOverlay() {
		return _isRouteOverlayShowing;
	}

	/**
	 * Задает положение слоя маршрута на карте
	 * 
	 * @param value
	 *            {@code true} если слой необходимо отобразить, {@code false}
	 *            иначе
	 */
	public void showRouteOverlay(boolean value) {
		_isRouteOverlayShowing = value;
		overlayHider(value, _routeLineOverlay);
	}

	/**
	 * Возвращает текущее положение слоя маркеров маршрута
	 * 
	 * @return {@code true}
	 * если слой отображается, {@code false} иначе.
	 */
	public boolean getShowRouteOverlayMarkers() {
		return _isRouteOverlayMarkersShowing;
	}

	/**
	 * Задает положение слоя маркеров маршрута на карте
	 * 
	 * @param value
	 *            {@code true} если слой необходимо отобразить, {@code false}
	 *            иначе
	 */
	public void showRouteOverlayMarkers(boolean value) {
		_isRouteOverlayMarkersShowing = value;
		overlayHider(value, _routeOverlayMarkers);
	}

	/**
	 * Центрирует карту на текущем местоположении
	 */
	public void currentPosition() {
		_navi.currentPosition();
	}

	/**
	 * Очищает карту
	 */
	public void clear() {
		getOverlays().clear();
		getOverlays().add(_navi.locationMarker);
		if (this.getParent() != null)
			((ViewGroup) this.getParent()).removeView(_navi.copyrightLayout);
		invalidate();
	}

	// Блокирование экрана при работе с GPS/маршрутами
	private void blockScreen(boolean value) {
		// The context must be an Activity, otherwise this cast throws.
		final Activity activity = (Activity) getContext();
		final boolean show = value;
		// The dialog is created, shown and dismissed on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_dialog == null) {
					_dialog = new ProgressDialog(getContext());
					_dialog.setTitle(R.string.navi_gps_routing_in_progress_title);
					_dialog.setMessage(getContext().getString(
							R.string.navi_gps_routing_in_progress));
					_dialog.setCancelable(false);
				}
				if (show)
					_dialog.show();
				else
					_dialog.dismiss();
			}
		});
	}

	/**
	 * Задает новый маршрут для отображения на карте Используется для получения
	 * маршрута на основе данных MapQuest
	 * 
	 * @param slat
	 *            начальная точка - широта
	 * @param slon
	 *            начальная точка - долгота
	 * @param dlat
	 *            конечная точка - широта
	 * @param dlon
	 *            конечная точка - долгота
	 */
	public void setRoute(double slat, double slon, double dlat, double dlon) {
		blockScreen(true);
		_navi.setMapQuestTerms();
		ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
		Location lStart = Utils.convertToDegrees(slat, slon);
		Location lFinish = Utils.convertToDegrees(dlat, dlon);
		// If either point fails to convert, an empty waypoint list is passed to getRoad.
		if (lStart != null && lFinish != null) {
			waypoints.add(new GeoPoint(lStart));
			waypoints.add(new GeoPoint(lFinish));
		}
		RoadManager roadManager = new MapQuestRoadManager(getApiKey());
		// Asks the service for the shortest route rather than the fastest.
		roadManager.addRequestOption("routeType=shortest");
		final Road road = roadManager.getRoad(waypoints);
		// With no road, the dialog is dismissed and no overlays are added.
		if (road == null) {
			Log.d(TAG, "Road is NULL");
			blockScreen(false);
		} else {
			_routeLineOverlay = RoadManager.buildRoadOverlay(road, getContext());
			_routeLineOverlay.setColor(getResources().getColor(
					R.color.navi_routecolor));
			_routeOverlayMarkers = new RadiusMarkerClusterer(getContext());
			_routeOverlayMarkers.setIcon(((BitmapDrawable) _navi
					.getMarkerDrawable(true)).getBitmap());
			for (int i = 0; i < road.mNodes.size(); i++) {
				RoadNode node = road.mNodes.get(i);
				Marker nodeMarker = new Marker(this);
				nodeMarker.setPosition(node.mLocation);
				nodeMarker.setIcon(_navi.getMarkerDrawable(false));
				nodeMarker
						.setTitle(getContext()
								.getResources()
								.getString(R.string.navi_step, i + 1,
										road.mNodes.size()));
				nodeMarker.setSnippet(node.mInstructions);
				nodeMarker.setSubDescription(Road.getLengthDurationText(
						node.mLength, node.mDuration));
				nodeMarker.setImage(_navi.getManeuverDrawable(node.mManeuverType));
				nodeMarker.setInfoWindow(new CustomInfoWindow(this));
				_routeOverlayMarkers.add(nodeMarker);
			}
			// New overlays are appended, and earlier route overlays stay until clear is called.
			getOverlays().add(_routeLineOverlay);
			getOverlays().add(_routeOverlayMarkers);
			invalidate();
			blockScreen(false);
		}
	}

	/**
	 * Задает новый маршрут для отображения на карте Используется для получения
	 * маршрута на основе данных OSRM
	 * 
	 * @param way
	 *            массив данных типа {@link ru.alleno.apwnd.controls.MapBox.MarketPlace MarketPlace} для задания меток
	 */
	public void routeBetweenPositions(MarketPlace[] way) {
		
		blockScreen(true);
		ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
		for(MarketPlace m:way) {
			Location l = Utils.convertToDegrees(m.latitude, m.longitude);
			if (l!=null)
				waypoints.add(new GeoPoint(l));
		}
		// Waypoints whose conversion returned null are skipped, so the route can hold fewer points
		// than way.
		RoadManager roadManager = new OSRMRoadManager();
		
		final Road road = roadManager.getRoad(waypoints);
		
		if (road == null) {
			Log.d(TAG, "Road is NULL");
			blockScreen(false);
		} else {
			_marketPlacesLineOverlay = RoadManager.buildRoadOverlay(road, getContext());
			_marketPlacesLineOverlay.setColor(getResources().getColor(R.color.navi_waycolor));
			_marketPlacesMarkersOverlay = new RadiusMarkerClusterer(getContext());
			_marketPlacesMarkersOverlay.setIcon(((BitmapDrawable) _navi.getPointMarkerDrawable(true)).getBitmap());
			// Markers go on the waypoints, not on the route geometry, which holds many more
			// points. way[i] is read by waypoint index, so any skipped entry shifts names onto
			// other points.
			for (int i = 0; i < waypoints.size(); i++) {
				GeoPoint node = waypoints.get(i);
				Marker nodeMarker = new Marker(this);
				nodeMarker.setPosition(node);		
				nodeMarker.setIcon(_navi.getPointMarkerDrawable(false));
				nodeMarker.setTitle(way[i].name);
				nodeMarker.setSnippet(way[i].additional);
				nodeMarker.setSubDescription(way[i].description);
				nodeMarker.setImage(_navi.getPointMarkerDrawable(false));
				nodeMarker.setInfoWindow(new CustomInfoWindow(this));
				
				_marketPlacesMarkersOverlay.add(nodeMarker);
			}
			
			getOverlays().add(_marketPlacesLineOverlay);
			getOverlays().add(_marketPlacesMarkersOverlay);
			invalidate();
			blockScreen(false);
			
		}
		
	}

	
	/**
	 * The key comes from native code.
	 */
	private static native String getApiKey();
	
	/**
	 * Minutes since local midnight. For example, 14:30 gives 14 * 60 + 30 = 870.
	 */
	public static int  getCurrentTime(){
    	Calendar currentCal = Calendar.getInstance();
    	currentCal.setTimeInMillis(System.currentTimeMillis());
    	return (currentCal.get(Calendar.HOUR_OF_DAY) * 60) + currentCal.get(Calendar.MINUTE);
    }
	
	/**
	 * Uses the navi_bubble_layout layout for each marker bubble.
	 */
	private class CustomInfoWindow extends MarkerInfoWindow {
		
		CustomInfoWindow(MapView mapView) {
			super(R.layout.navi_bubble_layout, mapView);
		}
		
	}
	
	/**
	 * This is an inner class, so creating one needs an enclosing MapBox instance.
	 */
	public class MarketPlace {
	
		double latitude;
		double longitude;
		String name;
		String additional;
		String description;
		
		public MarketPlace(double lat, double lon, String name_, String add, String desc) {
			latitude = lat;
			longitude = lon;
			name = name_;
			additional = add;
			description = desc; 
			
		}
		
		
	}
	
	
}
