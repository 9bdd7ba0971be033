/*
 * Lifecycle states for a command; DatecsCommand starts each command at MISSING.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands;

public enum CommandStatus {
    MISSING,
    ADDED,
    DONE,
    CANCELED,
    FAIL;
}
