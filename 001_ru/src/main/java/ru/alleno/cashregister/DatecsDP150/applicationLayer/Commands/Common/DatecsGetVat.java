/*
 * Builds a READ_WRITE_PARAMETERS request for the parameter "valVat" at index 0 with an empty
 * value. It uses the same name, index, value layout as DatecsRWParameters, but the constructor
 * sets no status.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsGetVat extends DatecsCommand {

    public DatecsGetVat() {
        TAG = "DatecsGetVa";
        hexCommand = CommandsForDatecsDP150.Commands.READ_WRITE_PARAMETERS;
        data = new String[] {"valVat","0",""};
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
