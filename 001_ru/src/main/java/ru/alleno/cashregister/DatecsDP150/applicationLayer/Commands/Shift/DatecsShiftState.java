/*
 * Reads the DFR_needed parameter through READ_WRITE_PARAMETERS and turns the device's answer into
 * a small number by masking one byte of it.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsShiftState extends DatecsCommand {

    public DatecsShiftState() {
        TAG = "DatecsShiftState";
        hexCommand = CommandsForDatecsDP150.Commands.READ_WRITE_PARAMETERS;
        data = new String[] {"DFR_needed", "0", ""};
    }

    @Override
    public boolean isEmpty(){
        return false;
    }

    @Override
    public String getTAG(){
        return TAG;
    }

    @Override
    public double getAnswerData(byte[] data) {
        return data[3] & 7;
    }

}
