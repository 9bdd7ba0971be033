/*
 * Queues a cash-out of the given amount, followed by a cash box sum read, in that order. The
 * balance query therefore comes after the withdrawal command.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashOut;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class CashOutTask extends DatecsTask {

    private static final String TAG = "CashOutTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public CashOutTask(long summ) {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsCashOut(summ));
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());
        // The long amount reaches DatecsCashOut unchanged, and zero or negative values are not
        // rejected at this level.
        addCommand(new DatecsCashOut(summ));
        addCommand(new DatecsCashBoxSumm());

    }
}
