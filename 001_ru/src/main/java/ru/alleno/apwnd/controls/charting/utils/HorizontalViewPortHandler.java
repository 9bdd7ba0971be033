/*
 * Subclass of ViewPortHandler that adds no members and inherits all its behaviour unchanged.
 */
package ru.alleno.apwnd.controls.charting.utils;

public class HorizontalViewPortHandler extends ViewPortHandler {
}
