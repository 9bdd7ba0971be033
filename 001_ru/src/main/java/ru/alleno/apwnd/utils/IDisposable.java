/*
 * Declares one method, Dispose, for implementers to define.
 */
package ru.alleno.apwnd.utils;

public interface IDisposable {
    void Dispose();
}
