/*
 * Builds a READ_ERROR request whose single parameter is a minus sign followed by the code's
 * uppercase hexadecimal digits, then marks the command ADDED. For example, 255 becomes "-FF", and
 * a negative code yields two leading minus signs.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CommandStatus;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsReadError extends DatecsCommand {

    public DatecsReadError(int errorCode) {
        TAG = "DatecsRdErr";
        hexCommand = CommandsForDatecsDP150.Commands.READ_ERROR;
        // Параметры  - отрицательный 16-ричный вид кода ошибки
        data = new String[] {"-"+ Integer.toString(errorCode,16).toUpperCase()};
        setStatus(CommandStatus.ADDED);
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
