package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 *
 * Задание на печать чека Коррекция расхода.
 *
 */

public class BuyCorrectionCheckTask extends CheckTaskImplement {
    /**
     * Marks the check as an expense correction check.
     */
    public BuyCorrectionCheckTask() {
        this.setType("buyCorrection");
    }
}
