// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.interfaces.datasets;

import ru.alleno.apwnd.controls.charting.data.Entry;

/** One series of a chart: its label, entries and colours. */
public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The colour of entry (or stack segment) index; the colours repeat. */
    int getColor(int index);
}
