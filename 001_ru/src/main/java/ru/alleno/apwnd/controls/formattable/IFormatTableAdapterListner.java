/*
 * Callbacks for a tap, an image tap and a long tap, each given the row's uuid.
 */
package ru.alleno.apwnd.controls.formattable;

public interface IFormatTableAdapterListner {
    void OnRowTap(final String rowUUID);
    void OnImageTap(final String rowUUID);
    void OnRowLongTap(final String rowUUID);
}
