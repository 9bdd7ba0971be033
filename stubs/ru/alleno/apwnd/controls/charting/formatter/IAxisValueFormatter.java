// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.formatter;

import ru.alleno.apwnd.controls.charting.components.AxisBase;

/** Turns an axis position or a drawn value into its text. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
