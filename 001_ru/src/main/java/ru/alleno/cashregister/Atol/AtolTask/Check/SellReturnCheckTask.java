package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 * Задание на печать чека Возврат продажи.
 *
 */
public class SellReturnCheckTask extends CheckTaskImplement {
    /**
     * Marks the check as a sale return check.
     */
    public SellReturnCheckTask() {
        this.setType("sellReturn");
    }
}
