package ru.alleno.cashregister.Atol.AtolTask.State;

import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.cashregister.Atol.AtolTaskID;

/**
 * Класс для подготовки асинхронной задачи для получения информации о текущем статусе фискального накопителя.
 */
public class FnInfo extends AtolTask {
    public FnInfo() {
        this.type = "getFnInfo";
        taskID = AtolTaskID.FN_INFO;
    }

    /**
     * Always reports non-empty, because the request carries only its fixed type.
     */
    public boolean isEmpty() {
        return false;
    }
}
