// Stand-in for osmbonuspack's Marker (osmbonuspack is not served by Maven Central): osmdroid's
// own marker under the name the code imports.
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.views.MapView;

public class Marker extends org.osmdroid.views.overlay.Marker {
    public Marker(MapView mapView) {
        super(mapView);
    }
}
