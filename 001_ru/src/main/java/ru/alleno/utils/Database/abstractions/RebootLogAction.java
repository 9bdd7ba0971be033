/*
 * Contract for a reboot-log action that reports its name as a string.
 */
package ru.alleno.utils.Database.abstractions;

public interface RebootLogAction {
    String getName();
}
