// Stand-in for the repackaged chart library (not served by any registry): what the axes share.
package ru.alleno.apwnd.controls.charting.components;

import android.graphics.Color;

import ru.alleno.apwnd.controls.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    protected float mGranularity = 1f;
    protected int mGridColor = Color.LTGRAY;
    protected boolean mDrawLabels = true;
    protected float mTextSize = 10f;
    protected IAxisValueFormatter mValueFormatter;

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** Label text size in dp. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The labels' formatter; plain numbers when none was set. */
    public IAxisValueFormatter getValueFormatter() {
        if (mValueFormatter == null)
            mValueFormatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
                }
            };
        return mValueFormatter;
    }
}
