// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.listener;

import ru.alleno.apwnd.controls.charting.data.Entry;
import ru.alleno.apwnd.controls.charting.highlight.Highlight;

/** Told when a tap selects a value of the chart, or selects nothing. */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
