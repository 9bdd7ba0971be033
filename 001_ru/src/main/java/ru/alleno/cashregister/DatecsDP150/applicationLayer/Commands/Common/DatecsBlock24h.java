/*
 * Builds a READ_WRITE_PARAMETERS request for the parameter "Block24h" at index 0 with an empty
 * value. getTAG returns the tag set in the constructor, and isEmpty reports false.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsBlock24h extends DatecsCommand {

    public DatecsBlock24h() {
        TAG = "DatecsBlock24h";
        hexCommand = CommandsForDatecsDP150.Commands.READ_WRITE_PARAMETERS;
        data = new String[] {"Block24h","0",""};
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
