/*
 * Builds a PRINT_LINE request with one decimal parameter.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsPrintLine extends DatecsCommand {

    int line;

    public DatecsPrintLine(int line) {
        TAG = "DatecsPrintLine";
        hexCommand = CommandsForDatecsDP150.Commands.PRINT_LINE;
        // параметры команды
        if(line < 0 || line > 4) line = 1; // выставляю минимум (1) если параметр задан с ошибкой
        // Values 0 to 4 pass through and anything else becomes 1, so 7 is sent as "1". The field
        // keeps the corrected value.
        this.line = line;
        data = new String[] {""+line};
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
