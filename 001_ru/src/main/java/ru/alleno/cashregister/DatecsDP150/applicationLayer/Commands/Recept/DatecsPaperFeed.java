/*
 * Builds a PAPER_FEED request with one decimal parameter.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsPaperFeed extends DatecsCommand {

    private int feed;

    public DatecsPaperFeed(int feed) {
        TAG = "DatecsPaperFeed";
        hexCommand = CommandsForDatecsDP150.Commands.PAPER_FEED;
        // параметры команды
        if(feed < 0 || feed > 99) feed = 1; // выставляю минимум (1) если параметр задан с ошибкой
        // Values 0 to 99 pass through and anything else becomes 1, so 150 is sent as "1" and 0 as
        // "0". The field keeps the corrected value.
        this.feed = feed;
        data = new String[] {""+feed};
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
