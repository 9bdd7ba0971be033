/*
 * Queues three read commands in this order: shift state, receipt state and cash box sum. A
 * consumer can collect all three from one task.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsShiftState;

public class OnConnectTask extends DatecsTask{

    private static final String TAG = "OnConnectTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public OnConnectTask() {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsShiftState());
        mandatoryTaskCommands.add(new DatecsReceptState());
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());
        // The order here is the order of execution, because the base queue is FIFO.
        // DatecsShiftState is the command whose answer is masked to a value from 0 to 7.
        addCommand(new DatecsShiftState());
        addCommand(new DatecsReceptState());
        addCommand(new DatecsCashBoxSumm());

    }
}
