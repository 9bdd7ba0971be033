package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 *
 * Задание на печать чека Коррекция возврата расхода.
 *
 */

public class BuyReturnCorrectionCheckTask extends CheckTaskImplement {
    /**
     * Marks the check as an expense return correction check.
     */
    public BuyReturnCorrectionCheckTask() {
        this.setType("buyReturnCorrection");
    }
}
