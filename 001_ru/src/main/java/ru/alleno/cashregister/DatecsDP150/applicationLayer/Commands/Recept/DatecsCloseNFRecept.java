/*
 * Carries only the CLOSE_NF command code, and the constructor sets no data or status. isEmpty
 * reports false, and getTAG returns "DatecsCloseNFRecept".
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsCloseNFRecept extends DatecsCommand {

    @Override
    public boolean isEmpty() {
        return false;
    }

    public DatecsCloseNFRecept() {
        TAG = "DatecsCloseNFRecept";
        hexCommand = CommandsForDatecsDP150.Commands.CLOSE_NF;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
