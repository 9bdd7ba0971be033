/*
 * Creates a one-command task that queries the device through DatecsGetVat. getNext hands out that
 * command once and DatecsNULL placeholders after it.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common.DatecsGetVat;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class GetVatTask extends DatecsTask {

    private static final String TAG = "GetVatTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public GetVatTask() {
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsGetVat());
        addCommand(new DatecsGetVat());

    }
}
