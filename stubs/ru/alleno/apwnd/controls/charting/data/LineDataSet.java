// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.data;

import android.graphics.Color;

import java.util.List;

import ru.alleno.apwnd.controls.charting.interfaces.datasets.ILineDataSet;

/** A line series: its points joined, each with a circle. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
