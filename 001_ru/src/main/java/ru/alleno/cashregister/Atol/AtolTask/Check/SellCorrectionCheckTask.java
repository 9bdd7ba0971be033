package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 * Задание на печать чека Коррекция продажи.
 *
 */
public class SellCorrectionCheckTask extends CheckTaskImplement {
    /**
     * Marks the check as a sale correction check.
     */
    public SellCorrectionCheckTask() {
        this.setType("sellCorrection");
    }
}
