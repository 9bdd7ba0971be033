// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.formatter;

import ru.alleno.apwnd.controls.charting.components.AxisBase;

/** Labels the whole-number positions 0..n-1 of an axis with the given texts. */
public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private final String[] mValues;

    public IndexAxisValueFormatter(String[] values) {
        mValues = values != null ? values : new String[0];
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        return index >= 0 && index < mValues.length && mValues[index] != null ? mValues[index] : "";
    }
}
