/*
 * Builds a PAYMENT request from a pay mode and an amount in hundredths. It sends the mode, then
 * the amount as a decimal string with two fraction digits.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsPayment extends DatecsCommand {

    private int amount = 0;
    private int payMode = 0;

    public DatecsPayment() {}

    public DatecsPayment(int payMode, int amount) {
        TAG = "DatecsPayment";
        hexCommand = CommandsForDatecsDP150.Commands.PAYMENT;
        // параметры команды
        if (payMode < 0 || payMode > 5) {
            payMode = 0; // выставляю 0 если параметр задан с ошибкой
        }
        // A negative amount becomes 0, so the % and / below never put a minus sign into the
        // fraction.
        if (amount < 0) {
            amount = 0;
        }
        // The field is stored before the division below, so getAmount returns the original
        // hundredths value.
        this.amount = amount;
        this.payMode = payMode;
        // переделываю сумму в строчный вид
        String divisionPriceString = "" + amount%100;
        while(divisionPriceString.length() < 2) divisionPriceString = "0" + divisionPriceString; // дополняю нулями
        // Example: 12345 gives fraction "45" and whole part 123, sent as "123.45"; 5 gives "0.05".
        amount = amount/100;
        data = new String[] {""+payMode, amount + "." + divisionPriceString};
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public int getAmount() {
        return amount;
    }

    public int getPayMode() {
        return payMode;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
