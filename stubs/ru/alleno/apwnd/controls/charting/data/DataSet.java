// Stand-in for the repackaged chart library (not served by any registry): a series with its
// colours and value text style.
package ru.alleno.apwnd.controls.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import ru.alleno.apwnd.controls.charting.formatter.IAxisValueFormatter;
import ru.alleno.apwnd.controls.charting.interfaces.datasets.IDataSet;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;
    private IAxisValueFormatter mValueFormatter;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getValues() {
        return mValues;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty())
            mColors = new ArrayList<>(colors);
    }

    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The drawn values' text; a plain number without trailing zeros when none was set. */
    public String formatValue(float value) {
        if (mValueFormatter != null)
            return mValueFormatter.getFormattedValue(value, null);
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
