/*
 * Builds a fixed device-information request: the INF_DEVICE command with the single argument "3".
 * Every instance sends identical data, and it never reports itself empty.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsLastZreport extends DatecsCommand {
    public DatecsLastZreport() {
        TAG = "DatecsLastZreport";
        hexCommand = CommandsForDatecsDP150.Commands.INF_DEVICE;
        data = new String[]{"3"};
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
