/*
 * Queues a cash-in of the given amount, followed by a cash box sum read. The sum is therefore
 * requested after the deposit command has been handed out.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashIn;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class CashInTask extends DatecsTask {

    private static final String TAG = "CashInTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public CashInTask(long summ) {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsCashIn(summ));
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());
        // No range or sign check happens here; the long amount goes to DatecsCashIn unchanged.
        addCommand(new DatecsCashIn(summ));
        addCommand(new DatecsCashBoxSumm());

    }
}
