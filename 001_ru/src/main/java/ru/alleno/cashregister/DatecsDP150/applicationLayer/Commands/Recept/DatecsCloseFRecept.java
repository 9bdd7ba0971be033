/*
 * Carries only the CLOSE_FR command code, and the constructor sets no data. getTAG returns
 * "DatecsCloseRecept", which differs from the class name.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsCloseFRecept extends DatecsCommand {

    @Override
    public boolean isEmpty() {
        return false;
    }

    public DatecsCloseFRecept() {
        TAG = "DatecsCloseRecept";
        hexCommand = CommandsForDatecsDP150.Commands.CLOSE_FR;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
