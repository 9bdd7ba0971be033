/*
 * Queues a single DatecsReceptState read. The cancel, close, connect and open-shift tasks also
 * queue this same command.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;

public class ReceptStateTask extends DatecsTask {

    private static final String TAG = "ReceptStateTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public ReceptStateTask() {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsReceptState());
        addCommand(new DatecsReceptState());

    }
}
