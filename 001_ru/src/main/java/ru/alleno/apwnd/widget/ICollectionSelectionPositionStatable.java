/*
 * Lets an item receive flags for being first and last visible.
 */
package ru.alleno.apwnd.widget;

public interface ICollectionSelectionPositionStatable 
{
    void setSelectionPositionState(boolean isFirstVisible, boolean isLastVisible);
}
