/*
 * Cash deposit command: it uses the CASH code with first field "0" and the amount, converted by
 * convertLongToDatecsString, as the second field. It inherits its parent's parsing of the reply
 * amount, and getAmount returns the raw long it was built with.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox;

import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;

public class DatecsCashIn extends DatecsCashBoxSumm {
    private long amount;

    public DatecsCashIn(long _amount) {
        this.TAG = "DatecsCashIn";
        this.hexCommand = CommandsForDatecsDP150.Commands.CASH;
        this.data = new String[]{"0", CashregisterUtils.convertLongToDatecsString(_amount)};
        this.amount = _amount;
    }

    public long getAmount() {
        return this.amount;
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
    public boolean checkAnswer(byte[] responeData) {
        CashregisterUtils.DoLogs(responeData, TAG);
        // This is the same test as the parent's: the reply must echo the code and carry '0' in
        // byte 1.
        return responeData[0] == (byte) hexCommand.getCode() && responeData[1] == 0x30;
    }
}
