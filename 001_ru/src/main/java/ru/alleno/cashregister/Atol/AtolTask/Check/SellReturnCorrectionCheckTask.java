package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 * Задание на печать чека Коррекция возврат продажи.
 */
public class SellReturnCorrectionCheckTask extends CheckTaskImplement {
    /**
     * Marks the check as a sale return correction check.
     */
    public SellReturnCorrectionCheckTask() {
        this.setType("sellReturnCorrection");
    }
}
