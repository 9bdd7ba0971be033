// Stand-in for the repackaged chart library (not served by any registry): one slice.
package ru.alleno.apwnd.controls.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
