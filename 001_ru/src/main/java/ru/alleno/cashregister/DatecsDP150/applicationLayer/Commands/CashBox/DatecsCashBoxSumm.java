/*
 * Cash command that sends the CASH code with two "0" fields and reads a decimal amount from the
 * reply. Its subclasses change only the fields they send, so the application layer routes every
 * reply of this family to callingBackCash.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;

public class DatecsCashBoxSumm extends DatecsCommand {
    protected double cashIn, cashOut, cashSum;

    public DatecsCashBoxSumm() {
        this.TAG = "DatecsCashBoxSumm";
        this.hexCommand = CommandsForDatecsDP150.Commands.CASH;
        this.data = new String[]{"0", "0"};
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
        // The reply is accepted only when byte 0 echoes the command code and byte 1 is ASCII '0';
        // a reply shorter than two bytes throws.
        return responeData[0] == (byte) hexCommand.getCode() && responeData[1] == 0x30;
    }

    @Override
    public double getAnswerData(byte[] data) {
        // digits from offset 3 up to the tab separator, skipping the decimal point
        double cashSum = 0d;
        // A tab must follow offset 3, or the index runs past the array and throws.
        for (int i = 3; data[i] != 0x09; i++) {

            if (data[i] != 0x2E) {
                cashSum *= 10;
                // The low nibble of an ASCII digit is its value: '5' (0x35) adds 5.
                cashSum += (double) (data[i] & 0x0F);
            }
        }
        // The point is restored by assuming two fractional digits: "12.50" gives 1250, then 12.5.
        return cashSum / 100d;
    }
}
