/*
 * Requests STATUS_RECEIPT with an empty parameter array and overrides getAnswerData to read one
 * value from the reply.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;
import ru.alleno.utils.Logging.FLog;

public class DatecsReceptState extends DatecsCommand {

    public DatecsReceptState() {
        TAG = "DatecsReceptState";

        hexCommand = CommandsForDatecsDP150.Commands.STATUS_RECEIPT;
        data = new String[] {};
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public double getAnswerData(byte[] answerBytes) {
        FLog.INSTANCE.i(TAG,"DatecsReceptState getAnswerData: " + (answerBytes[3] & 7));
        // Returns the low three bits of the byte at index 3, so the result is 0 to 7; 0x2D gives
        // 5. The value is logged first, and a reply shorter than four bytes throws
        // ArrayIndexOutOfBoundsException.
        return (answerBytes[3] & 7);
    }
}
