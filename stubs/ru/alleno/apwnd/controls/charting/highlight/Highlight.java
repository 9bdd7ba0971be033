// Stand-in for the repackaged chart library (not served by any registry): a selected value.
package ru.alleno.apwnd.controls.charting.highlight;

public class Highlight {
    private final float mX;
    private final int mDataSetIndex;
    private final int mStackIndex;
    /** Where the value is drawn, in pixels (the marker points there). */
    private final float mXPx, mYPx;

    public Highlight(float x, int dataSetIndex, int stackIndex, float xPx, float yPx) {
        mX = x;
        mDataSetIndex = dataSetIndex;
        mStackIndex = stackIndex;
        mXPx = xPx;
        mYPx = yPx;
    }

    public float getX() {
        return mX;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /** The segment of a stacked bar; -1 for values that are not stacked. */
    public int getStackIndex() {
        return mStackIndex;
    }

    public float getXPx() {
        return mXPx;
    }

    public float getYPx() {
        return mYPx;
    }
}
