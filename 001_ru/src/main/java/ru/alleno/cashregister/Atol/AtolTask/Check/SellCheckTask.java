package ru.alleno.cashregister.Atol.AtolTask.Check;

import ru.alleno.cashregister.Atol.AtolTaskID;

/**
 * Задание на печать чека Продажа.
 *
 */
public class SellCheckTask extends CheckTaskImplement {
    /**
     * Also sets the SELL task ID, unlike the other check subclasses shown here.
     */
    public SellCheckTask() {
        this.setType("sell");
        this.taskID = AtolTaskID.SELL;
    }
}
