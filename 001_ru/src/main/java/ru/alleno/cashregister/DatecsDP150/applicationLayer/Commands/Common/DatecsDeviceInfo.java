package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

/**
 * Обычная команда для получения информации об устройстве
 */

public class DatecsDeviceInfo extends DatecsCommand {

    /**
     * Always within 0..4 after construction, because out-of-range input is replaced with 1.
     */
    private int type;

    public DatecsDeviceInfo(int type) {
        hexCommand = CommandsForDatecsDP150.Commands.INF_DEVICE;
        // параметры команды
        if(type < 0 || type > 4) type = 1; // выставляю 1 если параметр задан с ошибкой
        this.type = type;
        // The device gets the clamped type, so a request for type 7 is actually sent as "1".
        data = new String[] {""+type};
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
