// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.components;

/** The value axis on the left or right side of bar and line charts. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }
}
