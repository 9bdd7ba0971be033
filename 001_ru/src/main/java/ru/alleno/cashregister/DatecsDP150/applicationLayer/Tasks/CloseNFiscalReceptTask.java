/*
 * Queues the command that closes a non-fiscal receipt, then a receipt state read and a cash box
 * sum read, in that order. It mirrors the cancel task except for the first command.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsCloseNFRecept;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;

public class CloseNFiscalReceptTask extends DatecsTask {

    private static final String TAG = "CloseNFReceptTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public CloseNFiscalReceptTask() {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsCloseNFRecept());
        mandatoryTaskCommands.add(new DatecsReceptState());
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());
        // Commands leave the FIFO queue in insertion order, so the close is handed out before both
        // status reads.
        addCommand(new DatecsCloseNFRecept());
        addCommand(new DatecsReceptState());
        addCommand(new DatecsCashBoxSumm());

    }
}
