package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.CoreLog;
import ru.alleno.routestub.RouteServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MapBoxTest {
	private AgentP2 activity;
	private ExactLayout host;
	private MapBox map;
	private RouteServer server;

	@Before
	public void setUp() throws Exception {
		CoreLog.clear();
		server = new RouteServer("mq-key-7").start();
		System.setProperty("ru.alleno.osrm.url", server.osrmUrl());
		System.setProperty("ru.alleno.mapquest.url", server.mapQuestUrl());
		System.setProperty("ru.alleno.core.mapkey", "mq-key-7");
		activity = Robolectric.buildActivity(AgentP2.class).setup().get();
		host = new ExactLayout(activity);
		activity.setContentView(host);
		map = new MapBox(activity, 0, 0, 400, 400, "Border");
		// no map tiles are fetched in tests
		map.setUseDataConnection(false);
		host.addView(map);
		layout();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("ru.alleno.osrm.url");
		System.clearProperty("ru.alleno.mapquest.url");
		System.clearProperty("ru.alleno.core.mapkey");
	}

	private void layout() {
		host.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		host.layout(0, 0, 400, 400);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Overlay> List<T> overlays(Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Overlay o : map.getOverlays())
			if (type.isInstance(o))
				found.add(type.cast(o));
		return found;
	}

	private void screen(String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bmp));
		File out = new File("target/screens/map_" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
	}

	@Test
	public void coreShowsPositionTradePointsAndRoutesAndHidesTheirLayers() throws Exception {
		// current position from the last GPS fix
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.7558);
		fix.setLongitude(37.6173);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
		map.useGPS(true);
		assertTrue(map.getUsingGPS());
		map.currentPosition();
		assertEquals(55.7558, map.getMapCenter().getLatitude(), 1e-4);
		assertEquals(37.6173, map.getMapCenter().getLongitude(), 1e-4);

		// trade points, in the core's ddmm.mmmm form, routed through the OSRM service
		map.getController().setZoom(12);
		map.routeBetweenPositions(new ru.alleno.apwnd.controls.MapBox.MarketPlace[] {
				map.new MarketPlace(5545.3480, 3737.0380, "Магазин 1", "ул. Тверская, 1", "с 9 до 21"),
				map.new MarketPlace(5546.0000, 3738.5000, "Магазин 2", "пр. Мира, 5", "круглосуточно"),
				map.new MarketPlace(5544.5000, 3739.0000, "Магазин 3", "ул. Бауманская, 3", "") });
		assertTrue(server.requests().get(0), server.requests().get(0).startsWith(
				"/osrm/route/v1/driving/37.617300,55.755800;37.641667,55.766667;37.650000,55.741667?"));
		Polyline way = overlays(Polyline.class).get(0);
		assertEquals(3, way.getActualPoints().size());
		RadiusMarkerClusterer points = overlays(RadiusMarkerClusterer.class).get(0);
		assertEquals("Магазин 2", points.getItems().get(1).getTitle());
		assertEquals("пр. Мира, 5", points.getItems().get(1).getSnippet());

		// route between two points through MapQuest, with the key the core gives
		map.setRoute(5545.3480, 3737.0380, 5544.5000, 3739.0000);
		assertTrue(CoreLog.entries().contains("MapBox.getApiKey[]"));
		assertTrue(server.requests().get(1), server.requests().get(1).contains("key=mq-key-7&from=55.755800,37.617300&to=55.741667,37.650000"));
		List<RadiusMarkerClusterer> clusters = overlays(RadiusMarkerClusterer.class);
		List<Marker> steps = clusters.get(1).getItems();
		assertEquals(2, steps.size());
		assertEquals("Шаг 1 из 2", steps.get(0).getTitle());
		assertEquals("Go straight", steps.get(0).getSnippet());
		assertEquals("2.6 km, 4 min", steps.get(0).getSubDescription());
		assertEquals("You have arrived", steps.get(1).getSnippet());
		screen("routes");

		// layers shown and hidden by the core
		Polyline route = overlays(Polyline.class).get(1);
		map.showRouteOverlay(false);
		map.showMarketsOverlayMarkers(false);
		assertFalse(route.isEnabled());
		assertFalse(points.isEnabled());
		assertTrue(way.isEnabled());
		assertFalse(map.getShowRouteOverlay());
		map.showRouteOverlay(true);
		assertTrue(route.isEnabled());

		map.clear();
		assertEquals(1, map.getOverlays().size());
	}

	@Test
	public void withoutTheCoresKeyOrAUsableRouteNothingIsAdded() {
		System.setProperty("ru.alleno.core.mapkey", "");
		int before = map.getOverlays().size();
		map.setRoute(5545.3480, 3737.0380, 5544.5000, 3739.0000);
		assertEquals(before, map.getOverlays().size());
		assertTrue(CoreLog.entries().contains("MapBox.getApiKey[]"));
		assertTrue(server.requests().isEmpty());

		// a point off the globe is left out; one point left gives no route
		System.setProperty("ru.alleno.core.mapkey", "mq-key-7");
		map.routeBetweenPositions(new ru.alleno.apwnd.controls.MapBox.MarketPlace[] {
				map.new MarketPlace(5545.3480, 3737.0380, "A", "", ""), map.new MarketPlace(9545.0, 3737.0, "B", "", "") });
		assertEquals(before, map.getOverlays().size());
		assertTrue(server.requests().get(0).startsWith("/osrm/route/v1/driving/37.617300,55.755800?"));
	}

	@Test
	public void currentPositionWithoutGpsSaysSoAndLeavesTheMap() {
		map.getController().setCenter(new org.osmdroid.util.GeoPoint(10.0, 20.0));
		map.currentPosition();
		assertEquals("GPS не используется", ShadowToast.getTextOfLatestToast());
		assertEquals(10.0, map.getMapCenter().getLatitude(), 1e-6);
		assertNotNull(map.getOverlays());
	}
}
