/*
 * Wraps a single DatecsBlock24h command in a task. A consumer calling getNext gets that command
 * once and then, with the queue drained, a DatecsNULL placeholder.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common.DatecsBlock24h;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class Block24hTask extends DatecsTask {

    private static final String TAG = "Block24hTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public Block24hTask() {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsBlock24h());

        addCommand(new DatecsBlock24h());

    }
}
