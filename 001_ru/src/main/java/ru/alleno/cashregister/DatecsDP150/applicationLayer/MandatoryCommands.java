/*
 * Wraps a private list of DatecsCommand objects that the constructor creates empty.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class MandatoryCommands {
    private ArrayList<DatecsCommand> mandatoryTaskCommands;

    public MandatoryCommands() {
        this.mandatoryTaskCommands = new ArrayList<>();
    }
}
