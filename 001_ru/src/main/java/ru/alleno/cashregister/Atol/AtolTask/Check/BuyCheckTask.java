package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 *
 * Задание на печать чека Расход.
 *
 */
public class BuyCheckTask extends CheckTaskImplement {
    /**
     * Marks the check as an expense check ("buy").
     */
    public BuyCheckTask() {
        this.setType("buy");
    }
}
