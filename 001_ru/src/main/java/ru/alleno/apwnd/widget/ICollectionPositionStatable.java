/*
 * Lets a collection item receive flags for being first and last.
 */
package ru.alleno.apwnd.widget;

public interface ICollectionPositionStatable 
{
    void setPositionState(boolean isFirst, boolean isLast);
}
