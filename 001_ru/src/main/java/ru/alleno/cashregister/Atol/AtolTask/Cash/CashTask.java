/*
 * Shared base for the cash-in and cash-out tasks: it keeps an operator and an integer cash sum and
 * writes them with the subclass's type as a small JSON object in toString.
 */
package ru.alleno.cashregister.Atol.AtolTask.Cash;

import java.math.BigDecimal;

import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Operator;

/**
 * Задание с выплатой или внесением денег.
 */
public abstract class CashTask extends AtolTask {
    Operator operator;
    int cashSum;

    public CashTask(Operator operator, int cashSum) {
        this.operator = operator;
        this.cashSum = cashSum;
    }

    public String toString() {
        String result = "";
        result += "    " + "\"type\": \"" + type + "\"";
        if ( cashSum != 0 ) {
            // The sum is divided exactly by 100, so 12345 prints as 123.45 and 100 as 1; the
            // operator is written only when the sum is non-zero.
            result += ",\n    " + "\"cashSum\": " + new BigDecimal(cashSum).divide(new BigDecimal(100));
            if (!operator.isEmpty())
                result += ",\n    " + "\"operator\": " + operator;
        }

        if (!result.isEmpty())
            result = "{ \n" + result + "\n }";
        return result;
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }
}
