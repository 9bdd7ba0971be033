/*
 * Task that issues the Z report command followed by queries of the shift state, receipt state and
 * cash box sum. It has the same layout as the X report task, differing only in the report command.
 * All commands are added in the constructor, and getTAG gives its log tag.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsShiftState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsZreport;

public class ZreportTask extends DatecsTask {

    private static final String TAG = "ZreportTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public ZreportTask() {
        super();

        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<DatecsCommand>();
        mandatoryTaskCommands.add(new DatecsZreport());
        mandatoryTaskCommands.add(new DatecsShiftState());
        mandatoryTaskCommands.add(new DatecsReceptState());
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());


        // The report command is added first and the three queries follow in this order, so each
        // query comes after the report in the task's command list.
        this.addCommand(new DatecsZreport());
        this.addCommand(new DatecsShiftState());
        this.addCommand(new DatecsReceptState());
        this.addCommand(new DatecsCashBoxSumm());

    }
}
