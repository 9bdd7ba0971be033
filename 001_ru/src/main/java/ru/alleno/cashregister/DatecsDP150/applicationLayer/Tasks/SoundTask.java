/*
 * Task that makes the register sound a tone. The constructor stores the frequency and duration it
 * is given and passes both to a single DatecsSound command added through addCommand; getTAG
 * supplies the log tag.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common.DatecsSound;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class SoundTask extends DatecsTask {

    private static final String TAG = "SoundTask";

    @Override
    public String getTAG(){
        return TAG;
    }

    int hz;
    int mSec;
    public SoundTask(int _hz, int _mSec){
        super();
        hz = _hz;
        mSec = _mSec;

        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<DatecsCommand>();
        mandatoryTaskCommands.add(new DatecsSound(hz, mSec));
        this.addCommand(new DatecsSound(hz, mSec));
    }

}
