/*
 * Writes four device parameters in sequence: the PayName of payment slots 2 and 3, and a
 * Payment_forbidden value of "0" for each.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common.DatecsRWParameters;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class InitTask extends DatecsTask {

    private static final String TAG = "InitTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public InitTask() {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsRWParameters("PayName", 2, "АВАНС"));
        mandatoryTaskCommands.add(new DatecsRWParameters("Payment_forbidden", 2, "0"));
        mandatoryTaskCommands.add(new DatecsRWParameters("PayName", 3, "КРЕДИТ"));
        mandatoryTaskCommands.add(new DatecsRWParameters("Payment_forbidden", 3, "0"));
        // Each slot's name is written before its flag, and slot 2 before slot 3. The FIFO queue
        // keeps this order when getNext hands the writes out, and the Cyrillic names are sent as
        // given.
        addCommand(new DatecsRWParameters("PayName", 2, "АВАНС"));
        addCommand(new DatecsRWParameters("Payment_forbidden", 2, "0"));
        addCommand(new DatecsRWParameters("PayName", 3, "КРЕДИТ"));
        addCommand(new DatecsRWParameters("Payment_forbidden", 3, "0"));
    }
}
