/*
 * Exposes a long value through getWrapperPtr for code holding this interface.
 */
package ru.alleno.apwnd.controls;

public interface IWrapped {
    long getWrapperPtr();
}
