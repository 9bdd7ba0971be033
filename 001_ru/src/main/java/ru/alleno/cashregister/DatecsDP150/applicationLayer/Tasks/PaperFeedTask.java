/*
 * Queues one DatecsPaperFeed command built from the given feed value and stores that value in a
 * package-visible field. No range check happens here, so zero or negative values are passed on as
 * they are.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsPaperFeed;

public class PaperFeedTask extends DatecsTask {

    private static final String TAG = "PaperFeedTask";
    int feed;

    @Override
    public String getTAG() {
        return TAG;
    }

    public PaperFeedTask(int feed) {
        this.feed = feed;
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsPaperFeed(feed));
        addCommand(new DatecsPaperFeed(feed));

    }
}
