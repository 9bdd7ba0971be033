/*
 * Builds a SOUND request from hz and mSec, each sent as decimal text in that order, so (2000, 300)
 * gives {"2000","300"}. Neither value is range-checked, and the command is marked ADDED.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CommandStatus;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsSound extends DatecsCommand {

    int hz;
    int mSec;

    public DatecsSound(int hz, int mSec) {
        TAG = "DatecsSound";
        hexCommand = CommandsForDatecsDP150.Commands.SOUND;
        this.hz = hz;
        this.mSec = mSec;
        data = new String[] { "" + hz,""+mSec};
        setStatus(CommandStatus.ADDED);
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
