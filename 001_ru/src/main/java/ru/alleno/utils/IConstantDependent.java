/*
 * Lets a component be switched on or off by a string flag.
 */
package ru.alleno.utils;

public interface IConstantDependent {
    void applyActivateFlag(String flag);
}
