/*
 * Queues one DatecsPrintLine command for the given int and keeps that int in a package-visible
 * field. The value is passed to the command without any checks.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsPrintLine;

public class PrintLineTask extends DatecsTask {

    private static final String TAG = "PrintLineTask";
    int line;

    @Override
    public String getTAG() {
        return TAG;
    }

    public PrintLineTask(int line) {
        this.line = line;
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsPrintLine(line));
        addCommand(new DatecsPrintLine(line));

    }
}
