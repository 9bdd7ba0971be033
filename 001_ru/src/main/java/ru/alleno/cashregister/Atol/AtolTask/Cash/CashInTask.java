/*
 * Builds a "cashIn" task: every constructor ends in the Operator-based one, which sets the type
 * and task ID, while shorter forms build the Operator from strings.
 */
package ru.alleno.cashregister.Atol.AtolTask.Cash;

import ru.alleno.cashregister.Atol.AtolTaskID;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Operator;

/**
 * Задание на внесение денег в ККТ
 *
 */
public class CashInTask extends CashTask {
    public CashInTask(Operator operator, int cashSum) {
        super(operator, cashSum);
        this.setType("cashIn");
        this.taskID = AtolTaskID.CASH_IN_CODE;
    }

    public CashInTask(String operator, String INN, int cashSum) {
        this(new Operator(operator, INN), cashSum);
    }

    /**
     * Without a cashier, an Operator made from two empty strings is used.
     */
    public CashInTask(int cashSum) {
        this(new Operator("", ""), cashSum);
    }
}
