/*
 * Creates a task whose queue holds one DatecsCashBoxSumm command. Once getNext has returned it,
 * isEmpty is true and further calls give DatecsNULL rather than null.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class CashBoxSumTask extends DatecsTask {

    private static final String TAG = "CashBoxSumTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public CashBoxSumTask() {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());
        addCommand(new DatecsCashBoxSumm());

    }
}
