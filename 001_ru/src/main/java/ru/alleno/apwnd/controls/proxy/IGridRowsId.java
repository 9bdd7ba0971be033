/*
 * Maps a grid row number to an object identifying that row.
 */
package ru.alleno.apwnd.controls.proxy;

public interface IGridRowsId {
    Object getRowId(int row);
}
