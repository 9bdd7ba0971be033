/*
 * Reads and sets the text colour of one grid cell by row and column.
 */
package ru.alleno.apwnd.controls.proxy;

public interface IGridTextColored {
    int getCellTextColor(long row, int column);

    void setCellTextColor(long row, int column, int value);
}
