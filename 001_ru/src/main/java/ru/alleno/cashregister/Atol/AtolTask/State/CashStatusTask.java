package ru.alleno.cashregister.Atol.AtolTask.State;

import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.cashregister.Atol.AtolTaskID;

/**
 * Класс для подготовки асинхронной задачи для получения информации о текущем статусе денежного ящика
 */
public class CashStatusTask extends AtolTask {

    public CashStatusTask() {
        this.type = "getCashDrawerStatus";
        taskID = AtolTaskID.CASH_STATUS_CODE;
    }

    /**
     * Always reports non-empty, because the request carries only its fixed type.
     */
    public boolean isEmpty() {
        return false;
    }

}
