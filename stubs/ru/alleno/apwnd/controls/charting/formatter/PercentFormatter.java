// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.formatter;

import java.text.DecimalFormat;

import ru.alleno.apwnd.controls.charting.components.AxisBase;

/** A value that already is a percentage, with one decimal and a percent sign: "37.5 %". */
public class PercentFormatter implements IAxisValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value) + " %";
    }
}
