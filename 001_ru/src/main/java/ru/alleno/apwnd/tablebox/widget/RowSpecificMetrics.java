/*
 * Height state that one row keeps for one schema node, plus attached data; reset clears the sizes
 * but leaves data.
 */
package ru.alleno.apwnd.tablebox.widget;

import ru.alleno.apwnd.utils.IDisposable;

public class RowSpecificMetrics {
    public int height = 0;
    public int measuredHeight = 0;
    public float verticalWeight = 0.0f;
    public IDisposable data = null;

    public void reset() {
        height = 0;
        measuredHeight = 0;
        verticalWeight = 0.0f;
    }
}
