package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 *
 * Задание на печать чека Возврат расхода.
 *
 */
public class BuyReturnCheckTask extends CheckTaskImplement {
    /**
     * Marks the check as an expense return check.
     */
    public BuyReturnCheckTask() {
        this.setType("buyReturn");
    }
}
