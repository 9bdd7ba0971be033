/*
 * Wraps the STATUS command code, and the constructor sets no parameters. isEmpty reports false,
 * and getTAG returns "DatecsStatus".
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

/**
 * Запрос статуса ККТ
 */

public class DatecsStatus extends DatecsCommand {

    public DatecsStatus() {
        TAG = "DatecsStatus";
        hexCommand = CommandsForDatecsDP150.Commands.STATUS;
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
