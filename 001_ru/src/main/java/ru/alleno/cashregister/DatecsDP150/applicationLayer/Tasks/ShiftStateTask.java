/*
 * Task that queries the shift state: the constructor passes a single DatecsShiftState command to
 * addCommand, and getTAG supplies this task's log tag.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsShiftState;

public class ShiftStateTask extends DatecsTask {
    private static final String TAG = "ShiftStateTask";

    @Override
    public String getTAG(){
        return TAG;
    }

    public ShiftStateTask(){
        super();
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<DatecsCommand>();
        mandatoryTaskCommands.add(new DatecsShiftState());
        this.addCommand(new DatecsShiftState());
    }
}
