/*
 * Builds the REPORT command with the argument "Z". It shares its command code with the X report
 * command and differs only in that argument and its tag; it takes no constructor parameters.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsZreport extends DatecsCommand {
    public DatecsZreport() {
        TAG = "DatecsZreport";
        hexCommand = CommandsForDatecsDP150.Commands.REPORT;
        data = new String[]{"Z"};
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
