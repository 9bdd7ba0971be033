package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.apwnd.controls.MapBox;

/**
 * Core stand-in: MapBox asks the core for the routing service's access key. The core answers the
 * key it was configured with (the setting ru.alleno.core.mapkey; none: an empty key).
 */
@Implements(MapBox.class)
public class ShadowMapBox extends org.robolectric.shadows.ShadowViewGroup {

	@Implementation
	protected static String getApiKey() {
		CoreLog.record("MapBox.getApiKey");
		return System.getProperty("ru.alleno.core.mapkey", "");
	}
}
