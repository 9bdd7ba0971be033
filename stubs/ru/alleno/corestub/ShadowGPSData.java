package ru.alleno.corestub;

import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.agentp2.GPSData;

/** Core stand-in: the GPS time and the document's fix handed to the core are recorded in CoreLog. */
@Implements(GPSData.class)
public class ShadowGPSData {

	@Implementation
	protected void OnGPSTimeReceived(String dateTime) {
		CoreLog.record("GPSData.OnGPSTimeReceived", dateTime);
	}

	@Implementation
	protected void OnCoordinateForDocumentReceived(Location l) {
		if (l == null)
			CoreLog.record("GPSData.OnCoordinateForDocumentReceived", (Object) null);
		else
			CoreLog.record("GPSData.OnCoordinateForDocumentReceived", l.getLatitude(), l.getLongitude(), l.getAccuracy(),
					l.getProvider(), l.getTime(), l.getExtras() == null ? null : l.getExtras().getString("timezone"));
	}
}
