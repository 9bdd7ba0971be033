/*
 * Cash withdrawal command: it differs from DatecsCashIn only in sending "1" as the first field
 * before the converted amount. Its reply is checked the same way and parsed by the inherited
 * getAnswerData, so the application layer reports it through callingBackCash.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox;

import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;

public class DatecsCashOut extends DatecsCashBoxSumm {
    private long amount;

    public DatecsCashOut(long _amount) {
        this.TAG = "DatecsCashOut";
        this.hexCommand = CommandsForDatecsDP150.Commands.CASH;
        this.data = new String[]{"1", CashregisterUtils.convertLongToDatecsString(_amount)};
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
        return responeData[0] == (byte) hexCommand.getCode() && responeData[1] == 0x30;
    }
}
