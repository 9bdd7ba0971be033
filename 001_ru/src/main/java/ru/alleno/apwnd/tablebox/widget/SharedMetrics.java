/*
 * Width state for one schema node, shared by all rows; scrollTo and fling bound offsets with
 * measuredWidth and width.
 */
package ru.alleno.apwnd.tablebox.widget;

public class SharedMetrics {
    public int width = 0;
    public int measuredWidth = 0;
    public float horizontalWeight = 0.0f;
    public boolean fixedWidth = false;

    public void reset() {
        width = 0;
        measuredWidth = 0;
        horizontalWeight = 0.0f;
        fixedWidth = false;
    }
}
