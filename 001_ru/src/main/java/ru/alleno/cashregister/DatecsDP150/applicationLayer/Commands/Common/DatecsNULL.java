/*
 * Placeholder command that carries the DIAG code and no data. It is the only command in this
 * document whose isEmpty returns true, which is what sets it apart from the rest.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

/**
 * Заглушка, для обозначения пустой команды.
 */

public class DatecsNULL extends DatecsCommand {

    public DatecsNULL() {
        TAG = "DatecsNULLCommand";
        hexCommand = CommandsForDatecsDP150.Commands.DIAG;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
