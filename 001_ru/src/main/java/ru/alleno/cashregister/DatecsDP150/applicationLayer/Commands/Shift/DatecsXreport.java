/*
 * Builds the REPORT command with the argument "X". It shares its command code with the Z report
 * command and differs only in that argument and its tag.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsXreport extends DatecsCommand {
    public DatecsXreport() {
        TAG = "DatecsXreport";
        hexCommand = CommandsForDatecsDP150.Commands.REPORT;
        data = new String[]{"X"};
    }

    @Override
    public boolean isEmpty(){
        return false;
    }

    @Override
    public String getTAG(){
        return TAG;
    }
}
