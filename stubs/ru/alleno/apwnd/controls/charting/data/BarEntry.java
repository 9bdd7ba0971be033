// Stand-in for the repackaged chart library (not served by any registry): one bar; a stacked bar
// has one value per segment and its total as y.
package ru.alleno.apwnd.controls.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
        yVals = null;
    }

    public BarEntry(float x, float[] vals, Object data) {
        super(x, sum(vals), data);
        yVals = vals;
    }

    private static float sum(float[] vals) {
        float s = 0;
        if (vals != null)
            for (float v : vals)
                s += v;
        return s;
    }

    /** The segment values of a stacked bar; null for a plain bar. */
    public float[] getYVals() {
        return yVals;
    }

    public boolean isStacked() {
        return yVals != null;
    }
}
