// Stand-in for the repackaged chart library (not served by any registry): a point in pixels.
package ru.alleno.apwnd.controls.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
