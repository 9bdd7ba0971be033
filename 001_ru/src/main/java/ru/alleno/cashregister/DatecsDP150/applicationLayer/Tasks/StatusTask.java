/*
 * Task whose constructor adds a single DatecsStatus command through addCommand, so it carries one
 * status request; getTAG returns its own log tag.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common.DatecsStatus;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class StatusTask extends DatecsTask {

    private static final String TAG = "StatusTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public StatusTask() {
        super();

        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<DatecsCommand>();
        mandatoryTaskCommands.add(new DatecsStatus());
        this.addCommand(new DatecsStatus());
    }
}
