/*
 * Bundles map helpers around one osmdroid MapView and its Context: a current-position marker,
 * centring the map on the last known fix, a clickable map-terms notice placed beside the map, and
 * lookups of maneuver and marker icons. A boolean GPS flag, set by connectToGPS and cleared by
 * disconnectFromGPS, is what currentPosition checks before touching the LocationManager. Icon
 * lookups all go through the Context's resources.
 */
package ru.alleno.apwnd.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ru.alleno.apwnd.R;

public class Navigation {
    /**
     * Icons indexed by maneuver ordinal: getManeuverDrawable reads position n, so the order here
     * is the mapping, e.g. 0 gives none, 1 straight, 27 roundabout1. Inserting or reordering
     * entries shifts every later icon, and an ordinal outside 0 to 39 makes List.get throw
     * IndexOutOfBoundsException.
     */
    private List<Integer> _maneuvers = Arrays.asList(
            R.drawable.none,
            R.drawable.straight,
            R.drawable.becomes,
            R.drawable.slight_left,
            R.drawable.left,
            R.drawable.sharp_left,
            R.drawable.slight_right,
            R.drawable.right,
            R.drawable.sharp_right,
            R.drawable.stay_left,
            R.drawable.stay_right,
            R.drawable.stay_straight,
            R.drawable.uturn,
            R.drawable.uturn_left,
            R.drawable.uturn_right,
            R.drawable.exit_left,
            R.drawable.exit_right,
            R.drawable.ramp_left,
            R.drawable.ramp_right,
            R.drawable.ramp_straight,
            R.drawable.merge_left,
            R.drawable.merge_right,
            R.drawable.merge_straight,
            R.drawable.entering,
            R.drawable.destination,
            R.drawable.destination_left,
            R.drawable.destination_right,
            R.drawable.roundabout1,
            R.drawable.roundabout2,
            R.drawable.roundabout3,
            R.drawable.roundabout4,
            R.drawable.roundabout5,
            R.drawable.roundabout6,
            R.drawable.roundabout7,
            R.drawable.roundabout8,
            R.drawable.transit_take,
            R.drawable.transit_transfer,
            R.drawable.transit_enter,
            R.drawable.transit_exit,
            R.drawable.transit_remain_on);

    private MapView _mapView;
    private Context _context;
    private boolean _isCurrentPositionAsked = false;
    /**
     * Only a flag: false until connectToGPS runs, and while false currentPosition shows a toast
     * instead of centring.
     */
    private boolean _isGPSUsing = false;

    /**
     * Created once in the constructor with the current-position icon; nothing here sets its
     * position or adds it to the map's overlays.
     */
    public Marker locationMarker;
    /**
     * Null until setMapQuestTerms runs; each call replaces it with a newly inflated view.
     */
    public View copyrightLayout;

    public Navigation(Context context, MapView mapView) {
        _context = context;
        _mapView = mapView;
        locationMarker = new Marker(_mapView);
        locationMarker.setIcon(_context.getResources().getDrawable(R.drawable.navi_current_position_marker));
    }

    public boolean getGPSUsage() {
        return _isGPSUsing;
    }

    public void setGPSUsage(boolean gpsUsing) {
        _isGPSUsing = gpsUsing;
    }

    /**
     * Only sets the flag; no location updates are requested here.
     */
    public void connectToGPS() {
        setGPSUsage(true);
    }

    public void disconnectFromGPS() {
        setGPSUsage(false);
    }

    /**
     * Центрирование карты на текущей позиции пользователя
     */
    public void currentPosition() {
        // Recorded even when GPS is off and the request only produces a toast.
        _isCurrentPositionAsked = true;
        if (!getGPSUsage()) {
            ToastCompat.makeText(_context, _context.getResources().getString(R.string.navi_gps_disabled), Toast.LENGTH_LONG)
                    .show();
        } else {
            // The last fix any provider has; none yet leaves the map where it is.
            Location currentLocation = ((LocationManager) _context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (currentLocation != null) {
                _mapView.getController()
                        .setCenter(
                                new GeoPoint(
                                        currentLocation.getLatitude(),
                                        currentLocation.getLongitude()
                                ));
            }
        }
    }

    /**
     * Создание блока со ссылкой на условия использования карт и добавление его
     * в родительский контейнер карты
     */
    public void setMapQuestTerms() {
        // Inflated with the map as layout parent but not attached (false), so the map's params can
        // be copied onto it and the view added to the map's parent rather than the map.
        copyrightLayout = LayoutInflater.from(_context).inflate(R.layout.navi_copyright_layout, _mapView, false);
        copyrightLayout.setLayoutParams(_mapView.getLayoutParams());
        TextView textView = (TextView) copyrightLayout.findViewById(R.id.notice);
        // Builds a single anchor from the link and label strings; Html.fromHtml turns it into a
        // link span and LinkMovementMethod makes that span respond to taps.
        String sourceText = String.format(Locale.US,
                "<a href=\"%s\">%s</a>",
                _context.getResources().getString(R.string.navi_terms_link),
                _context.getResources().getString(R.string.navi_terms_label)
        );
        textView.setText(Html.fromHtml(sourceText));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        if (_mapView.getParent() != null) {
            ((ViewGroup) _mapView.getParent()).addView(copyrightLayout);
        }
    }

    public Drawable getManeuverDrawable(int ordinal) {
        // ordinal is an index into _maneuvers, e.g. 12 gives uturn.
        return _context.getResources().getDrawable(_maneuvers.get(ordinal));
    }

    public Drawable getMarkerDrawable(boolean cluster) {
        // cluster selects the grouped-markers icon over the single-marker one;
        // getPointMarkerDrawable makes the same choice for point markers.
        return cluster ? _context.getResources().getDrawable(R.drawable.navi_marker_cluster) : _context.getResources().getDrawable(R.drawable.navi_marker);
    }

    public Drawable getPointMarkerDrawable(boolean cluster) {
        return cluster ? _context.getResources().getDrawable(R.drawable.navi_point_marker_cluster) : _context.getResources().getDrawable(R.drawable.navi_point_marker);
    }
}
