/*
 * Reads and writes a single int cell text colour value.
 */
package ru.alleno.apwnd.controls.proxy;

public interface IColumnTextColored {
    int getCellTextColor();
    void setCellTextColor(int value);
}
