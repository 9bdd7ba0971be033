/*
 * Queues three commands in a fixed order: cancel the fiscal receipt, read the receipt state, then
 * read the cash box sum. Both reads therefore come after the cancel.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsCancelFRecept;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;

public class CancelFiscalReceptTask extends DatecsTask {

    private static final String TAG = "CancelFReceptTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public CancelFiscalReceptTask() {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsCancelFRecept());
        mandatoryTaskCommands.add(new DatecsReceptState());
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());
        // addCommand appends to a FIFO queue, so getNext hands out the cancel first and the cash
        // box sum last.
        addCommand(new DatecsCancelFRecept());
        addCommand(new DatecsReceptState());
        addCommand(new DatecsCashBoxSumm());

    }
}
