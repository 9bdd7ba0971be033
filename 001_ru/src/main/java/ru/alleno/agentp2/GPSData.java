/*
 * Serves two one-shot requests for native code, GPS time and a coordinate for a document, each
 * built as a race between a CountDownTimer and a LocationListener: a fix that arrives first
 * cancels the timer, while a timer that finishes first sets resultSendingCanceled so that later
 * fixes are ignored. The timer, listener and flag fields are shared by both request methods, so
 * starting a request while another is pending replaces the pending request's timer and listener. A
 * document coordinate is checked for age and accuracy, stamped with a time zone offset extra,
 * tagged with a provider, saved to the coordinates database and reported. On timeout the last
 * coordinate saved in the database is reported instead. A static helper converts NMEA
 * degree-minute values to decimal degrees.
 */
package ru.alleno.agentp2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import me.drakeet.support.toast.ToastCompat;

import ru.alleno.apgps.database.CoordinatesDatabaseWorker;
import ru.alleno.apgps.database.TrackingDatabaseContract;
import ru.alleno.apgps.utils.Utils;
import ru.alleno.utils.DateTimeUtils;
import ru.alleno.utils.Logging.FLog;

public class GPSData {
    Toast coordinateReceivingToast;
    private final String TIMESTAMP_ARGS = "%04d-%02d-%02dT%02d:%02d:%02d";

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Set by a timer that has finished and read by the listeners; each request resets it to false
     * before starting.
     */
    private boolean resultSendingCanceled = false;

    private Context _context;

    private CountDownTimer timer;

    private final String TAG = "GPSData";

    /**
     * Declared native, so both callbacks run code supplied through JNI; these callbacks are the
     * only way results reach the caller.
     */
    public native void OnGPSTimeReceived(String dateTime);
    public native void OnCoordinateForDocumentReceived(Location location);

    public GPSData(Context context) {
        _context = context;
        locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public boolean requestGPSTime(int timeout) {
        resultSendingCanceled = false;
        // timeout is in milliseconds. The timer is created before locationListener is assigned,
        // but onFinish runs only after the timeout, by which time the field holds this request's
        // listener.
        timer = new CountDownTimer(timeout, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                resultSendingCanceled = true;
                locationManager.removeUpdates(locationListener);
                // On timeout the caller receives a fixed placeholder timestamp in place of a fix
                // time.
                OnGPSTimeReceived("1900-01-01T00:00:00");
            }

        }.start();

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Only fixes that pass the whole-second check in fromGPS end the request; other
                // fixes leave the listener registered.
                if(!resultSendingCanceled && fromGPS(location)) {
                    timer.cancel();
                    locationManager.removeUpdates(this);
                    OnGPSTimeReceived(Utils.getPointTime(TIMESTAMP_ARGS, location.getTime()));
                }
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };

        if (locationManager == null) {
            locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        }
        // When GPS is disabled, no updates are requested, but the timer still runs, so the caller
        // still gets the placeholder after the timeout; the method returns true in every case.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, locationListener, null);
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public boolean requestCoordinateForDocument(int timeout) {
        resultSendingCanceled = false;
        timer = new CountDownTimer(timeout, 1000) {
            int secondsLeft;
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 8999 ms left gives 9.
                secondsLeft = (int) Math.ceil(millisUntilFinished / 1000.0);
                if (coordinateReceivingToast != null) {
                    coordinateReceivingToast.cancel();
                }
                // With timeout 10000, the first tick reports about 10000 ms left, 10 seconds times
                // 1000 equals the timeout, and the start toast is shown. Later ticks show the
                // weak-signal toast while at least 2 seconds remain. Each tick first cancels the
                // previous toast, so at most one toast is visible.
                if (secondsLeft * 1000 == timeout) {
                    coordinateReceivingToast = ToastCompat.makeText(_context, _context.getString(R.string.coordinate_receiving_start_toast), Toast.LENGTH_SHORT);
                    coordinateReceivingToast.show();
                } else if (secondsLeft * 1000 != timeout && secondsLeft >= 2) {
                    coordinateReceivingToast = ToastCompat.makeText(_context, _context.getString(R.string.coordinate_receiving_weak_signal_toast), Toast.LENGTH_LONG);
                    coordinateReceivingToast.show();
                }
            }

            @Override
            public void onFinish() {
                resultSendingCanceled = true;
                locationManager.removeUpdates(locationListener);
                // Falls back to the last coordinate stored in the database, which may be null;
                // null is passed to the native callback unchanged.
                Location location = getLastKnownLocationFromDB();
                if (location != null) {
                    if(fromGPS(location)) {
                        location.setProvider(LocationManager.GPS_PROVIDER);
                    } else {
                        location.setProvider(LocationManager.NETWORK_PROVIDER);
                    }
                    Log.d(TAG,"Request coordinate for doc: timeout expired db coordinate: (" + location.getLatitude() + "," + location.getLongitude() + ") : " + location.getAccuracy() + " " +  location.getProvider() + " " + DateTimeUtils.convertMillisToDateTime(location.getTime()));
                    FLog.INSTANCE.i(TAG,"Request coordinate for doc: timeout expired db coordinate: (" + location.getLatitude() + "," + location.getLongitude() + ") : " + location.getAccuracy() + " " +  location.getProvider() + " " + DateTimeUtils.convertMillisToDateTime(location.getTime()));
                } else {
                    Log.d(TAG,"Request coordinate for doc: timeout expired db coordinate: " + "null");
                    FLog.INSTANCE.i(TAG,"Request coordinate for doc: timeout expired db coordinate: " + "null");
                }
                OnCoordinateForDocumentReceived(location);
            }


        }.start();

        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Rejected fixes return without removing the listener, so the request keeps
                // waiting for a better fix until the timer ends.
                if (!isLocationValid(location)) {
                    return;
                }
                if (!resultSendingCanceled) {
                    timer.cancel();
                    if (coordinateReceivingToast != null) {
                        coordinateReceivingToast.cancel();
                    }
                    locationManager.removeUpdates(this);
                    // An empty zone from the content provider means the device's default zone is
                    // used for the offset extra.
                    String timezone = getTimezone();
                    if (timezone.isEmpty()) {
                        location = preparePoint(location, location.getTime());
                    } else {
                        location = preparePointToTZ(location, timezone, location.getTime());
                    }
                    if (fromGPS(location)) {
                        location.setProvider(LocationManager.GPS_PROVIDER);
                    } else {
                        location.setProvider(LocationManager.NETWORK_PROVIDER);
                    }
                    // The fresh fix is stored so that a later request that times out can fall back
                    // to it.
                    CoordinatesDatabaseWorker _coordinatesDBWorker = new CoordinatesDatabaseWorker(_context);
                    _coordinatesDBWorker.write(location);
                    OnCoordinateForDocumentReceived(location);
                    Log.d(TAG,"Request coordinate for doc: actual coordinate: (" + location.getLatitude() + "," + location.getLongitude() + ") : " + location.getAccuracy() + " " +  location.getProvider() + " " + DateTimeUtils.convertMillisToDateTime(location.getTime()));
                    FLog.INSTANCE.i(TAG,"Request coordinate for doc: actual coordinate: (" + location.getLatitude() + "," + location.getLongitude() + ") : " + location.getAccuracy() + " " +  location.getProvider() + " " + DateTimeUtils.convertMillisToDateTime(location.getTime()));
                }
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };

        if (locationManager == null) {
            locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        }
        // Updates are requested if GPS or network location is enabled; the Criteria then decides
        // which provider is used.
        boolean isProviderEnabled = locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (isProviderEnabled) {
            // No minimum distance and no minimum time; the provider is chosen by the
            // criteria.
            locationManager.requestLocationUpdates(0, 0, getCriteria(), locationListener, null);
        }
        return true;
    }

    private boolean fromGPS(Location location) {
        // Treats a fix as coming from GPS when its time is a whole number of seconds:
        // 1700000000000 passes, 1700000000123 does not. A null location is never counted as GPS.
        return location != null && (location.getTime() % 1000) == 0;
    }

    private Criteria getCriteria() {
        // Asks for fine, high-accuracy fixes with speed, allows high power use and cost, and does
        // not require altitude or bearing.
        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
        criteria.setBearingRequired(false);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
        return criteria;
    }

    @SuppressLint("NewApi")
    private long getLocationAge(Location newLocation) {
        long locationAge;

        // Both times use the elapsed-realtime clock, so changes to the wall clock do not affect
        // the age; nanoseconds are divided down to milliseconds.
        long currentTimeInMilli = SystemClock.elapsedRealtimeNanos() / 1000000;
        long locationTimeInMilli = newLocation.getElapsedRealtimeNanos() / 1000000;
        locationAge = currentTimeInMilli - locationTimeInMilli;
        return locationAge;
    }

    private boolean isLocationValid(Location newLocation) {
        // A fix older than 60000 ms is rejected, so one aged 75000 ms fails. Accuracy must then be
        // above 0 and at most 50 metres: 0 or 62 fails, 35 passes.
        long sameLocationInterval = 60000L;
        if (getLocationAge(newLocation) > sameLocationInterval) {
            Log.d(TAG,"Request coordinate for doc: coordinate is invalid - old");
            FLog.INSTANCE.e(TAG,"Request coordinate for doc: coordinate is invalid - old");
            return false;
        }
        if (newLocation.getAccuracy() <= 0 || newLocation.getAccuracy() > 50) {
            Log.d(TAG,"Request coordinate for doc: coordinate is invalid - bad accuracy " + newLocation.getAccuracy());
            FLog.INSTANCE.e(TAG,"Request coordinate for doc: coordinate is invalid - bad accuracy " + newLocation.getAccuracy());
            return false;
        }
        return true;
    }

    private String getTimezone() {
        String timezone = "";
        try {
            // Reads the "timeZone" column of the first row; on any exception the error is logged
            // and the empty default is kept.
            Cursor cur = _context.getContentResolver().query(TrackingDatabaseContract.dbEntry.CONTENT_URI, null, null, null, null);
            if (cur != null) {
                if (cur.getCount() != 0) {
                    if (cur.moveToFirst()) {
                        timezone = cur.getString(cur.getColumnIndex("timeZone"));
                    }
                }
                cur.close();
            }
        } catch (Exception e) {
            Log.e("agentp2",
                    String.format(Locale.US, "An unexpected error occurred while getting preferences: %s", e.getMessage()));
        }
        // Also turns a null column value into an empty string, so callers only need to check
        // isEmpty.
        return timezone != null ? timezone : "";
    }

    /**
     * Setting a timezone on the Calendar does not change its instant, so the location time stays
     * the same. The "timezone" extra records the named zone's offset at that time.
     */
    private Location preparePointToTZ(Location location, String timezone, long localTime) {
        Bundle extra = location.getExtras();
        if (extra == null) {
            extra = new Bundle();
        }
        Calendar c = Calendar.getInstance();
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, which makes the stored
        // offset zero.
        TimeZone time_zone = TimeZone.getTimeZone(timezone);
        c.setTimeZone(time_zone);
        c.setTimeInMillis(localTime);
        location.setTime(c.getTimeInMillis());
        // getOffset at the fix time includes daylight saving in effect at that instant, not the
        // zone's base offset.
        extra.putString("timezone", Utils.getTimeZoneOffset(time_zone.getOffset(localTime)));
        location.setExtras(extra);
        return location;
    }

    /**
     * The time stays the same; the extra records the device zone's offset at that time.
     */
    private Location preparePoint(Location location, long localTime) {
        // Reuses the fix's existing extras bundle if present, so other extras are kept alongside
        // the "timezone" entry.
        Bundle extra = location.getExtras();
        if (extra == null) {
            extra = new Bundle();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(localTime);
        location.setTime(c.getTimeInMillis());
        // Calendar.getInstance uses the device's default zone, so this offset is the device's
        // offset at the fix time.
        extra.putString("timezone", Utils.getTimeZoneOffset(c.getTimeZone().getOffset(localTime)));
        location.setExtras(extra);
        return location;
    }

    private Location getLastKnownLocationFromDB(){
        // Stays null when there is no context or the database holds no coordinate.
        Location _l = null;
        if (_context != null) {
            CoordinatesDatabaseWorker _coordinatesDBWorker = new CoordinatesDatabaseWorker(_context);
            _l = _coordinatesDBWorker.read();
            if (_l == null) {
                Log.d(TAG, "The last known location is undefined");
                FLog.INSTANCE.e(TAG,"The last known location is undefined");
            }
        }
        return _l;
    }

    /**
     * NMEA packs degrees and minutes as DDMM.mmmm. For 5530.5, the degrees are 55 and the minutes
     * 30.5, and 30.5 / 60 + 55 = 55.508333..., which the format below rounds up to 55.508334.
     */
    public static double convertNmeaToWgs84 (double dNumber)
    {
        //Градусы
        double degrees = dNumber / 100.0;
        // Subtracting the fractional part leaves the whole degrees (55.305 becomes 55); for
        // negative input, % keeps the sign, so the value is cut toward zero.
        degrees = degrees - degrees % 1;

        //Минуты
        double minutes = dNumber - degrees * 100;

        DecimalFormat df = new DecimalFormat("#.######");
        // CEILING rounds toward positive infinity at the sixth decimal place.
        df.setRoundingMode(RoundingMode.CEILING);

        // DecimalFormat uses the default locale's decimal separator, which may be a comma; it is
        // replaced with a dot so that parseDouble accepts the text.
        return Double.parseDouble(df.format(minutes / 60 + degrees).replaceAll(",", "."));
    }
}
