// Stand-in for the repackaged chart library (not served by any registry): one value of a series.
package ru.alleno.apwnd.controls.charting.data;

public class Entry {
    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    /** What the caller attached to the value (ChartBox: the unit text). */
    public Object getData() {
        return data;
    }
}
