// Stand-in for the repackaged chart library (not served by any registry): the area of a chart
// that its data is drawn into, in pixels.
package ru.alleno.apwnd.controls.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();

    public void restrainViewPort(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
