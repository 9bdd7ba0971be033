/*
 * Queues one DatecsDeviceInfo command for the requested info type and keeps that type in a
 * package-visible field.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common.DatecsDeviceInfo;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;

public class DeviceInfoTask extends DatecsTask {

    private static final String TAG = "DeviceInfoTask";
    int type;

    @Override
    public String getTAG() {
        return TAG;
    }

    public DeviceInfoTask(int type) {
        // The type is not validated here; it is stored and passed straight to the command.
        this.type = type;
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsDeviceInfo(type));
        addCommand(new DatecsDeviceInfo(type));

    }
}
