// Stand-in for osmbonuspack's Polyline (osmbonuspack is not served by Maven Central): osmdroid's
// own line overlay under the name the code imports.
package org.osmdroid.bonuspack.overlays;

public class Polyline extends org.osmdroid.views.overlay.Polyline {
}
