/*
 * Carries only the CANCEL_FR command code; the constructor sets no data and no status. isEmpty
 * reports false, and getTAG returns the tag set there.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsCancelFRecept extends DatecsCommand {

    @Override
    public boolean isEmpty() {
        return false;
    }

    public DatecsCancelFRecept() {
        TAG = "DatecsCancelFRecept";
        hexCommand = CommandsForDatecsDP150.Commands.CANCEL_FR;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
