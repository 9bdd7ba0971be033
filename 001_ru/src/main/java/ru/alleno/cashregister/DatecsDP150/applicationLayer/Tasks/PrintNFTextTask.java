/*
 * Queues one DatecsNFText command carrying the given text, which is also kept in a package-visible
 * field. The string is not split, trimmed or checked for null at this level.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsNFText;

public class PrintNFTextTask extends DatecsTask {

    private static final String TAG = "PrintNFTextTask";
    String text;

    @Override
    public String getTAG() {
        return TAG;
    }

    public PrintNFTextTask(String text) {
        this.text = text;
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsNFText(text));
        addCommand(new DatecsNFText(text));

    }
}
