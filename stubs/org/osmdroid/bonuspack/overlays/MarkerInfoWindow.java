// Stand-in for osmbonuspack's MarkerInfoWindow (osmbonuspack is not served by Maven Central):
// osmdroid's marker bubble, built from the given layout (ids bubble_title, bubble_description,
// bubble_subdescription, bubble_image).
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.views.MapView;

public class MarkerInfoWindow extends org.osmdroid.views.overlay.infowindow.MarkerInfoWindow {
    public MarkerInfoWindow(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
    }
}
