/*
 * Task that issues the X report command followed by queries of the shift state, receipt state and
 * cash box sum. It takes no arguments, and all of its commands are added in the constructor;
 * getTAG gives its log tag.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsShiftState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsXreport;

public class XreportTask extends DatecsTask {

    private static final String TAG = "XreportTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public XreportTask() {
        super();

        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<DatecsCommand>();
        mandatoryTaskCommands.add(new DatecsXreport());
        mandatoryTaskCommands.add(new DatecsShiftState());
        mandatoryTaskCommands.add(new DatecsReceptState());
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());

        // The report command is added first and the three queries follow in this order, so each
        // query comes after the report in the task's command list.
        this.addCommand(new DatecsXreport());
        this.addCommand(new DatecsShiftState());
        this.addCommand(new DatecsReceptState());
        this.addCommand(new DatecsCashBoxSumm());
    }

}
